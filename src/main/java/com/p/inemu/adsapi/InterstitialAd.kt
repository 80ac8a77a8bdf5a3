/*
 * Wraps one Google Mobile Ads interstitial through a load, show and close cycle, gated by the
 * global ADSAPI flags. tryToLoad starts an asynchronous load whose callbacks land in loaded or
 * failedToLoad. tryToShow attaches a full-screen callback to the loaded ad and routes its events
 * to opened, failedToOpen and closed. The isLoading, isLoaded, onShowing and isDestroyed flags are
 * shared by these paths and decide which calls are accepted. Once destroy runs, either directly or
 * when ADSAPI reports ads disabled, later callbacks no longer store an ad or notify the listener.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener

class InterstitialAd(var adUnit: String = "") : ADSAPIListener {
    var listener : AdUnitListener? = null
    var ad : com.google.android.gms.ads.interstitial.InterstitialAd? = null
    var isLoaded = false
    var onShowing = false
    var isLoading = false
    var isDestroyed = false

    /**
     * Per-show callbacks: tryToShow sets them, each new load clears them, and opened or closed
     * runs each one at most once.
     */
    private var oneShotOnShowAction : (()->Unit)? = null
    private var oneShotOnCloseAction : (()->Unit)? = null

    /**
     * In test mode the test unit replaces any unit passed in; otherwise an empty unit falls back
     * to the default. Registering with ADSAPI is what lets onAdsDisabled destroy this instance.
     */
    init {
        if(ADSAPI.isTest){
            adUnit = ADSAPI.testInterstitialAdUnit
        } else if(adUnit.isEmpty()) {
            adUnit = ADSAPI.defaultInterstitialAdUnit
        }
        ADSAPI.addListener(this)
    }

    override fun onAdsDisabled() {
        destroy()
    }

    fun tryToLoad(context: Context): Boolean {

        // Loading is refused after destroy, while a load is pending or an ad is showing, or when ads
        // are disabled. It is not refused when an ad is already loaded; that ad is dropped and reloaded.
        if(isDestroyed || isLoading || onShowing || !ADSAPI.isAdsEnabled) {
            if(ADSAPI.isDebug) {
                Log.e("InterstitialAd", "tryToLoad. success: false")
            }
            return false
        }

        // The previous ad and any leftover one-shot actions are discarded first, so
        // isCanShowRightNow stays false until the new ad arrives.
        ad = null
        isLoaded = false
        isLoading = true

        oneShotOnShowAction = null
        oneShotOnCloseAction = null

        val adRequest = AdRequest.Builder().build()

        // The call returns at once and the result arrives later through the callback, so returning
        // true means the request started, not that an ad loaded.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, adUnit, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
                this@InterstitialAd.loaded(interstitialAd)
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@InterstitialAd.failedToLoad(adError)
            }
        })


        if(ADSAPI.isDebug) {
            Log.e("InterstitialAd", "tryToLoad. success: true")
        }
        return true;
    }

    fun isCanShowRightNow(): Boolean {
        // All five conditions must hold. isAdsEnabled is not checked here, only in tryToLoad.
        return !isDestroyed && ADSAPI.isAllowed && !onShowing && isLoaded && ad != null
    }

    fun tryToShow(activity: Activity, onShow : (()->Unit)? = null, onClose : (()->Unit)? = null): Boolean {

        if(!isCanShowRightNow()) {
            if(ADSAPI.isDebug) {
                Log.e("InterstitialAd", "tryToShow. success: false")
            }
            return false
        }

        oneShotOnShowAction = onShow
        oneShotOnCloseAction = onClose

        // Captured locally so each callback can compare its own ad with the current one and ignore
        // events from an ad that has since been replaced.
        val currentAd = ad

        if(currentAd != null) {
            currentAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdShowedFullScreenContent() {
                    this@InterstitialAd.opened(currentAd)
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    this@InterstitialAd.failedToOpen(currentAd, error)
                }

                override fun onAdDismissedFullScreenContent() {
                    this@InterstitialAd.closed(currentAd)
                }
            }
        }

        // onShowing is set here, not in opened, so any further tryToShow or tryToLoad is refused
        // until failedToOpen or closed clears it.
        ADSAPI.onFullscreenAdShowInvoke()
        ad?.show(activity)
        onShowing = true

        if(ADSAPI.isDebug) {
            Log.e("InterstitialAd", "tryToShow. success: true")
        }
        return true;
    }

    private fun loaded(newAd: com.google.android.gms.ads.interstitial.InterstitialAd) {
        if(ADSAPI.isDebug) {
            Log.e("InterstitialAd", "loaded")
        }
        if(!isDestroyed) {
            ad = newAd
            isLoaded = true
            listener?.onLoaded()
        }
        // Cleared even after destroy, so the flag does not stay set once the request finishes.
        isLoading = false
    }

    private fun failedToLoad(error: LoadAdError){

        if(ADSAPI.isDebug) {
            Log.e("InterstitialAd", "failedToLoad error: " + error.message)
        }
        if(!isDestroyed) {
            ad = null
            isLoaded = false
        }
        isLoading = false

    }

    private fun opened(sender: com.google.android.gms.ads.interstitial.InterstitialAd) {
        if(isDestroyed) {
            return
        }

        if(ad == null || ad != sender) {
            return
        }

        // The ADSAPI timer stays paused while the ad is on screen and is resumed in failedToOpen
        // or closed.
        ADSAPI.pauseTimer()

        if(oneShotOnShowAction != null) {
            oneShotOnShowAction?.invoke()
            oneShotOnShowAction = null
        }

        listener?.onOpened()
    }

    /**
     * onShowing is cleared on every path so the instance can load or show again, but the timer is
     * resumed only for the current ad.
     */
    private fun failedToOpen(sender: com.google.android.gms.ads.interstitial.InterstitialAd, error: AdError) {

        if(isDestroyed) {
            onShowing = false
            return
        }

        if(ad == null || ad != sender) {
            onShowing = false
            return
        }

        ADSAPI.resumeTimer()

        onShowing = false
    }

    /**
     * isLoaded is cleared on every path because an interstitial is shown only once. The ad
     * reference stays until the next tryToLoad replaces it.
     */
    private fun closed(sender: com.google.android.gms.ads.interstitial.InterstitialAd) {
        if(isDestroyed) {
            onShowing = false
            isLoaded = false
            return
        }

        if(ad == null || ad != sender) {
            onShowing = false
            isLoaded = false
            return
        }

        ADSAPI.resumeTimer()
        // Cleared before the close action runs, so the action may load the next ad.
        onShowing = false

        if(oneShotOnCloseAction != null) {
            oneShotOnCloseAction?.invoke()
            oneShotOnCloseAction = null
        }

        listener?.onClosed()

        isLoaded = false
    }

    /**
     * A second call only logs. isLoading and onShowing are left as they are, and the later
     * callbacks still clear them.
     */
    fun destroy()
    {
        if(ADSAPI.isDebug) {
            Log.e("InterstitialAd", "destroy")
        }
        if(!isDestroyed) {
            isDestroyed = true
            ADSAPI.removeListener(this)
            listener = null
            ad = null
        }
    }
}
