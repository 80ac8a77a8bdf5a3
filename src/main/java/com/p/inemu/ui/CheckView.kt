package com.p.inemu.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows its check mark image when checked and hides it when not, fading when animated.
 */
class CheckView(context: Context, attributeSet: AttributeSet) : AppCompatImageView(context, attributeSet) {

    fun setCheck(isChecked: Boolean, isAnimate: Boolean) {
        val targetAlpha = if (isChecked) 1f else 0f
        animate().cancel()
        if (isAnimate) animate().alpha(targetAlpha).setDuration(200).start() else alpha = targetAlpha
    }
}
