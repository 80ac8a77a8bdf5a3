package com.p.inemu.ui

import android.content.res.Resources

/**
 * Density-independent pixels to pixels, by the display's density.
 */
fun getDpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

val Float.dpToPx: Float
    get() = this * Resources.getSystem().displayMetrics.density
