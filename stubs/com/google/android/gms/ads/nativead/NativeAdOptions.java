// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads.nativead;

public class NativeAdOptions {
    public static class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
