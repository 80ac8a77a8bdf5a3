// Stand-in for Google Mobile Ads (no ad service here): loads fill on the main thread when the ad unit has the form of a real ad unit id.
package com.google.android.gms.ads;

import java.util.List;

/** Taken and built as the SDK's is; the stand-in treats test devices like any other. */
public class RequestConfiguration {
    public static class Builder {
        public Builder setTestDeviceIds(List<String> ids) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
