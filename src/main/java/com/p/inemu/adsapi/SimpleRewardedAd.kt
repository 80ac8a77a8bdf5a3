/*
 * Wraps one rewarded ad with the same load, countdown and readiness cycle as the interstitial
 * wrapper, and adds reward callbacks. ADSAPI drives it through onAllowed, onSecond and
 * onAdsDisabled. The wrapped ad reports onLoaded and onReward back through the two listener slots
 * set in init. Whether a disable from ADSAPI destroys it depends on destroyIfAdsDisabled, which is
 * also handed to the RewardedAd.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.util.Log

import com.google.android.gms.ads.rewarded.RewardItem
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener
import com.p.inemu.adsapi.interfaces.AdUnitRewardListener

class SimpleRewardedAd(
    adUnit: String = "",
    var intervalSec: Int,
    var destroyIfAdsDisabled: Boolean = false
) : ADSAPIListener, AdUnitListener, AdUnitRewardListener {

    /**
     * Also receives destroyIfAdsDisabled. It is set to null by destroy, after which
     * isCanShowRightNow returns false.
     */
    var ad: RewardedAd? = RewardedAd(adUnit, destroyIfAdsDisabled)
    /**
     * Standing reward hook, invoked only from onReward when the wrapped ad reports through
     * rewardListener. It is separate from the per-show onRewardAction parameter of tryToShow.
     */
    var onRewardAction: ((RewardItem)->Unit)? = null

    init {
        ADSAPI.addListener(this)
        ad?.listener = this
        ad?.rewardListener = this
    }

    override fun onAllowed(context: Context) {
        tryToLoad(context)
    }
    
    private fun tryToLoad(context: Context) {
        if (ADSAPI.isDebug) Log.e("SimpleRewardedAd", "tryToLoad")

        if (isDestroyed || !ADSAPI.isAllowed) return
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
        // ignoreTimer skips only the countdown; destroyed state, ADSAPI permission and the ad's
        // own readiness still decide.
        if (!isTimerDone && !ignoreTimer) return false
        return ad?.isCanShowRightNow() ?: false
    }
    
    fun tryToShow(
        activity: Activity,
        ignoreTimer: Boolean = false,
        onCompleteAction: ((success: Boolean) -> Unit)? = null,
        onRewardAction: ((RewardItem) -> Unit)? = null
    ): Boolean {
        var action = onCompleteAction
        val success = if (isCanShowRightNow(ignoreTimer)) {
            // Marks the timer done even when ignoreTimer bypassed it; the load started from
            // onClose clears the flag again and restarts the wait.
            doneTimer()
            ad!!.tryToShow(activity, onClose = {
                action?.invoke(true)
                action = null
                tryToLoad(activity.applicationContext)
            }, onReward = onRewardAction)
        } else {
            false
        }
        if (!success) {
            action?.invoke(false)
            action = null
        }
        Log.e("SimpleRewardedAd", "tryToShow. success: $success")
        return success
    }


    override fun onSecond() {
        if (isDestroyed) return
        if (isTimerDone) return
        currentTimeSec++

        if (ADSAPI.isDebug) Log.e("SimpleRewardedAd", "currentTimeSec: $currentTimeSec \\ $intervalSec")

        // With intervalSec 60, counting from 0, the 60th tick completes the timer and resets the
        // count.
        if (currentTimeSec >= intervalSec) {
            doneTimer()
        }
    }

    private fun doneTimer() {
        if (ADSAPI.isDebug) Log.e("SimpleRewardedAd", "isTimerDone")
        currentTimeSec = 0
        isTimerDone = true
        checkIsReady()
    }

    private fun checkIsReady() {
        if (isCanShowRightNow()) {
            if (!isReady) {
                isReady = true
                onReadyAction?.invoke()
                if (ADSAPI.isDebug) Log.e("SimpleRewardedAd", "isReady")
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
            // Invoked once more before being cleared; this is the same hook tryToLoad calls when
            // readiness is reset.
            onPreparingAction?.invoke()
            onPreparingAction = null
            isTimerDone = false
            isReady = false
        }
    }

    override fun onAdsDisabled() {
        // When destroyIfAdsDisabled is false the instance stays registered, and isCanShowRightNow
        // still blocks shows while ADSAPI.isAllowed is false.
        if (destroyIfAdsDisabled) {
            destroy()
        }
    }

    override fun onLoaded() {
        super.onLoaded()
        if (ADSAPI.isDebug) Log.e("SimpleRewardedAd", "onLoaded")
        checkIsReady()
    }

    override fun onReward(reward: RewardItem) {
        onRewardAction?.invoke(reward)
    }
}
