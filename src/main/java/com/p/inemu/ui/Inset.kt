/*
 * A FrameLayout that pads itself by the system bar insets whenever window insets are applied. The
 * isTop and isBottom XML attributes choose whether the top edge, the bottom edge or both get
 * padding.
 */
package com.p.inemu.ui

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.core.view.WindowInsetsCompat

class Inset(context: Context, attributeSet: AttributeSet) :
    FrameLayout(context, attributeSet) {

    var isTop = false
    var isBottom = false

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.Inset)

        isTop = typedArray.getBoolean(R.styleable.Inset_isTop, isTop)
        isBottom = typedArray.getBoolean(R.styleable.Inset_isBottom, isBottom)

        typedArray.recycle()
    }

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val insetCompat = WindowInsetsCompat.toWindowInsetsCompat(insets)

        val systemInsets = insetCompat.getInsets(WindowInsetsCompat.Type.systemBars())

        // Left and right padding are always reset to 0, and any padding from the layout is
        // overwritten. For a 24px status bar with only isTop set, this gives (0, 24, 0, 0).
        setPadding(
            0,
            when {
                isTop -> systemInsets.top
                else -> 0
            },
            0,
            when {
                isBottom -> systemInsets.bottom
                else -> 0
            })

        // The insets are returned unconsumed, so child views still receive the same values.
        return insets
    }
}
