/*
 * Dialog with an optional title, subtitle and content area; each stays hidden until its setter
 * supplies something.
 */
package com.p.inemu.tiktoksaver.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.p.inemu.tiktoksaver.R

open class AppDialogText(context: Context) : AppDialog(context) {

    private var isApplyActive = true
    private var dialogContent: ViewGroup? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null

    var cancelOnDismiss = false

    init {
        LayoutInflater.from(context).inflate(R.layout.app_dialog_text, null).apply {
            dialogContent = findViewById(R.id.dialogContent)
            title = findViewById(R.id.title)
            subtitle = findViewById(R.id.subtitle)
        }.also {
            dialogContent?.visibility = View.GONE
            title?.visibility = View.GONE
            subtitle?.visibility = View.GONE
        }.also {
            // super.setContent places this layout in the base frame; calling the override instead
            // would add the layout to its own inner container.
            super.setContent(it)
        }
    }

    override fun setContent(view: View) {
        dialogContent?.visibility = View.VISIBLE
        dialogContent?.addView(view)
    }

    fun setTitle(string: String) {
        title?.visibility = View.VISIBLE
        title?.text = string
    }

    fun setSubtitle(string: String) {
        subtitle?.visibility = View.VISIBLE
        subtitle?.text = string
    }

    open fun onCancel() {
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        // cancelOnDismiss defaults to false. onCancel is open, so a subclass can override it to
        // react after the dialog has closed and the base cleanup has run.
        if (cancelOnDismiss) onCancel()
    }
}
