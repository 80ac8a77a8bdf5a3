/*
 * A FrameLayout that inflates the side-menu layout into itself and reports taps on its four
 * buttons through a single callback, passing each button's index. Both constructors repeat the
 * same inflate, lookup and listener setup, so any change to the buttons must be made in both. Each
 * listener reads the callback when the click happens, so the callback can be assigned after
 * construction, and clicks are ignored while it is null.
 */
package com.p.inemu.tiktoksaver.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.p.inemu.tiktoksaver.R

class SideMenu: FrameLayout {

    val buttonGuide: View
    val buttonDownloads: View
    val buttonRate: View
    val buttonPrivacyPolicy: View

    /**
     * Button indices are 0 for guide, 1 for downloads, 2 for rate and 3 for privacy policy.
     */
    var onButtonPressedAction: ((buttonIndex: Int) -> Unit)? = null

    /**
     * Used when the menu is created in code, with no layout attributes.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.sidemenu, this)
        buttonGuide = findViewById<View>(R.id.buttonGuide)
        buttonDownloads = findViewById<View>(R.id.buttonDownloads)
        buttonRate = findViewById<View>(R.id.buttonRate)
        buttonPrivacyPolicy = findViewById<View>(R.id.buttonPrivacyPolicy)

        buttonGuide.setOnClickListener { onButtonPressedAction?.invoke(0) }
        buttonDownloads.setOnClickListener { onButtonPressedAction?.invoke(1) }
        buttonRate.setOnClickListener { onButtonPressedAction?.invoke(2) }
        buttonPrivacyPolicy.setOnClickListener { onButtonPressedAction?.invoke(3) }
    }

    /**
     * Used when the menu is inflated from XML, receiving the layout's attributes.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        inflate(context, R.layout.sidemenu, this)
        buttonGuide = findViewById<View>(R.id.buttonGuide)
        buttonDownloads = findViewById<View>(R.id.buttonDownloads)
        buttonRate = findViewById<View>(R.id.buttonRate)
        buttonPrivacyPolicy = findViewById<View>(R.id.buttonPrivacyPolicy)

        buttonGuide.setOnClickListener { onButtonPressedAction?.invoke(0) }
        buttonDownloads.setOnClickListener { onButtonPressedAction?.invoke(1) }
        buttonRate.setOnClickListener { onButtonPressedAction?.invoke(2) }
        buttonPrivacyPolicy.setOnClickListener { onButtonPressedAction?.invoke(3) }
    }
}
