// The start: does the host's part of launching the app under Robolectric (Android's launcher, or a share of a link), then prints the screen.
package com.p.inemu.tiktoksaver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import com.p.inemu.tiktoksaver.ui.activities.ActivitySplash
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.DownloadApiServer
import standin.MediaStoreProvider
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Run as `mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dmedia=<folder>] [-Dlink=<TikTok link>]`.
 */
@RunWith(RobolectricTestRunner::class)
class Start {

    @Test
    fun start() {
        val link = System.getProperty("link")?.takeIf { it.isNotEmpty() }
        val main = launch(link, System.getProperty("media")?.takeIf { it.isNotEmpty() }?.let(::File) ?: emptyFolder())
        // A link loads its video card from the download API before the screen is printed.
        runUntil(10_000) { main.pageMain?.videoLoadingView?.takeIf { it.visibility != View.VISIBLE } }
        println(screen(main))
    }

    companion object {
        var downloadApi: DownloadApiServer? = null

        fun emptyFolder(): File = Files.createTempDirectory("media").toFile()

        /**
         * Starts the stand-ins for the download API (over the [media] folder) and for the media
         * store, then ActivitySplash as the launcher does, or as a share of [link] (ACTION_SEND,
         * text/plain), runs the main looper until it starts ActivityMain, starts that as the system
         * would and returns it.
         */
        fun launch(link: CharSequence? = null, media: File = emptyFolder()): ActivityMain {
            downloadApi?.stop()
            downloadApi = DownloadApiServer(media).also { InemuTikTokApi.apiUrl = it.url }
            Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
            val intent = if (link == null) {
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            } else {
                Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
            }
            intent.setClassName(RuntimeEnvironment.getApplication(), ActivitySplash::class.java.name)
            val splash = Robolectric.buildActivity(ActivitySplash::class.java, intent).setup().get()
            val next = runUntil(15_000) { shadowOf(splash).nextStartedActivity }
                ?: error("ActivitySplash started no activity")
            return Robolectric.buildActivity(ActivityMain::class.java, next).setup().get().also { runLooper() }
        }

        /** Runs the main looper, with the other threads' posts, until [result] gives non-null or the time is up. */
        fun <T> runUntil(timeoutMs: Long, result: () -> T?): T? {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                runLooper()
                result()?.let { return it }
                if (System.currentTimeMillis() > end) return null
                Thread.sleep(20)
            }
        }

        fun runLooper() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

        /** Each shown view of the activity's window that has an id or a text: its id name and text. */
        fun screen(activity: Activity): String {
            val lines = mutableListOf("${activity.javaClass.simpleName}:")
            fun walk(view: View, depth: Int) {
                if (!view.isShown) return
                val id = if (view.id != View.NO_ID && view.id ushr 24 != 0) activity.resources.getResourceEntryName(view.id) else null
                val text = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
                if (id != null || text != null) {
                    lines += "  ".repeat(depth) + listOfNotNull(id, text?.let { "\"$it\"" }).joinToString(" ")
                }
                if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i), depth + 1)
            }
            walk(activity.window.decorView.findViewById(android.R.id.content), 0)
            return lines.joinToString("\n")
        }
    }
}
