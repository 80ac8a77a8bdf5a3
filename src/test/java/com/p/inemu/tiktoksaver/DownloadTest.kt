/*
 * Drives the download flow end to end. Each test launches the app with the shared link through
 * launchWithCard and presses Download on the main page. It then checks the gallery file, the
 * cache, the history count and the list on the downloads page. The helpers items and titles read
 * the downloads page's RecyclerView, downloaded reaches the state with one listed video, and menu
 * presses one button of an item's menu dialog. Work lands after the click returns, so results are
 * polled with waitFor rather than read at once.
 */
package com.p.inemu.tiktoksaver

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import com.p.inemu.tiktoksaver.ui.views.VideoItemView
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * Returns the cards the RecyclerView has laid out at this moment, or an empty list while the
     * downloads page or its view does not exist yet. childCount counts only attached children, not
     * every adapter item.
     */
    private fun items(main: ActivityMain): List<VideoItemView> {
        val list = main.pageDownloads?.view?.findViewById<RecyclerView>(R.id.recyclerView) ?: return emptyList()
        // The cast expects every child to be a VideoItemView; any other row type throws
        // ClassCastException here.
        return (0 until list.childCount).map { list.getChildAt(it) as VideoItemView }
    }

    /**
     * The titles as plain strings, so that waits can compare them with a list; an empty downloads
     * page gives an empty list, which the delete tests wait for.
     */
    private fun titles(main: ActivityMain) = items(main).map { it.textVideoTitle!!.text.toString() }

    /** Launched with the shared link, its card loaded and Download pressed until it is listed. */
    private fun downloaded(): ActivityMain {
        val main = launchWithCard()
        main.pageMain!!.buttonDownload!!.performClick()
        // takeIf turns any other list into null, so waitFor keeps polling until exactly one item
        // titled "A saved video" is listed.
        waitFor("the listed download") { titles(main).takeIf { it == listOf("A saved video") } }
        return main
    }

    /**
     * button is a view id inside the menu dialog. The looper runs after the first click so the
     * dialog exists when ShadowDialog.getLatestDialog reads it, and after the second so the
     * action's effects land before the caller asserts.
     */
    private fun menu(item: VideoItemView, button: Int) {
        item.buttonMenu!!.performClick()
        Start.runLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        Start.runLooper()
    }

    /**
     * The bar and the Downloading text are checked straight after the click, before any waiting. A
     * second press, made after returning to page 0, must only toast and leave the history count at
     * 1, so a repeated download adds no row.
     */
    @Test
    fun downloadSavesToTheGalleryRecordsItOnceAndTurnsToDownloads() {
        val main = launchWithCard()
        val page = main.pageMain!!
        page.buttonDownload!!.performClick()
        assertEquals(View.VISIBLE, page.downloadBarField!!.visibility)
        assertTrue(page.downloadProgressText!!.text.startsWith("Downloading"))
        waitFor("the downloads page") { main.viewPager!!.currentItem.takeIf { it == 1 } }
        assertEquals("Saved to the gallery", ShadowToast.getTextOfLatestToast())
        assertArrayEquals(VIDEO_BYTES, galleryFile().readBytes())
        // No copy may be left under cacheDir/tikTokVideos once the video is in the gallery.
        assertFalse(File(main.cacheDir, "tikTokVideos/$VIDEO_ID.mp4").exists())
        waitFor("the listed download") { titles(main).takeIf { it == listOf("A saved video") } }
        assertEquals(1, historyCount())

        // false switches the pager without the smooth scroll.
        main.viewPager!!.setCurrentItem(0, false)
        page.buttonDownload!!.performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "This video is already in the gallery" } }
        assertEquals(1, historyCount())
    }

    @Test
    fun aFailedDownloadToastsTheError() {
        val page = launchWithCard().pageMain!!
        // Start.downloadApi is stopped before the click. The button must stay visible, and nothing
        // may reach the gallery or the history.
        Start.downloadApi!!.stop()
        page.buttonDownload!!.performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "The video could not be downloaded" } }
        assertEquals(View.VISIBLE, page.buttonDownload!!.visibility)
        assertFalse(galleryFile().exists())
        assertEquals(0, historyCount())
    }

    @Test
    fun aVideoTheServerNoLongerHasIsNotSaved() {
        val media = mediaWithVideo()
        val page = launchWithCard(media).pageMain!!
        // The card has already loaded from the media folder, so deleting only the mp4 leaves the
        // card shown while the video bytes are gone when Download is pressed.
        File(media, "$VIDEO_ID.mp4").delete()
        page.buttonDownload!!.performClick()
        waitFor("the toast") { ShadowToast.getTextOfLatestToast()?.takeIf { it == "The video could not be downloaded" } }
        assertFalse(galleryFile().exists())
        assertEquals(0, historyCount())
    }

    @Test
    fun theCardOpensTheFileInAnotherPlayerOrDropsAVanishedOne() {
        val main = downloaded()
        // Clears earlier started intents so that startedActivity returns the one the card click
        // starts.
        forgetStartedActivities()
        items(main)[0].card!!.performClick()
        val player = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, player.action)
        assertEquals("video/mp4", player.type)
        // Masking with and checks only that the read grant is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, player.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // Reading through the content resolver proves that the intent's URI serves the same bytes
        // as the gallery file.
        assertArrayEquals(galleryFile().readBytes(), main.contentResolver.openInputStream(player.data!!)!!.use { it.readBytes() })

        // Once the gallery file is removed, a second click must toast, drop the item from the list
        // and delete its history row.
        galleryFile().delete()
        items(main)[0].card!!.performClick()
        assertEquals("The video was deleted", ShadowToast.getTextOfLatestToast())
        waitFor("the emptied list") { titles(main).takeIf { it.isEmpty() } }
        assertEquals(0, historyCount())
    }

    @Test
    fun theAuthorAndMenuActionsOfAnItem() {
        val main = downloaded()
        forgetStartedActivities()
        val item = items(main)[0]
        item.buttonAuthor!!.performClick()
        // The author button opens an app link built from the author's unique name, someone.
        assertEquals("snssdk1233://user/profile/someone", startedActivity()!!.data.toString())

        // Each menu action is judged by what it leaves behind: Copy sets the clipboard text and a
        // toast, Share starts a chooser, and Show in TikTok starts an intent bound to a package.
        menu(item, R.id.buttonCopyURL)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://m.tiktok.com/v/$VIDEO_ID", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast())

        menu(item, R.id.buttonShareURL)
        val chooser = startedActivity()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual share intent in EXTRA_INTENT, and the link is read from
        // that intent.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://m.tiktok.com/v/$VIDEO_ID", shared.getStringExtra(Intent.EXTRA_TEXT))

        menu(item, R.id.buttonShowInTikTok)
        val tiktok = startedActivity()!!
        assertEquals("https://m.tiktok.com/v/$VIDEO_ID", tiktok.data.toString())
        assertEquals("com.zhiliaoapp.musically", tiktok.`package`)

        // Delete must empty the list and toast, then remove the gallery file, the cached cover
        // under tikTokVideosCovers and the history row.
        menu(item, R.id.buttonDelete)
        waitFor("the emptied list") { titles(main).takeIf { it.isEmpty() } }
        assertEquals("The video was deleted", ShadowToast.getTextOfLatestToast())
        assertFalse(galleryFile().exists())
        assertFalse(File(main.cacheDir, "tikTokVideosCovers/$VIDEO_ID.jpg").exists())
        assertEquals(0, historyCount())
    }
}
