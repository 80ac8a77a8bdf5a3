/*
 * Shows one interstitial ad as a splash screen and ends the splash after a fixed delay if no ad
 * has been shown. The constructor registers this object with ADSAPI and with its own
 * InterstitialAd, then starts a timer for delaySec seconds. Ads being initialized starts a load. A
 * finished load or the onAllowed callback tries to show the ad. The first callback given to
 * InterstitialAd.tryToShow stops the timer, and the second calls destroy. destroy releases
 * everything and runs onDoneAction.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

class SimpleSplashAd(var activityWeakRef: WeakReference<Activity>, adUnit: String = "", delaySec: Int) : ADSAPIListener, AdUnitListener {

    var ad : InterstitialAd? = null
    var isDestroyed = false
    var isDone = false
    var onDoneAction : (()->Unit)? = null
    var doneTimer : Timer? = null

    init {
        ad = InterstitialAd(adUnit)
        ADSAPI.addListener(this)
        ad?.listener = this
        // Give up on the splash ad once the delay has passed
        doneTimer = Timer()
        doneTimer?.schedule(object: TimerTask(){
            override fun run() {
                // TimerTask runs on the Timer's own thread, so destroy is posted to the main
                // looper instead of being called here.
                Handler(Looper.getMainLooper()).post{
                    this@SimpleSplashAd.destroy()
                }
            }
        },delaySec*1000L)
    }

    private fun tryToLoad(context: Context) {
        if (ADSAPI.isDebug) Log.e("SimpleSplashAd","tryToLoad")
        if (!isDestroyed){
            isDone = false
            ad?.tryToLoad(context)
        }
    }

    private fun tryToShow(){
        if (ADSAPI.isDebug) Log.e("SimpleSplashAd","tryToShow")
        activityWeakRef.get()?.let { activity ->
            if (!isDestroyed && ADSAPI.isAllowed && !isDone){
                ad?.tryToShow(activity,{
                    doneTimer?.cancel()
                    doneTimer = null
                },{
                    destroy()
                })
            }
        }
    }

    /**
     * The isDestroyed guard makes repeated calls from the timer, the ad callback or onAdsDisabled
     * run the teardown and onDoneAction once.
     */
    fun destroy(){
        if (!isDestroyed){
            isDestroyed = true
            ADSAPI.removeListener(this)
            doneTimer?.cancel()
            doneTimer = null
            ad?.destroy()
            ad = null
            activityWeakRef.clear()
            isDone = true
            if (ADSAPI.isDebug) Log.e("SimpleSplashAd","isDone")
            onDoneAction?.invoke()
            onDoneAction = null
        }
    }

    override fun onAdsInitialized(context: Context) {
        if (ADSAPI.isDebug) Log.e("SimpleSplashAd","onAdsInitialized")
        tryToLoad(context)
    }

    override fun onAllowed(context: Context) {
        if (ADSAPI.isDebug) Log.e("SimpleSplashAd","onAllowed")
        tryToShow()
    }

    override fun onAdsDisabled() {
        destroy()
    }

    override fun onLoaded() {
        if (ADSAPI.isDebug) Log.e("SimpleSplashAd","onLoaded")
        tryToShow()
    }

}
