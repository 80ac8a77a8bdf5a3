// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.regex.Pattern;

public class MobileAds {
    private static final Pattern AD_UNIT = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** Posts the fill, or a LoadAdError when the ad unit is not of the form ca-app-pub-<16 digits>/<10 digits>. */
    static void load(String adUnitId, Runnable onLoaded, LoadAdErrorListener onFailed) {
        post(() -> {
            if (adUnitId != null && AD_UNIT.matcher(adUnitId).matches()) onLoaded.run();
            else onFailed.onFailed(new LoadAdError("Invalid ad unit: " + adUnitId));
        });
    }

    interface LoadAdErrorListener {
        void onFailed(LoadAdError error);
    }

    /** Show: showed now, then (posted) the reward if any and dismissed. */
    static void show(FullScreenContentCallback callback, Runnable reward) {
        if (callback != null) callback.onAdShowedFullScreenContent();
        post(() -> {
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }

    public static void loadInterstitial(Context context, String adUnitId,
            com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new com.google.android.gms.ads.interstitial.InterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public static void loadRewarded(Context context, String adUnitId,
            com.google.android.gms.ads.rewarded.RewardedAdLoadCallback callback) {
        load(adUnitId, () -> callback.onAdLoaded(new com.google.android.gms.ads.rewarded.RewardedAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public static void showFullScreen(FullScreenContentCallback callback, Runnable reward) {
        show(callback, reward);
    }
}
