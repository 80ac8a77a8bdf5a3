/*
 * Passes a rewarded ad's Google Mobile Ads RewardItem; the default does nothing.
 */
package com.p.inemu.adsapi.interfaces

import com.google.android.gms.ads.rewarded.RewardItem

interface AdUnitRewardListener {
    fun onReward(reward: RewardItem){}
}
