/*
 * Lifecycle callbacks for one ad unit, each with an empty default body.
 */
package com.p.inemu.adsapi.interfaces

interface AdUnitListener {
    fun onLoaded(){}
    fun onOpened(){}
    fun onClosed(){}
}
