/*
 * A clickable list row that shows a text label next to a CheckView; setCheck passes the checked
 * state and the animation flag on to the CheckView after the inherited setCheck has run.
 */
package com.p.inemu.ui

import android.content.Context
import android.widget.TextView

class SimpleTextSelectItemView(context: Context, text: String) : ClickableView(context), ISelectListItem {
    override var isChecked = false

    override fun setCheck(isChecked: Boolean, isAnimate: Boolean) {
        super.setCheck(isChecked, isAnimate)
        check.setCheck(isChecked, isAnimate)
    }

    val check: CheckView
    val itemText: TextView

    init {
        inflate(context, R.layout.simple_text_select_item, this)
        check = findViewById(R.id.check)
        itemText = findViewById(R.id.itemText)
        itemText.text = text
        check.setCheck(isChecked, false)
    }
}
