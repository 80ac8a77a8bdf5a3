/*
 * Hosts a native ad inside a FrameLayout. The XML constructor inflates a layout resource, finds
 * asset views by fixed ids and registers them on the NativeAdView. updateViewFromAd then fills
 * those views from a NativeAd and binds it. Any asset view missing from the chosen layout stays
 * null and is skipped.
 */
package com.p.inemu.adsapi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

class NativeAdLayout : FrameLayout {
    /**
     * The default can be overridden by the layout XML attribute. Changing it after construction
     * has no effect, because inflation happens only in the constructor.
     */
    @LayoutRes
    var layout: Int = R.layout.native_ad_layout

    var nativeAdView: NativeAdView? = null
    var media: MediaView? = null
    var icon: ImageView? = null
    var title: TextView? = null
    var subtitle: TextView? = null
    var callToActionButton: View? = null
    var callToActionText: TextView? = null

    /**
     * This constructor inflates nothing, so every view field stays null and updateViewFromAd
     * changes nothing.
     */
    constructor(context: Context): super(context)

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        // The attribute is read before inflation because the chosen layout decides which views
        // exist. recycle releases the TypedArray.
        val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.NativeAdLayout)
        layout = attributes.getResourceId(R.styleable.NativeAdLayout_layout, layout)
        attributes.recycle()

        inflate(context, layout, this)

        nativeAdView = findViewById(R.id.nativeAdView)
        media = findViewById(R.id.media)
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)
        subtitle = findViewById(R.id.subtitle)
        callToActionButton = findViewById(R.id.callToActionButton)
        callToActionText = findViewById(R.id.callToActionText)

        nativeAdView?.mediaView = media
        nativeAdView?.headlineView = title
        nativeAdView?.bodyView = subtitle
        nativeAdView?.iconView = icon
    }

    /**
     * Each asset is shown when the ad supplies it and set to GONE when the ad returns null, so the
     * layout collapses around missing parts.
     */
    fun updateViewFromAd(nativeAd: NativeAd) {

        if(icon != null) {
            val adIcon = nativeAd.icon
            if(adIcon != null) {
                icon?.visibility = View.VISIBLE
                icon?.setImageDrawable(adIcon.drawable)
            } else {
                icon?.visibility = View.GONE
            }
        }

        if(title != null) {
            val adTitle = nativeAd.headline
            if(adTitle != null) {
                title?.visibility = View.VISIBLE
                title?.text = adTitle
            } else {
                title?.visibility = View.GONE
            }
        }

        if(subtitle != null) {
            val adSubtitle = nativeAd.body
            if(adSubtitle != null) {
                subtitle?.visibility = View.VISIBLE
                subtitle?.text = adSubtitle
            } else {
                subtitle?.visibility = View.GONE
            }
        }

        // Both views are required. The text view receives the label, but the button is the view
        // that is hidden and registered as the click target.
        if(callToActionButton != null && callToActionText != null) {
            val adActionTitle = nativeAd.callToAction
            if(adActionTitle != null) {
                callToActionButton?.visibility = View.VISIBLE
                callToActionText?.text = adActionTitle
            } else {
                callToActionButton?.visibility = View.GONE
            }
            nativeAdView?.callToActionView = callToActionButton
        }

        // Bound once every asset view is registered, so taps on them count as the ad's clicks.
        nativeAdView?.setNativeAd(nativeAd)
    }
}
