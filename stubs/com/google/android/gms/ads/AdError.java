// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
