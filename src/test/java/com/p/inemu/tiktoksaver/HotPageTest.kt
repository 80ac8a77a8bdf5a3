/*
 * Checks the Hot page. Its WebView loads the trending page with the user agent, JavaScript and DOM
 * storage asserted below. The test then calls the WebViewClient callbacks itself: a resource load
 * shows the load bar and a finished page hides it. A profile app link starts nothing, while a
 * video app link starts a VIEW intent for the m.tiktok.com URL and reloads trending. Back from
 * this page goes to Downloads.
 */
package com.p.inemu.tiktoksaver

import android.content.Intent
import android.view.View
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Robolectric stands in for the WebView engine: the test calls the client as the engine would. */
@RunWith(RobolectricTestRunner::class)
class HotPageTest {

    @Test
    fun trendingLoadsWithTheLoadBarAnAppLinkOpensTheVideoAndBackGoesToDownloads() {
        val main = launchApp()
        // Pages 1 and 2 are visited in turn, with the looper run after each, so the Hot page has
        // its view before it is read.
        for (page in 1..2) {
            main.viewPager!!.setCurrentItem(page, false)
            Start.runLooper()
        }
        val hot = main.pageHot!!
        val webView = hot.webView!!
        val web = shadowOf(webView)
        assertEquals("https://www.tiktok.com/trending", web.lastLoadedUrl)
        assertTrue(webView.settings.userAgentString.startsWith("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus"))
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.domStorageEnabled)

        val client = web.webViewClient
        client.onLoadResource(webView, "https://www.tiktok.com/a.js")
        assertEquals(View.VISIBLE, hot.loadProgressBar!!.visibility)
        // The first resource load sets the bar to 0.3.
        assertEquals(0.3f, hot.loadProgressBar!!.progress)
        client.onPageFinished(webView, "https://www.tiktok.com/trending")
        assertEquals(View.GONE, hot.loadProgressBar!!.visibility)

        forgetStartedActivities()
        // Moving the WebView off trending makes the later lastLoadedUrl check prove that the video
        // link reloaded it.
        webView.loadUrl("about:blank")
        client.onPageStarted(webView, "snssdk1233://user/profile/1", null)
        assertNull(startedActivity())
        client.onPageStarted(webView, "snssdk1233://aweme/detail/$VIDEO_ID?refer=web", null)
        assertEquals("https://www.tiktok.com/trending", web.lastLoadedUrl)
        val video = startedActivity()!!
        assertEquals(Intent.ACTION_VIEW, video.action)
        assertEquals("https://m.tiktok.com/v/$VIDEO_ID", video.data.toString())

        main.onBackPressed()
        // Back from page 2 lands on page 1, Downloads.
        assertEquals(1, main.viewPager!!.currentItem)
    }
}
