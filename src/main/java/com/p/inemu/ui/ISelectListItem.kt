/*
 * Contract for checkable list items; the default setCheck stores the flag and ignores isAnimate.
 */
package com.p.inemu.ui

interface ISelectListItem {
    var isChecked: Boolean

    fun setCheck(isChecked: Boolean, isAnimate: Boolean = true) {
        this.isChecked = isChecked
    }
}
