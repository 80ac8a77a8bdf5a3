package com.p.inemu.ui

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment

/**
 * A DialogFragment that shows the view given to setContent and runs the dismiss action once it is
 * dismissed.
 */
class Dialog : DialogFragment() {
    private var content: View? = null
    private var onDismissAction: (() -> Unit)? = null

    fun setContent(view: View) {
        content = view
    }

    fun setOnDismissAction(action: () -> Unit) {
        onDismissAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without content (a dialog recreated by the system) there is nothing to show.
        if (content == null) dismissAllowingStateLoss()
        return content?.also { (it.parent as? ViewGroup)?.removeView(it) }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissAction?.invoke()
        onDismissAction = null
    }
}
