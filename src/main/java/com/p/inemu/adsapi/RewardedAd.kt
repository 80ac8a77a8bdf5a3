/*
 * Wraps one Google Mobile Ads rewarded ad through a load-then-show cycle and forwards its events
 * to the app. tryToLoad sends a request whose callback ends in loaded or failedToLoad. tryToShow
 * attaches a full-screen callback that routes to opened, failedToOpen and closed, and passes
 * rewarded as the reward handler. The flags isLoading, isLoaded and onShowing gate each step, and
 * each one-shot action given to tryToShow runs at most once. The object registers with ADSAPI in
 * its constructor and unregisters in destroy, after which the callbacks no longer reach listeners
 * or one-shot actions.
 */
package com.p.inemu.adsapi

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener
import com.p.inemu.adsapi.interfaces.AdUnitRewardListener

class RewardedAd: ADSAPIListener {


    var adUnit: String
    var listener: AdUnitListener? = null
    var rewardListener: AdUnitRewardListener? = null
    var isDestroyed: Boolean = false
    /**
     * When true, onAdsDisabled destroys this instance; when false, the instance survives ads being
     * disabled.
     */
    var destroyIfAdsDisabled: Boolean = false
    /**
     * Set by tryToShow and cleared by failedToOpen or closed, whether or not the instance is
     * destroyed.
     */
    var onShowing: Boolean = false
    var isLoading: Boolean = false
    var isLoaded: Boolean = false
    var ad: com.google.android.gms.ads.rewarded.RewardedAd? = null

    //oneShot
    private var oneShotOnShowAction: (() -> Unit)? = null
    private var oneShotOnCloseAction: (() -> Unit)? = null
    /**
     * Set per show by tryToShow, and each is nulled after its first call.
     */
    private var oneShotOnRewardAction: ((RewardItem) -> Unit)? = null

    /**
     * In test mode the test unit replaces any unit passed in. Otherwise only an empty unit falls
     * back to ADSAPI.defaultRewardedAdUnit.
     */
    constructor(adUnit: String = "", destroyIfAdsDisabled: Boolean = false) {
        this.adUnit = adUnit
        this.destroyIfAdsDisabled = destroyIfAdsDisabled


        if (ADSAPI.isTest) {
            this.adUnit = ADSAPI.testRewardedAdUnit
        } else {
            if (this.adUnit.isEmpty()) {
                this.adUnit = ADSAPI.defaultRewardedAdUnit
            }
        }
        ADSAPI.addListener(this)
    }
    fun tryToLoad(context: Context) : Boolean {
        // isLoading blocks a second request while one is in flight, onShowing one while an ad is
        // on screen. true means the request was sent, not that an ad arrived.
        if (!isDestroyed && ADSAPI.isAllowed && !isLoading && !onShowing) {
            // The previous ad is dropped before the request, so isCanShowRightNow stays false
            // until loaded stores a new one.
            ad = null
            isLoaded = false
            isLoading = true


            // Clearing these keeps actions from an earlier show from firing for the next ad.
            oneShotOnShowAction = null
            oneShotOnCloseAction = null
            oneShotOnRewardAction = null

            val adRequest = AdRequest.Builder().build()

            com.google.android.gms.ads.rewarded.RewardedAd.load(context, adUnit, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: com.google.android.gms.ads.rewarded.RewardedAd) {
                    loaded(ad)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    failedToLoad(loadAdError)
                }
            })

            if (ADSAPI.isDebug) Log.e("RewardedAd", "tryToLoad. success: true")
            return true
        } else {
            if (ADSAPI.isDebug) Log.e("RewardedAd", "tryToLoad. success: false")
            return false
        }
    }

    /**
     * All five must hold. After a close, ad is still set but isLoaded is false, so a new tryToLoad
     * is needed before showing again.
     */
    fun isCanShowRightNow() : Boolean {
        return !isDestroyed && ADSAPI.isAllowed && !onShowing && isLoaded && ad != null
    }
    fun tryToShow(
        activity: Activity,
        onShow: (() -> Unit)? = null,
        onClose: (() -> Unit)? = null,
        onReward: ((RewardItem) -> Unit)? = null

    ) : Boolean {

        if (isCanShowRightNow()) {
            // Stored before show so that opened, closed and rewarded can find them when the SDK
            // calls back.
            oneShotOnShowAction = onShow
            oneShotOnCloseAction = onClose
            oneShotOnRewardAction = onReward

            ad?.run {
                // this@run is the ad being shown, so each callback passes its own ad as sender for
                // the identity check in the handlers.
                fullScreenContentCallback = object : FullScreenContentCallback() {

                    override fun onAdShowedFullScreenContent() {
                        opened(this@run)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        failedToOpen(this@run, adError)
                    }

                    override fun onAdDismissedFullScreenContent() {
                        closed(this@run)

                    }
                }
            }

            ADSAPI.onFullscreenAdShowInvoke()
            ad?.show(activity) { reward -> rewarded(reward) }

            onShowing = true
            if (ADSAPI.isDebug) Log.e("RewardedAd", "tryToShow. success: true")
            return true
        } else {
            if (ADSAPI.isDebug) Log.e("RewardedAd", "tryToShow. success: false")
            return false
        }
    }
    /**
     * isLoading is cleared in both branches, so tryToLoad is not blocked afterwards. A result that
     * arrives after destroy is discarded.
     */
    private fun loaded(newAd: com.google.android.gms.ads.rewarded.RewardedAd) {
        if (!isDestroyed) {
            ad = newAd
            isLoaded = true
            listener?.onLoaded()
        }
        isLoading = false
    }
    private fun failedToLoad(adError: LoadAdError) {
        if (ADSAPI.isDebug) Log.e("RewardedAd", "failedToLoad loadAdError:" + adError.message)
        if (!isDestroyed) {
            ad = null
            isLoaded = false
        }
        isLoading = false
    }

    private fun opened(sender: com.google.android.gms.ads.rewarded.RewardedAd) {
        if (!isDestroyed) {
            // Events from an ad that tryToLoad or destroy has since replaced or cleared fail this
            // check and are ignored.
            if (ad != null && ad == sender) {
                // Paused while the ad is on screen and resumed by failedToOpen or closed.
                ADSAPI.pauseTimer()
                oneShotOnShowAction?.invoke()
                oneShotOnShowAction = null
                listener?.onOpened()
            }
        }
    }
    private fun failedToOpen(sender: com.google.android.gms.ads.rewarded.RewardedAd, adError: AdError) {
        if (!isDestroyed) {
            if (ad != null && ad == sender) {
                ADSAPI.resumeTimer()
            }
        }

        // Cleared unconditionally so tryToLoad and tryToShow are not blocked by a failed show.
        onShowing = false
    }
    private fun closed(sender: com.google.android.gms.ads.rewarded.RewardedAd) {
        if (!isDestroyed) {
            if (ad != null && ad == sender) {
                ADSAPI.resumeTimer()
                // Cleared before the close action runs, so the action may load the next ad.
                onShowing = false
                oneShotOnCloseAction?.invoke()
                oneShotOnCloseAction = null
                listener?.onClosed()
            }
        }
        // Repeated outside the checks so that a stale or post-destroy close still unblocks the
        // flags and marks the shown ad as used.
        onShowing = false
        isLoaded = false
    }
    /**
     * Unlike the other handlers, this one does not compare a sender with ad; it checks only
     * isDestroyed.
     */
    private fun rewarded(reward: RewardItem) {
        if (!isDestroyed) {
            oneShotOnRewardAction?.invoke(reward)
            oneShotOnRewardAction = null
            rewardListener?.onReward(reward)
        }
    }

    /**
     * Idempotent. It drops listeners and the ad but leaves isLoading, isLoaded and onShowing as
     * they were.
     */
    fun destroy() {
        if (!isDestroyed) {
            isDestroyed = true
            ADSAPI.removeListener(this)
            listener = null
            rewardListener = null
            ad = null
        }
    }


    override fun onAdsDisabled() {
        if (destroyIfAdsDisabled) destroy()
    }

}
