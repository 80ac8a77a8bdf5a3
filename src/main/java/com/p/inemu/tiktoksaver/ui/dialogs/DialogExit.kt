/*
 * Exit confirmation dialog: Cancel dismisses it, Exit closes the app, and an optional native ad
 * area stays hidden until setNativeAd fills it.
 */
package com.p.inemu.tiktoksaver.ui.dialogs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.nativead.NativeAd
import com.p.inemu.adsapi.NativeAdLayout
import com.p.inemu.tiktoksaver.R
import kotlin.system.exitProcess

class DialogExit(context: Context) : AppDialog(context) {

    private var dialogContent: ViewGroup? = null
    val nativeAdLayout: NativeAdLayout
    val buttonCancel: View
    val buttonExit: View

    var cancelOnDismiss = false

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.exit, null)

        dialogContent = content.findViewById(R.id.dialogContent)
        // The ad slot is hidden from the start so that it takes no space when no ad is supplied.
        nativeAdLayout = content.findViewById<NativeAdLayout>(R.id.nativeAdViewHandler)
            .apply { visibility = View.GONE }
        buttonCancel = content.findViewById<View>(R.id.buttonCancel)
            .apply { setOnClickListener { this@DialogExit.dismiss() } }
        buttonExit = content.findViewById<View>(R.id.buttonExit).apply { setOnClickListener {
            // With an Activity context, Exit removes the task, finishes the activities of the same
            // affinity below it, then ends the process with status 0; with any other context the
            // button does nothing.
            if (context is Activity) {
                context.finishAndRemoveTask()
                context.finishAffinity()
                exitProcess(0)
            }
        } }
        super.setContent(content)
    }

    override fun setContent(view: View) {
        dialogContent?.visibility = View.VISIBLE
        dialogContent?.addView(view)
    }

    fun setNativeAd(nativeAd: NativeAd) {
        // Shows the slot and lets NativeAdLayout bind the ad's content into it.
        nativeAdLayout.visibility = View.VISIBLE
        nativeAdLayout.updateViewFromAd(nativeAd)
    }

    fun onCancel() {
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        if (cancelOnDismiss) onCancel()
    }
}
