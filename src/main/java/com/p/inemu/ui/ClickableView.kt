/*
 * Draws a see-through black tint over the whole view while it is pressed, under the children from
 * onDraw or over them from dispatchDraw; each setter and each pressed-state change invalidates, so
 * the tint appears and disappears at once.
 */
package com.p.inemu.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.widget.FrameLayout

/**
 * A container that shows a tint while pressed: drawn over its children or under them, as a rect
 * when isRectTint and as an oval otherwise. tintAlpha is 0..255.
 */
open class ClickableView(context: Context) : FrameLayout(context) {
    var tintAlpha: Int = 30
        set(value) {
            field = value
            invalidate()
        }
    var isRectTint: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    var isTintOverChildren: Boolean = true
        set(value) {
            field = value
            invalidate()
        }

    private val tintPaint = Paint().apply { isAntiAlias = true }

    init {
        // FrameLayout skips onDraw unless this flag is cleared, and then the under-children tint
        // would never be drawn.
        setWillNotDraw(false)
        isClickable = true
    }

    /**
     * Press and release change the drawable state, so redrawing here is what shows or removes the
     * tint.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isTintOverChildren) drawTint(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (isTintOverChildren) drawTint(canvas)
    }

    private fun drawTint(canvas: Canvas) {
        if (!isPressed) return
        // Alpha is the only non-zero channel, so the default 30 gives black at about 12 percent
        // opacity (30/255).
        tintPaint.color = Color.argb(tintAlpha, 0, 0, 0)
        val w = width.toFloat()
        val h = height.toFloat()
        if (isRectTint) canvas.drawRect(0f, 0f, w, h, tintPaint) else canvas.drawOval(0f, 0f, w, h, tintPaint)
    }
}
