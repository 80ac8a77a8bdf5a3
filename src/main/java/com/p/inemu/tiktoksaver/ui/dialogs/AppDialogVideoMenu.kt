/*
 * Bottom-sheet dialog that holds the video action menu. Its buttons are public so the caller can
 * attach click listeners, and the menu layout is placed in the base frame at construction.
 */
package com.p.inemu.tiktoksaver.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.p.inemu.tiktoksaver.R

class AppDialogVideoMenu(context: Context) : AppDialog(context, R.layout.app_dialog_bottom_sheet) {

    private var dialogContent: ViewGroup? = null
    var buttonCopyURL: View? = null
    var buttonShareURL: View? = null
    var buttonShowInTikTok: View? = null
    var buttonWallpaper: View? = null
    var buttonDelete: View? = null

    var cancelOnDismiss = false

    init {
        val content = LayoutInflater.from(context).inflate(R.layout.video_menu, null)

        content.apply {
            dialogContent = findViewById(R.id.dialogContent)
            buttonCopyURL = findViewById(R.id.buttonCopyURL)
            buttonShareURL = findViewById(R.id.buttonShareURL)
            buttonShowInTikTok = findViewById(R.id.buttonShowInTikTok)
            buttonWallpaper = findViewById(R.id.buttonWallpaper)
            buttonDelete = findViewById(R.id.buttonDelete)
        }.also {
            // The menu goes straight to the base container; the override below puts any later
            // views into the menu's own dialogContent and makes it visible.
            super.setContent(it)
        }
    }

    override fun setContent(view: View) {
        dialogContent?.visibility = View.VISIBLE
        dialogContent?.addView(view)
    }

    fun onCancel() {
        dismiss()
    }

    override fun onDismiss() {
        super.onDismiss()
        // cancelOnDismiss defaults to false, so this runs only when a caller opts in.
        if (cancelOnDismiss) onCancel()
    }
}
