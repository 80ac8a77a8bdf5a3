/*
 * Loads a native ad for one activity and keeps the newest in ad, calling onShowAction each time a
 * new ad is stored. Loading starts in the constructor when ADSAPI allows it, and again whenever
 * ADSAPI reports onAllowed. Each delivered ad destroys the previous one. destroy releases the
 * current ad and unregisters from ADSAPI, and onAdsDisabled always calls it.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.p.inemu.adsapi.interfaces.ADSAPIListener

class SimpleNativeAd: ADSAPIListener {
    var isDestroyed = false
    var ad: NativeAd? = null
    var adUnit: String
    val activity: Activity
    var onShowAction: (() -> Unit)? = null

    constructor(adUnit: String = "", activity: Activity) {
        this.adUnit = adUnit
        this.activity = activity



        if (ADSAPI.isTest) {
            this.adUnit = ADSAPI.testNativeAdUnit
        } else {
            if (this.adUnit.isEmpty()) {
                this.adUnit = ADSAPI.defaultNativeAdUnit
            }
        }

        ADSAPI.addListener(this)

        if (ADSAPI.isAllowed) {
            tryToLoad(activity)
        }
    }

    fun tryToLoad(activity: Activity) {




        // A destroyed activity ends this wrapper for good instead of starting a load.
        if (activity.isDestroyed) {
            destroy()
            return
        }

        if (!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {


            // Declared before assignment so the delivery callback can read the loader's isLoading.
            var adLoader: AdLoader? = null
            adLoader = AdLoader.Builder(activity, adUnit)
                .forNativeAd {nativeAd ->

                    if (adLoader!!.isLoading) {
                        // A delivered ad is acted on only once the loader no longer reports
                        // isLoading.
                        return@forNativeAd
                    }


                    // The activity may have been destroyed while the request was in flight, so the
                    // new ad and this wrapper are both released.
                    if (activity.isDestroyed) {
                        nativeAd.destroy()
                        destroy()
                        return@forNativeAd
                    }



                    // The previous ad is released before being replaced, so at most one ad is
                    // held.
                    ad?.destroy()
                    ad = null

                    // Rechecked because the wrapper may have been destroyed, or ads disallowed,
                    // while loading. A rejected ad is destroyed rather than stored.
                    if (!isDestroyed && ADSAPI.isAllowed && ADSAPI.isAdsEnabled) {
                        ad = nativeAd
                        onShowAction?.invoke()
                    } else {
                        nativeAd.destroy()
                    }

                }
                .withNativeAdOptions(NativeAdOptions.Builder().build())
                .build()
            adLoader!!.loadAd(AdRequest.Builder().build())
        }
    }

    fun destroy() {
        if (!isDestroyed) {
            isDestroyed = true
            ADSAPI.removeListener(this)
            ad?.destroy()
            ad = null
        }
    }

    override fun onAdsDisabled() {
        super.onAdsDisabled()
        destroy()
    }

    /**
     * Reloads with the activity stored at construction; the context argument is not used.
     */
    override fun onAllowed(context: Context) {
        super.onAllowed(context)
        tryToLoad(activity)
    }
}
