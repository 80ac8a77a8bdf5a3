/*
 * Covers RewardedAd's load, show, reward and close order and its destroy-on-disable option. It
 * then checks the simple rewarded ad, which is ready only once its interval has passed and its ad
 * has loaded, and which hands one RewardItem to both reward actions.
 */
package com.p.inemu.adsapi

import com.google.android.gms.ads.rewarded.RewardItem
import com.p.inemu.adsapi.interfaces.AdUnitListener
import com.p.inemu.adsapi.interfaces.AdUnitRewardListener
import com.p.inemu.tiktoksaver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardedAdsTest {

    @Test
    fun aRewardedAdShowsOnceRewardsAndIsDestroyedOnDisableOnlyWhenAsked() {
        allowAds()
        val activity = plainActivity()
        val events = mutableListOf<String>()
        // Only ads made with destroyIfAdsDisabled are destroyed by a later disable; kept below
        // uses the default and survives.
        val ad = RewardedAd("given unit", destroyIfAdsDisabled = true)
        assertEquals(ADSAPI.testRewardedAdUnit, ad.adUnit)
        ad.listener = object : AdUnitListener {
            override fun onOpened() { events += "opened" }
            override fun onClosed() { events += "closed" }
        }
        ad.rewardListener = object : AdUnitRewardListener {
            override fun onReward(reward: RewardItem) { events += "reward ${reward.amount}" }
        }
        assertTrue(ad.tryToLoad(activity))
        waitFor("the load") { ad.isLoaded.takeIf { it } }
        // The reward arrives between open and close, with the action given to tryToShow called
        // before rewardListener; the test reward amount is 1.
        assertTrue(ad.tryToShow(activity, { events += "onShow"; ad.tryToLoad(activity) }, { events += "onClose" }, { events += "onReward" }))
        waitFor("the close") { events.takeIf { "closed" in it } }
        assertEquals(listOf("onShow", "opened", "onReward", "reward 1", "onClose", "closed"), events)
        // A shown ad cannot be shown again until it reloads.
        assertFalse(ad.tryToShow(activity))

        val kept = RewardedAd()
        ADSAPI.tryToDisableAds()
        assertTrue(ad.isDestroyed)
        assertFalse(kept.isDestroyed)
    }

    @Test
    fun theSimpleRewardedAdShowsAfterItsIntervalAndTellsItsRewardAction() {
        allowAds { ADSAPI.simpleRewardedAd("", 1) }
        val rewarded = ADSAPI.simpleRewarded!!
        val told = mutableListOf<RewardItem>()
        rewarded.onRewardAction = { told += it }
        val activity = plainActivity()
        // isReady needs both the interval to pass and the ad to load.
        waitFor("the interval and the load") { rewarded.isReady.takeIf { it } }
        var shown: RewardItem? = null
        var complete: Boolean? = null
        assertTrue(rewarded.tryToShow(activity, onCompleteAction = { complete = it }, onRewardAction = { shown = it }))
        assertEquals(true, waitFor("the close") { complete })
        assertEquals(1, told.size)
        // The same RewardItem object reaches both the action set on the ad and the one passed to
        // tryToShow.
        assertSame(told[0], shown)
        waitFor("the reload") { rewarded.ad!!.isLoaded.takeIf { it } }
    }
}
