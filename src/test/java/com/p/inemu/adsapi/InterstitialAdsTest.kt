/*
 * Drives InterstitialAd and ADSAPI's simple splash and repeatable ads through load, show, close
 * and reload, with a recorder for unit callbacks and a listener that logs each fullscreen show. In
 * test mode a given unit is swapped for the test unit; with test mode off, bad units make loads
 * fail, so the no-ad paths can be checked. The helpers allowAds and plainActivity set up the
 * shared ad state and a host activity before each case.
 */
package com.p.inemu.adsapi

import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.adsapi.interfaces.AdUnitListener
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.newProcess
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import com.p.inemu.tiktoksaver.ui.activities.ActivitySplash
import com.p.inemu.tiktoksaver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialAdsTest {
    private val events = mutableListOf<String>()
    /**
     * Logs the unit's own callbacks, so their order can be checked against the onShow and onClose
     * actions.
     */
    private val recorder = object : AdUnitListener {
        override fun onLoaded() { events += "loaded" }
        override fun onOpened() { events += "opened" }
        override fun onClosed() { events += "closed" }
    }

    private fun countShows() = ADSAPI.addListener(object : ADSAPIListener {
        override fun onFullscreenAdShow() { events += "show" }
    })

    @Test
    fun anInterstitialLoadsShowsClosesAndReloads() {
        allowAds()
        val activity = plainActivity()
        val ad = InterstitialAd("given unit")
        assertEquals(ADSAPI.testInterstitialAdUnit, ad.adUnit)
        ad.listener = recorder
        assertTrue(ad.tryToLoad(activity))
        // A load already under way makes the second call return false.
        assertFalse(ad.tryToLoad(activity))
        waitFor("the load") { ad.isLoaded.takeIf { it } }
        // A preload from onShow waits for the close, so the close still resumes the timer and reports.
        assertTrue(ad.tryToShow(activity, { events += "onShow"; ad.tryToLoad(activity) }, { events += "onClose" }))
        // While an ad is showing, a second show is refused.
        assertFalse(ad.tryToShow(activity))
        waitFor("the close") { events.takeIf { "closed" in it } }
        assertEquals(listOf("loaded", "onShow", "opened", "onClose", "closed"), events)
        assertTrue(ADSAPI.isTimerActive)
        // A closed ad is spent and cannot be shown until tryToLoad runs again.
        assertFalse(ad.isCanShowRightNow())
        assertTrue(ad.tryToLoad(activity))
        waitFor("the reload") { ad.isLoaded.takeIf { it } }
    }

    @Test
    fun aFailedLoadLeavesNothingToShowAndAnEmptyUnitTakesTheDefault() {
        allowAds(test = false)
        val activity = plainActivity()
        // An empty unit falls back to defaultInterstitialAdUnit.
        assertEquals(ADSAPI.defaultInterstitialAdUnit, InterstitialAd("").adUnit)
        val ad = InterstitialAd("not an ad unit")
        assertTrue(ad.tryToLoad(activity))
        // A failed load only clears isLoading; isLoaded stays false and show is refused.
        waitFor("the failed load") { ad.isLoading.takeIf { !it } }
        assertFalse(ad.isLoaded)
        assertFalse(ad.tryToShow(activity))
    }

    @Test
    fun theSplashAdShowsOnceWhenItLoadsInTimeAndActivitySplashMovesOn() {
        // App's own ad setup uses units that fail here; the test sets up the splash as App does, in test mode.
        newProcess()
        App.isInitializing = true
        ADSAPI.isTest = true
        // The last argument is a delay in seconds (the case with 1 below waits at least 900 ms),
        // so here the ad has five seconds to load.
        ADSAPI.simpleSplashAd(plainActivity(), "", 5)
        countShows()
        ADSAPI.tryToInit(app)
        val splash = Robolectric.buildActivity(ActivitySplash::class.java).setup().get()
        waitFor("the ads initialized") { ADSAPI.isInitialized.takeIf { it } }
        ADSAPI.allow(app)
        // ActivitySplash moves on only after the splash is done, and the started activity is read
        // from its shadow.
        val next = waitFor("ActivityMain") { shadowOf(splash).nextStartedActivity }
        assertEquals(ActivityMain::class.java.name, next.component!!.className)
        assertTrue(ADSAPI.simpleSplash!!.isDone)
        // Exactly one fullscreen show is logged, because countShows was added before the ad could
        // show.
        assertEquals(listOf("show"), events)
    }

    @Test
    fun aSplashAdThatDoesNotLoadIsDoneAtItsDelay() {
        allowAds(test = false)
        countShows()
        ADSAPI.simpleSplashAd(plainActivity(), "not an ad unit", 1)
        var done = false
        ADSAPI.simpleSplash!!.onDoneAction = { done = true }
        val start = System.currentTimeMillis()
        waitFor("the delay") { done.takeIf { it } }
        // A delay of 1 ends no sooner than about a second, and 900 ms leaves some margin below
        // that.
        assertTrue(System.currentTimeMillis() - start >= 900)
        // The ad never loaded, so no show is reported.
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun theRepeatableAdShowsOnlyAfterItsIntervalThenReloads() {
        // The repeatable ad is created in beforeInit, so it exists before initialization; its
        // interval is 2.
        allowAds { ADSAPI.simpleRepeatableAd("", 2) }
        val repeatable = ADSAPI.simpleRepeatable!!
        val activity = plainActivity()
        waitFor("the load") { repeatable.ad!!.isLoaded.takeIf { it } }
        var result: Boolean? = null
        // Before the interval passes, the call returns false and reports false at once.
        assertFalse(App.tryToShowRepeatableAd(activity) { result = it })
        assertEquals(false, result)
        waitFor("the interval") { repeatable.isReady.takeIf { it } }
        result = null
        assertTrue(App.tryToShowRepeatableAd(activity) { result = it })
        // The result arrives only after the ad closes.
        assertEquals(true, waitFor("the close") { result })
        // Showing restarts the interval, so the next show must wait again.
        assertFalse(repeatable.isTimerDone)
        waitFor("the reload") { repeatable.ad!!.isLoaded.takeIf { it } }
    }
}
