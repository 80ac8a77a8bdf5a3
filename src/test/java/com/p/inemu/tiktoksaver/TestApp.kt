package com.p.inemu.tiktoksaver

import android.content.Intent
import android.os.Environment
import android.view.View
import com.p.inemu.adsapi.ADSAPI
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.InemuTikTokApiStorage
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
    ADSAPI::class.java.getDeclaredField("isDisabledFromApp").apply { isAccessible = true }.setBoolean(null, false)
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

fun launchApp(link: CharSequence? = null, media: File = Start.emptyFolder()): ActivityMain {
    newProcess()
    return Start.launch(link, media)
}

const val VIDEO_ID = "7212345678901234567"
const val LINK = "https://www.tiktok.com/@someone/video/$VIDEO_ID"
val VIDEO_BYTES = ByteArray(300_000) { (it % 251).toByte() }

/** Puts the video, its title, cover and author avatar into a media folder of the download API stand-in. */
fun mediaWithVideo(folder: File = Start.emptyFolder()): File {
    File(folder, "$VIDEO_ID.mp4").writeBytes(VIDEO_BYTES)
    File(folder, "$VIDEO_ID.txt").writeText("A saved video\n")
    File(folder, "$VIDEO_ID.jpg").writeBytes(ByteArray(64) { 1 })
    File(folder, "someone.jpg").writeBytes(ByteArray(64) { 2 })
    return folder
}

fun galleryFile() = File(Environment.getExternalStorageDirectory(), "Movies/TikTok Saver/tiktok$VIDEO_ID.mp4")

fun <T> waitFor(what: String, result: () -> T?): T = Start.runUntil(10_000, result) ?: throw AssertionError("timed out waiting for $what")

fun View.shown(): View? = takeIf { it.visibility == View.VISIBLE }

fun historyCount() = runBlocking(Dispatchers.IO) { DownloadsHistory.getVideosCount() }

fun startedActivity(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Forgets the activities started so far, so that the next one asked for is the next one started. */
fun forgetStartedActivities() {
    while (startedActivity() != null) Unit
}

/** Launched as a share of the video's link, with its card loaded. */
fun launchWithCard(media: File = mediaWithVideo()): ActivityMain {
    val main = launchApp(LINK, media)
    waitFor("the card") { main.pageMain!!.videoLoadedView!!.shown() }
    return main
}
