/*
 * Base for the app's dialogs: it inflates a frame layout at construction, lets subclasses place
 * views into its dialogContent container, and shows the frame inside a Dialog fragment. Dismissal
 * comes back from that Dialog through onDismiss, which drops every view reference and then runs
 * onDismissAction.
 */
package com.p.inemu.tiktoksaver.ui.dialogs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.p.inemu.tiktoksaver.R
import com.p.inemu.ui.Dialog

abstract class AppDialog(val context: Context, val customLayoutResId: Int = -1) {

    var onDismissAction: (() -> Unit)? = null

    /**
     * -1 means no custom layout was given, so the default app_dialog layout is used.
     */
    private var view: ViewGroup? =
        if (customLayoutResId == -1)
            LayoutInflater.from(context).inflate(R.layout.app_dialog, null) as ViewGroup
    else LayoutInflater.from(context).inflate(customLayoutResId, null) as ViewGroup

    private var dialogContent: ViewGroup? = view?.findViewById(R.id.dialogContent)
    private var root: View? = view?.findViewById<View?>(R.id.root)?.apply { setOnClickListener { dismiss() } }
    private var isShowed = false

    private var fragmentDialog: Dialog? = null

    fun show() {
        // show() works once per instance, and only with an Activity context, which must also be a
        // FragmentActivity for the cast below.
        if (isShowed) return
        isShowed = true

        if (context is Activity) {
            fragmentDialog = Dialog()
            fragmentDialog?.setContent(view!!)
            fragmentDialog?.setOnDismissAction { onDismiss() }
            fragmentDialog?.show((context as FragmentActivity).supportFragmentManager, null)
        }
    }

    fun dismiss() {
        fragmentDialog?.dismiss()
    }

    open fun setContent(view: View) {
        dialogContent?.addView(view)
    }

    open fun onDismiss() {
        view?.removeAllViews()
        view = null
        dialogContent = null
        root = null
        fragmentDialog = null
        onDismissAction?.invoke()
    }

}
