// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
