// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class MobileAds {
    private static final Pattern AD_UNIT = Pattern.compile("ca-app-pub-\\d{16}/\\d{10}");

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Test devices change nothing here: every request is answered the same way. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /** The ad formats' load: posts the fill, or a LoadAdError when the ad unit is not of the form ca-app-pub-<16 digits>/<10 digits>. */
    public static void load(String adUnitId, Runnable onLoaded, Consumer<LoadAdError> onFailed) {
        post(() -> {
            if (adUnitId != null && AD_UNIT.matcher(adUnitId).matches()) onLoaded.run();
            else onFailed.accept(new LoadAdError("Invalid ad unit: " + adUnitId));
        });
    }

    /** The full-screen formats' show: after show returns, showed, then the reward if any and dismissed (each posted). */
    public static void show(FullScreenContentCallback callback, Runnable reward) {
        post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
        });
        post(() -> {
            if (reward != null) reward.run();
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
