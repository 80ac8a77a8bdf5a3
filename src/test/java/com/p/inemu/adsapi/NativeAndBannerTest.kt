/*
 * Checks the native ad on the launched app's downloads page, and BannerView built from XML
 * attributes or from code. A loaded native ad's assets fill the layout, while a banner that fails
 * to load hides itself and leaves ADSAPI's listeners.
 */
package com.p.inemu.adsapi

import android.view.View
import com.p.inemu.tiktoksaver.Start
import com.p.inemu.tiktoksaver.launchApp
import com.p.inemu.tiktoksaver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeAndBannerTest {

    @Test
    fun theDownloadsPageShowsTheNativeAdsAssetsAndHidesTheMissingIcon() {
        val main = launchApp()
        // Page 1 is the downloads page; runLooper lets the switch settle before the wait for the
        // ad.
        main.viewPager!!.setCurrentItem(1, false)
        Start.runLooper()
        val layout = waitFor("the native ad") { main.pageDownloads?.nativeAdLayout?.takeIf { it.visibility == View.VISIBLE } }
        assertEquals("Ad headline", layout.title!!.text.toString())
        assertEquals("Ad body text", layout.subtitle!!.text.toString())
        assertEquals("Install", layout.callToActionText!!.text.toString())
        assertEquals(View.VISIBLE, layout.callToActionButton!!.visibility)
        // The test ad has no icon, so the icon view is gone rather than left blank.
        assertEquals(View.GONE, layout.icon!!.visibility)
        // The layout shows the very ad held by the page's simpleNativeAd.
        assertEquals(main.pageDownloads!!.simpleNativeAd!!.ad, layout.nativeAdView!!.nativeAd)
    }

    @Test
    fun aBannerFromXmlLoadsOnAllowAndShowsOnLoad() {
        allowAds { }
        val activity = plainActivity()
        val attributes = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.adUnit, "ca-app-pub-1234567890123456/1234567890")
            .addAttribute(R.attr.loadOnAllowed, "true").build()
        val banner = BannerView(activity, attributes)
        activity.setContentView(banner)
        // The banner keeps the unit given in XML, while in test mode its AdView loads the test
        // banner unit.
        assertEquals("ca-app-pub-1234567890123456/1234567890", banner.adUnit)
        assertTrue(banner.loadOnAllowed)
        waitFor("the banner") { banner.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(ADSAPI.testBannerAdUnit, banner.adView!!.adUnitId)
    }

    @Test
    fun aBannerFromCodeThatFailsToLoadDestroysItself() {
        allowAds(test = false)
        val activity = plainActivity()
        val banner = BannerView(activity, "not an ad unit", true)
        activity.setContentView(banner)
        // A failed load destroys the banner, which hides it and removes it from ADSAPI.listeners.
        waitFor("the failed load") { banner.takeIf { it.isDestroyed } }
        assertEquals(View.GONE, banner.visibility)
        assertFalse(ADSAPI.listeners.contains(banner))
    }
}
