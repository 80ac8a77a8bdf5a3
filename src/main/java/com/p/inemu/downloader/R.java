package com.p.inemu.downloader;

public final class R {
    private R() {
    }
}
