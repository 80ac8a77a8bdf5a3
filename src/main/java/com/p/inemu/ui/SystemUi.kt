/*
 * Helpers that change the system bars of a given Window through the AndroidX compat APIs, plus a
 * lookup of the status bar height.
 */
package com.p.inemu.ui

import android.content.Context
import android.view.Window
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

object SystemUi {
    fun hide(window: Window) {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    fun setStatusBarLightForeground(window: Window, isLightForeground: Boolean = true) {
        WindowCompat.getInsetsController(window, window.decorView)?.let {
            // A light bar appearance means dark icons, so light foreground icons need it switched
            // off.
            it.isAppearanceLightStatusBars = !isLightForeground
        }
    }

    fun setNavigationBarLightForeground(window: Window, isLightForeground: Boolean = true) {
        WindowCompat.getInsetsController(window, window.decorView)?.let {
            it.isAppearanceLightNavigationBars = !isLightForeground
        }
    }

    fun immersiveOn(window: Window) {
        hide(window)
        WindowInsetsControllerCompat(window, window.decorView).let {
            it.hide(WindowInsetsCompat.Type.systemBars())
            // Hidden bars come back briefly after a swipe from the screen edge, then hide again.
            it.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    fun getStatusBarHeightPx(context: Context?): Int {
        if (context != null) {
            // Looks up the platform's status_bar_height dimension by name; a null context or a
            // missing resource gives 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return 0
    }
}
