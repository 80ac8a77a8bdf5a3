package com.p.inemu.storageapi;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Theme_Transparent = 2131886693;

        private style() {
        }
    }
}
