/*
 * Clips its child views to a rectangle with separately rounded corners by drawing them offscreen
 * and then masking them. Each size change replaces two full-size ARGB bitmaps, one for the
 * children and one for the mask, and updateRadius then clamps the corner radii to the new size. At
 * draw time the children render into viewBitmap and drawCorners paints the opaque shape into
 * cornerBitmap. viewBitmap is then composited onto that shape with SRC_IN, so only pixels inside
 * the shape are kept before the result goes to the real canvas.
 */
package com.p.inemu.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

class RoundCornerCutView(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

    private var cornerBitmap: Bitmap? = null
    private var cornerCanvas: Canvas? = null
    var viewBitmap: Bitmap? = null
    var viewCanvas: Canvas? = null
    /**
     * Used for every corner when the layout sets neither radius nor a per-corner radius; a radius
     * set in the layout becomes the default for the four corner attributes.
     */
    private var radius: Float = 24f.dpToPx
    val paintMask: Paint = Paint()
    val paint: Paint = Paint()
    private var radiusTopLeft: Float = 0f
    private var radiusTopRight: Float = 0f
    private var radiusBottomLeft: Float = 0f
    private var radiusBottomRight: Float = 0f
    /**
     * Clamped copies of the four radii, used for drawing; the radius* fields keep the requested
     * values so they can be clamped again when the size changes.
     */
    private var rtl = 0f
    private var rtr = 0f
    private var rbl = 0f
    private var rbr = 0f
    private var isSimpleRect = false

    init {
        paint.isAntiAlias = true
        paintMask.isAntiAlias = true
        // SRC_IN keeps the mask's alpha and takes the colour from the bitmap drawn onto it, so
        // child pixels show only where drawCorners painted.
        paintMask.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        if (background == null) {
            setBackgroundColor(Color.TRANSPARENT)
        }
        setWillNotDraw(true)

        val ta: TypedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.RoundCornerCutView)
        radius = ta.getDimension(R.styleable.RoundCornerCutView_radius, radius)
        radiusTopLeft = ta.getDimension(R.styleable.RoundCornerCutView_radiusTopLeft, radius)
        radiusTopRight = ta.getDimension(R.styleable.RoundCornerCutView_radiusTopRight, radius)
        radiusBottomLeft = ta.getDimension(R.styleable.RoundCornerCutView_radiusBottomLeft, radius)
        radiusBottomRight = ta.getDimension(R.styleable.RoundCornerCutView_radiusBottomRight, radius)
        ta.recycle()

        // Runs after layout, because before then width and height are 0 and every radius would
        // clamp to 0.
        post {
            updateRadius()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        cornerBitmap?.recycle()
        cornerBitmap = null
        cornerCanvas = null

        viewBitmap?.recycle()
        viewBitmap = null
        viewCanvas = null

        if (w > 0 && h > 0) {
            cornerBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            cornerCanvas = Canvas(cornerBitmap!!)

            viewBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            viewCanvas = Canvas(viewBitmap!!)
        }
        updateRadius()
    }

    private fun updateRadius() {
        rtl = radiusTopLeft
        rtr = radiusTopRight
        rbl = radiusBottomLeft
        rbr = radiusBottomRight

        // No radius may exceed half the shorter side, so corners cannot overlap: in a 100x60 view
        // the cap is 30, and a requested 40 becomes 30.
        val max = min(width / 2f, height / 2f)
        if (rtl > max)
            rtl = max
        if (rtr > max)
            rtr = max
        if (rbl > max)
            rbl = max
        if (rbr > max)
            rbr = max

        // When all radii are equal, drawCorners can use one rounded rectangle instead of the
        // composed circles and strips.
        isSimpleRect = (rtl == rtr && rtr == rbl && rbl == rbr)

        invalidate()
    }

    /**
     * Children reach the screen only through the offscreen bitmap, so any change in a child must
     * redraw this whole view to refresh the composite.
     */
    override fun onDescendantInvalidated(child: View, target: View) {
        super.onDescendantInvalidated(child, target)
        invalidate()
    }


    override fun draw(canvas: Canvas) {
        // Until the first nonzero size there are no bitmaps, so nothing is drawn, not even the
        // children.
        if (viewBitmap == null || viewCanvas == null || cornerBitmap == null || cornerCanvas == null) {
            return
        }

        // Render the view offscreen, cleared of the last frame, then keep only the parts inside the
        // rounded shape
        viewBitmap!!.eraseColor(Color.TRANSPARENT)
        super.draw(viewCanvas!!)
        drawCorners()
        cornerCanvas!!.drawBitmap(viewBitmap!!, 0f, 0f, paintMask)
        canvas.drawBitmap(cornerBitmap!!, 0f, 0f, paint)
    }

    private fun drawCorners() {
        val w = width.toFloat()
        val h = height.toFloat()
        cornerCanvas?.let {
            if (!isSimpleRect) {
                it.drawCircle(rtl, rtl, rtl, paint)
                it.drawCircle(w - rtr, rtr, rtr, paint)
                it.drawCircle(rbl, h - rbl, rbl, paint)
                it.drawCircle(w - rbr, h - rbr, rbr, paint)
                // Each corner is a full circle. These four strips fill the edges between the
                // circles, and each is as deep as the larger radius on its side.
                it.drawRect(0f, rtl, max(rtl, rbl), h - rbl, paint)
                it.drawRect(rtl, 0f, w - rtr, max(rtl, rtr), paint)
                it.drawRect(w - max(rtr, rbr), rtr, w, h - rbr, paint)
                it.drawRect(rbl, h - max(rbl, rbr), w - rbr, h, paint)
                // Fills the centre, reaching one pixel past each strip so it overlaps them and no
                // gap is left between the pieces.
                it.drawRect(max(rtl, rbl) - 1f, max(rtl, rtr) - 1f, w - max(rtr, rbr) + 1f, h - max(rbl, rbr) + 1f, paint)
            } else {
                it.drawRoundRect(0f, 0f, w, h, rtl, rtl, paint)
            }
        }
    }
}
