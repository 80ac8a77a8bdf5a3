/*
 * Checks ADSAPI's shared lifecycle through a recording listener: initialization and allow each
 * report once, a disable before allow is held until allow and is kept across a new start, and the
 * timer's ticks stop on pause. Tests call pauseTimer before comparing event lists, so ticks,
 * recorded as "second", stay out of the comparison.
 */
package com.p.inemu.adsapi

import android.content.Context
import com.p.inemu.adsapi.interfaces.ADSAPIListener
import com.p.inemu.tiktoksaver.newProcess
import com.p.inemu.tiktoksaver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ADSAPITest {
    private val events = mutableListOf<String>()

    /**
     * Each callback appends a fixed tag, so the assertions compare the exact order of calls.
     */
    private fun listen() = ADSAPI.addListener(object : ADSAPIListener {
        override fun onAdsInitialized(context: Context) { events += "initialized" }
        override fun onAllowed(context: Context) { events += "allowed" }
        override fun onAdsDisabled() { events += "disabled" }
        override fun onSecond() { events += "second" }
    })

    @Test
    fun initReportsToTheListenersOnceAndAllowRunsOnce() {
        newProcess()
        listen()
        ADSAPI.tryToInit(app)
        // The repeat must not initialize or report again, because the list below expects a single
        // "initialized".
        ADSAPI.tryToInit(app)
        ADSAPI.pauseTimer()
        waitFor("the ads initialized") { ADSAPI.isInitialized.takeIf { it } }
        ADSAPI.allow(app)
        ADSAPI.allow(app)
        assertEquals(listOf("initialized", "allowed"), events)
        assertTrue(ADSAPI.isAdsEnabled)
    }

    @Test
    fun aDisableBeforeAllowWaitsForItAndIsRememberedByTheNextStart() {
        newProcess()
        listen()
        ADSAPI.tryToInit(app)
        ADSAPI.pauseTimer()
        // Disabled before allow: ads are off at once, but wasBeenDisabled stays false and
        // "disabled" is reported only when allow runs, ahead of "allowed".
        ADSAPI.tryToDisableAds()
        assertFalse(ADSAPI.isAdsEnabled)
        assertFalse(ADSAPI.wasBeenDisabled)
        ADSAPI.allow(app)
        // Nothing waits for initialization here, so its report may land at either point and is
        // filtered out.
        assertEquals(listOf("disabled", "allowed"), events.filter { it != "initialized" })
        assertTrue(ADSAPI.wasBeenDisabled)

        // After a new start the earlier disable still holds, so ads stay off even once allowed.
        newProcess()
        events.clear()
        listen()
        ADSAPI.tryToInit(app)
        ADSAPI.pauseTimer()
        assertFalse(ADSAPI.isAdsEnabled)
        ADSAPI.allow(app)
        assertFalse(ADSAPI.isAdsEnabled)
        assertTrue(ADSAPI.wasBeenDisabled)
        assertEquals(listOf("disabled", "allowed"), events.filter { it != "initialized" })
    }

    @Test
    fun aDisableAfterAllowTellsTheListenersAtOnce() {
        // The listener is added after allowAds, so only the disable's own report is recorded.
        allowAds()
        ADSAPI.pauseTimer()
        listen()
        ADSAPI.tryToDisableAds()
        assertEquals(listOf("disabled"), events)
        assertTrue(ADSAPI.wasBeenDisabled)
    }

    @Test
    fun theTimerTicksEverySecondOnTheMainThreadUntilPaused() {
        newProcess()
        listen()
        ADSAPI.resumeTimer()
        // A second resume must not add a second source of ticks, since one pause has to stop all
        // of them.
        ADSAPI.resumeTimer()
        waitFor("two ticks") { events.takeIf { it.size >= 2 } }
        ADSAPI.pauseTimer()
        // Draining the looper runs ticks already posted, so the count taken next is final; a 1.5
        // second wait with no new tick shows the pause holds.
        com.p.inemu.tiktoksaver.Start.runLooper()
        val ticks = events.size
        Thread.sleep(1_500)
        com.p.inemu.tiktoksaver.Start.runLooper()
        assertEquals(ticks, events.size)
        assertTrue(events.all { it == "second" })
    }
}
