package com.p.inemu.adsapi;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int ad_notification_view = 2131296326;
        public static final int callToActionButton = 2131296393;
        public static final int callToActionText = 2131296394;
        public static final int icon = 2131296529;
        public static final int media = 2131296588;
        public static final int nativeAdView = 2131296623;
        public static final int subtitle = 2131296740;
        public static final int title = 2131296781;

        private id() {
        }
    }

    public static final class layout {
        public static final int native_ad_layout = 2131492974;

        private layout() {
        }
    }

    public static final class styleable {
        public static final int BannerView_adUnit = 0;
        public static final int BannerView_loadOnAllowed = 1;
        public static final int[] BannerView = {2130903081, 2130903705};
        public static final int NativeAdLayout_layout = 0;
        public static final int[] NativeAdLayout = {2130903610};

        private styleable() {
        }
    }

    public static final class attr {
        public static final int adUnit = 2130903081;
        public static final int layout = 2130903610;
        public static final int loadOnAllowed = 2130903705;

        private attr() {
        }
    }
}
