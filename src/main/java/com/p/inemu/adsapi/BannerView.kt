/*
 * Hosts a Google Mobile Ads AdView banner inside a FrameLayout and ties its lifetime to ADSAPI
 * events. Each constructor registers the view as an ADSAPI listener and hides it. It loads at once
 * only when loadOnAllowed is set and consent is already given; otherwise onAllowed does the load
 * later. Loading rebuilds the AdView and then posts the request. A successful load shows the view,
 * while a failed load or onAdsDisabled calls destroy, which is final.
 */
package com.p.inemu.adsapi

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener

class BannerView: FrameLayout, ADSAPIListener {
    /**
     * Once true it is never reset, and every public action checks it, so a destroyed view cannot
     * be reused.
     */
    var isDestroyed:Boolean=false
    var listener:AdUnitListener?=null
    var adUnit:String=""
    var loadOnAllowed:Boolean=false
    var adView: AdView?=null

    constructor(context: Context, attributeSet: AttributeSet):super(context,attributeSet){
        ADSAPI.addListener(this)
        // The hide is posted, so it runs on the UI thread after construction; onAdLoaded in
        // tryToLoad makes the view visible again.
        post{ visibility=View.GONE }

        val attributes = context.obtainStyledAttributes(attributeSet, R.styleable.BannerView)
        // If the attribute is missing, adUnit stays empty, and tryToCreateBanner then uses
        // defaultBannerAdUnit.
        attributes.getString(R.styleable.BannerView_adUnit)?.let{adUnit=it}
        loadOnAllowed = attributes.getBoolean(R.styleable.BannerView_loadOnAllowed,loadOnAllowed)
        attributes.recycle()

        // If consent comes later, onAllowed performs this same load.
        if(loadOnAllowed && ADSAPI.isAllowed){
            createAndLoad(adUnit)
        }
    }

    constructor(context: Context,adUnit:String? =null, loadOnAllowed:Boolean=false):super(context){
        ADSAPI.addListener(this)
        post{ visibility=View.GONE }

        if(adUnit!=null) this.adUnit=adUnit
        this.loadOnAllowed=loadOnAllowed

        if(loadOnAllowed && ADSAPI.isAllowed){
            // Passes the parameter, which may be null; tryToCreateBanner then falls back to
            // defaultBannerAdUnit.
            createAndLoad(adUnit)
        }
    }

    private fun createAndLoad(adUnit:String? = null){
        tryToCreateBanner(adUnit)
        tryToLoad()
    }

    fun tryToCreateBanner(adUnit:String? = null){
        if(!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {
            // The previous banner is removed and destroyed before a new AdView is made, so
            // repeated createAndLoad calls leave one banner in the view.
            removeAllViews()

            adView?.destroy()
            adView = null
            if(!isDestroyed) {
                adView = AdView(context).apply {
                    setAdSize(AdSize.BANNER)
                }
                // Example: with isTest true, the test unit is used even if adUnit is set; with
                // isTest false and adUnit null or "", defaultBannerAdUnit is used.
                if (ADSAPI.isTest) {
                    adView?.setAdUnitId(ADSAPI.testBannerAdUnit)
                } else {
                    if (adUnit.isNullOrEmpty()) {
                        adView?.setAdUnitId(ADSAPI.defaultBannerAdUnit)
                    } else {
                        adView?.setAdUnitId(adUnit)
                    }
                }

                addView(adView)
            }
        }
    }

    fun tryToLoad(){
        if(!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {
            // Posted so the listener and request are set up on the UI thread after
            // tryToCreateBanner has added the view; if adView is null by then, both ?. calls do
            // nothing.
            post {
                adView?.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        visibility = View.VISIBLE
                        listener?.onLoaded()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        Log.e("BannerView", "failedToLoad loadAdError:" + adError.message)
                        // A failed load is final, because destroy unregisters the view, so no
                        // later onAllowed retries the load.
                        destroy()
                    }

                    override fun onAdOpened() {

                    }

                    override fun onAdClosed() {
                        listener?.onClosed()
                    }

                    // A click, not onAdOpened, is what reports onOpened to listener.
                    override fun onAdClicked() {
                        listener?.onOpened()
                    }
                }

                val adRequest = AdRequest.Builder().build()
                adView?.loadAd(adRequest)
            }
        }
    }

    fun show(){
        // show and hide do nothing on a destroyed view, or while ads are not allowed or are
        // disabled.
        if(!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {
            visibility = View.VISIBLE
        }
    }
    fun hide(){
        if(!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {
            visibility = View.GONE
        }
    }

    fun destroy(){
        // Repeated calls are ignored, and unregistering here stops all further ADSAPI events for
        // this view.
        if(!isDestroyed) {
            isDestroyed=true
            ADSAPI.removeListener(this)
            adView?.destroy()
            adView = null

            visibility = View.GONE
        }
    }

    override fun onAdsDisabled() {
        destroy()
    }

    override fun onAllowed(context: Context) {
        // ADSAPI.allow broadcasts only on its first call, so this is the one deferred load for
        // views created before consent.
        if(loadOnAllowed) {
            createAndLoad(adUnit)
        }
    }
}
