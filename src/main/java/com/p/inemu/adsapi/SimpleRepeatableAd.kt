/*
 * Wraps one interstitial ad so it can be shown again and again, at most once per intervalSec
 * seconds unless the caller skips the timer. ADSAPI calls it as a registered listener: onAllowed
 * loads, onSecond counts and onAdsDisabled destroys, while the wrapped ad reports onLoaded back.
 * checkIsReady combines the timer flag with the load state and fires onReadyAction, and closing a
 * shown ad starts the next load.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.util.Log

import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener

class SimpleRepeatableAd(
    adUnit: String = "",
    var intervalSec: Int,
) : ADSAPIListener, AdUnitListener {

    var ad: InterstitialAd? = InterstitialAd(adUnit)

    init {
        ADSAPI.addListener(this)
        ad?.listener = this
    }

    override fun onAllowed(context: Context) {
        tryToLoad(context)
    }

    private fun tryToLoad(context: Context) {
        if (ADSAPI.isDebug) Log.e("SimpleRepeatableAd", "tryToLoad")

        if (isDestroyed || !ADSAPI.isAllowed) return
        // Resetting both flags means a newly loading ad is not reported ready until the countdown
        // runs out again or a show calls doneTimer.
        isTimerDone = false
        isReady = false
        onPreparingAction?.invoke()
        ad?.tryToLoad(context)
    }

    var onReadyAction: (() -> Unit)? = null
    var onPreparingAction: (() -> Unit)? = null

    var currentTimeSec = 0
    var isTimerDone = false
    var isReady = false
    var isDestroyed = false

    fun isCanShowRightNow(ignoreTimer: Boolean = false): Boolean {
        if (isDestroyed) return false
        if (!ADSAPI.isAllowed) return false
        if (!isTimerDone && !ignoreTimer) return false
        return ad?.isCanShowRightNow() ?: false
    }


    fun tryToShow(
        activity: Activity,
        ignoreTimer: Boolean = false,
        onCompleteAction: ((success: Boolean) -> Unit)? = null
    ): Boolean {
        // Kept in a var that each path clears after use, so this method and its onClose invoke the
        // completion callback at most once.
        var action = onCompleteAction
        val success = if (isCanShowRightNow(ignoreTimer)) {
            doneTimer()
            ad!!.tryToShow(activity, onClose = {
                action?.invoke(true)
                action = null
                tryToLoad(activity.applicationContext)
            })
        } else {
            false
        }
        if (!success) {
            action?.invoke(false)
            action = null
        }
        Log.e("SimpleRepeatableAd", "tryToShow. success: $success")
        return success
    }


    override fun onSecond() {
        if (isDestroyed) return
        if (isTimerDone) return
        currentTimeSec++

        if (ADSAPI.isDebug) Log.e("SimpleRepeatableAd", "currentTimeSec: $currentTimeSec \\ $intervalSec")

        // With intervalSec 30 the 30th tick completes the timer, while zero or negative values
        // complete it on the first tick.
        if (currentTimeSec >= intervalSec) {
            doneTimer()
        }
    }

    private fun doneTimer() {
        if (ADSAPI.isDebug) Log.e("SimpleRepeatableAd", "isTimerDone")
        currentTimeSec = 0
        isTimerDone = true
        checkIsReady()
    }

    private fun checkIsReady() {
        if (isCanShowRightNow()) {
            // Only the false-to-true change invokes onReadyAction, so repeated onLoaded or timer
            // calls do not notify twice.
            if (!isReady) {
                isReady = true
                onReadyAction?.invoke()
                if (ADSAPI.isDebug) Log.e("SimpleRepeatableAd", "isReady")
            }
        } else {
            isReady = false
        }
    }

    fun destroy() {
        if (!isDestroyed) {
            isDestroyed = true
            ADSAPI.removeListener(this)
            ad?.destroy()
            ad = null
            onReadyAction = null
            // Called one last time before it is cleared; this is the same hook tryToLoad calls
            // when readiness is reset.
            onPreparingAction?.invoke()
            onPreparingAction = null
            isTimerDone = false
            isReady = false
        }
    }

    override fun onAdsDisabled() {
        destroy()
    }

    override fun onLoaded() {
        super.onLoaded()
        if (ADSAPI.isDebug) Log.e("SimpleRepeatableAd", "onLoaded")
        checkIsReady()
    }


}
