/*
 * A horizontal bar that fills a fraction of its width in the foreground color, drawn over a
 * background rectangle. Drawing uses progressSmooth, not progress. With isSmooth off the two are
 * kept equal. With isSmooth on, a ValueAnimator moves progressSmooth from its current value to the
 * new target over smoothDuration and redraws on each frame. A new target cancels the running
 * animation and continues from the point it had reached. setProgressImmediate skips the animation
 * altogether.
 */
package com.p.inemu.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

class RectProgressBar : View {
    private var progressSmoothAnimator: ValueAnimator? = null
    /**
     * Fraction of the width to fill; values are not clamped. Assigning it runs onProgressUpdated,
     * but the initializer value does not.
     */
    var progress = 0.5f
        set(value) {
            field = value
            onProgressUpdated()
        }
    var colorBg: Int = Color.BLUE
        set(value) {
            field = value
            bgPaint.color = value
            invalidate()
        }
    var colorFg: Int = Color.RED
        set(value) {
            field = value
            fgPaint.color = value
            invalidate()
        }
    var smoothDuration = 1000L
    /**
     * The value actually drawn. It starts equal to progress, so the first frame needs no
     * animation.
     */
    var progressSmooth = 0.5f
    var isSmooth = false

    private val bgPaint = Paint()
    private val fgPaint = Paint()

    /**
     * Property initializers do not run the setters, so the paints get their colors here.
     */
    init {
        bgPaint.color = colorBg
        fgPaint.color = colorFg
    }

    constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        val attributes = getContext().obtainStyledAttributes(attr, R.styleable.RectProgressBar)

        // progress is read before isSmooth, so a value from XML is applied without animation.
        progress = attributes.getFloat(R.styleable.RectProgressBar_progress, progress)
        isSmooth = attributes.getBoolean(R.styleable.RectProgressBar_isSmooth, isSmooth)
        smoothDuration = attributes.getInt(R.styleable.RectProgressBar_smoothDuration, smoothDuration.toInt()).toLong()
        colorBg = attributes.getColor(R.styleable.RectProgressBar_colorBg, colorBg)
        colorFg = attributes.getColor(R.styleable.RectProgressBar_colorFg, colorFg)

        attributes.recycle()
    }

    constructor(context: Context) : super(context) {
        //NOP
    }

    fun setProgressImmediate(value: Float) {
        progressSmoothAnimator?.cancel()
        progressSmoothAnimator = null
        // progressSmooth is set before progress, so onProgressUpdated sees the two as equal and
        // only redraws, even in smooth mode.
        progressSmooth = value
        progress = value
    }

    private fun onProgressUpdated() {
        if (!isSmooth) {
            progressSmoothAnimator?.cancel()
            progressSmoothAnimator = null

            progressSmooth = progress
            invalidate()
        } else {
            // When the drawn value already matches the target there is nothing to animate, so only
            // a redraw is requested.
            if (progress != progressSmooth) {
                progressSmoothAnimator?.cancel()
                // Starting from progressSmooth keeps a retarget continuous. Moving to 0.8 while
                // the animation is at 0.4 animates from 0.4 to 0.8.
                progressSmoothAnimator = ValueAnimator.ofFloat(progressSmooth, progress)
                progressSmoothAnimator?.duration = smoothDuration
                progressSmoothAnimator?.interpolator = LinearOutSlowInInterpolator()

                progressSmoothAnimator?.addUpdateListener { animator ->
                    progressSmooth = animator.animatedValue as Float
                    invalidate()
                }

                progressSmoothAnimator?.start()
            } else {
                invalidate()
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPaint)
        // Example: progressSmooth 0.25 on a 200px-wide view fills the left 50px.
        canvas?.drawRect(0f, 0f, width.toFloat() * progressSmooth, height.toFloat(), fgPaint)
    }
}
