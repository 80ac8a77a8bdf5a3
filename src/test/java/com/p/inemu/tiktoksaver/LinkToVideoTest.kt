/*
 * Checks how a video link reaches the main page's field and card: typed, shared at launch, or
 * found on the clipboard on resume. A valid link shows the loading view and then the card, with
 * the title and author taken from the media folder. An invalid link shows the warning together
 * with the empty field view. A link with no video shows the loading error, and Try Again retries
 * once the media exists.
 */
package com.p.inemu.tiktoksaver

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.SpannableString
import android.view.View
import com.p.inemu.tiktokapi.InemuTikTokApiStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LinkToVideoTest {

    @Test
    fun aTypedLinkShowsTheVideoCardAndClearEmptiesTheField() {
        val page = launchApp(media = mediaWithVideo()).pageMain!!
        page.urlField!!.setText(LINK)
        assertEquals(View.VISIBLE, page.videoLoadingView!!.visibility)
        waitFor("the card") { page.videoLoadedView!!.shown() }
        val card = page.videoItemView!!
        assertEquals("A saved video", card.textVideoTitle!!.text.toString())
        assertEquals("someone", card.textAuthorUniqueName!!.text.toString())
        // waitFor needs a non-null result, so this waits until the cover is in the cache.
        waitFor("the cover") { InemuTikTokApiStorage.getVideoCoverFromCache(page.requireContext(), page.videoJsonData!!) }
        page.buttonClearField!!.performClick()
        assertEquals("", page.urlField!!.text.toString())
        assertEquals(View.GONE, page.buttonClearField!!.visibility)
    }

    @Test
    fun anInvalidLinkShowsTheWarningAndLoadsNothing() {
        val page = launchApp(media = mediaWithVideo()).pageMain!!
        // This URL must fail validation before any loading starts.
        page.urlField!!.setText("https://example.com/video/1")
        assertEquals(View.VISIBLE, page.incorrectUrlView!!.visibility)
        assertEquals(View.VISIBLE, page.emptyFieldView!!.visibility)
        assertEquals(View.GONE, page.videoLoadingView!!.visibility)
    }

    @Test
    fun aLinkTheApiDoesNotKnowShowsTheErrorAndTryAgainRetries() {
        // The media folder starts empty, so the first load fails. mediaWithVideo then fills the
        // same folder, so the retry finds the video.
        val media = Start.emptyFolder()
        val page = launchApp(media = media).pageMain!!
        page.urlField!!.setText(LINK)
        waitFor("the loading error") { page.videoLoadingErrorView!!.shown() }
        mediaWithVideo(media)
        page.buttonTryAgain!!.performClick()
        waitFor("the card") { page.videoLoadedView!!.shown() }
        assertEquals(View.GONE, page.videoLoadingErrorView!!.visibility)
    }

    @Test
    fun aSharedLinkLoadsAtStartEvenAsStyledText() {
        // The field must hold the plain link even when the shared text is a SpannableString.
        val page = launchApp(SpannableString(LINK), mediaWithVideo()).pageMain!!
        assertEquals(LINK, page.urlField!!.text.toString())
        waitFor("the card") { page.videoLoadedView!!.shown() }
    }

    @Test
    fun aClipboardLinkFillsTheFieldOnResume() {
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clipboard is filled before launch, so the link is already there when the page
        // resumes.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", LINK))
        val page = launchApp(media = mediaWithVideo()).pageMain!!
        waitFor("the field") { page.urlField!!.text.toString().takeIf { it == LINK } }
        waitFor("the card") { page.videoLoadedView!!.shown() }
    }
}
