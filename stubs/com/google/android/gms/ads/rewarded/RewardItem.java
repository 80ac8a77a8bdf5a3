// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;

    public RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
