package com.p.inemu.tiktoksaver

import com.p.inemu.adsapi.ADSAPI
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.InemuTikTokApiStorage
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import java.io.File

/**
 * Robolectric keeps the app's objects between tests of one JVM; a launch puts them back in the state a
 * new process starts them in, then goes through the start.
 */
fun newProcess() {
    ADSAPI.pauseTimer()
    ADSAPI.listeners.clear()
    ADSAPI.isInitializing = false
    ADSAPI.isInitialized = false
    ADSAPI.isAllowed = false
    ADSAPI.isAdsEnabled = true
    ADSAPI.simpleSplash = null
    ADSAPI.simpleRepeatable = null
    App.isInitializing = false
    App.isInitialized = false
    App.isReview = false
    App.reviewManager = null
    DownloadsHistory.isInitialized = false
    InemuTikTokApi.listeners.clear()
    InemuTikTokApiStorage.isCoversQueue = false
    InemuTikTokApiStorage.isVideosQueue = false
    InemuTikTokApiStorage.isAvatarsQueue = false
    ActivityMain.isUrlFromSend = false
}

fun launchApp(link: String? = null, media: File = Start.emptyFolder()): ActivityMain {
    newProcess()
    return Start.launch(link, media)
}
