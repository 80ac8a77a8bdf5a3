/*
 * Checks the header buttons, the side menu and the guide screen. Each button is judged by the
 * intent it starts, the page it selects or the toast it shows. forgetStartedActivities clears
 * older intents, so startedActivity returns the one under test. The drawer's open and closed
 * states are polled with computeScroll until they settle.
 */
package com.p.inemu.tiktoksaver

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.core.view.GravityCompat
import com.p.inemu.tiktoksaver.ui.activities.ActivityGuide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Robolectric renders no frames: the drawer's slide advances as the test calls computeScroll, as a frame would. */
@RunWith(RobolectricTestRunner::class)
class MenuAndGuideTest {

    /**
     * A press followed by runLooper, so work queued by the press runs before the next assertion.
     */
    private fun View.click() {
        performClick()
        Start.runLooper()
    }

    @Test
    fun headerAndSideMenuButtons() {
        val main = launchApp()
        forgetStartedActivities()
        main.findViewById<View>(R.id.buttonSideMenu).click()
        // Each poll calls computeScroll to advance the drawer until it reports open.
        waitFor("the open drawer") { main.drawerLayout!!.takeIf { it.computeScroll(); it.isDrawerOpen(GravityCompat.START) } }
        main.findViewById<View>(R.id.buttonTikTok).click()
        assertEquals("https://m.tiktok.com", startedActivity()!!.data.toString())
        main.findViewById<View>(R.id.buttonGuide).click()
        assertEquals(ActivityGuide::class.java.name, startedActivity()!!.component!!.className)

        val menu = main.sideMenu!!
        menu.buttonGuide.click()
        assertEquals(ActivityGuide::class.java.name, startedActivity()!!.component!!.className)
        menu.buttonDownloads.click()
        assertEquals(1, main.viewPager!!.currentItem)
        menu.buttonPrivacyPolicy.click()
        assertEquals("https://privacy-policy.example/", startedActivity()!!.data.toString())
        // After the side menu actions the drawer must end up closed.
        waitFor("the closed drawer") { main.drawerLayout!!.takeIf { it.computeScroll(); !it.isDrawerOpen(GravityCompat.START) } }
    }

    @Test
    fun rateEndsInTheStorePageWhenTheReviewFlowReportsFalse() {
        val main = launchApp()
        forgetStartedActivities()
        main.sideMenu!!.buttonRate.click()
        // The store intent starts only once the review flow has answered, so the test waits for
        // it; App.isReview must then be false.
        val store = waitFor("the store page") { startedActivity() }
        assertEquals("market://details?id=com.p.inemu.tiktoksaver", store.data.toString())
        assertEquals(false, App.isReview)
    }

    @Test
    fun guideBackFinishesAndTikTokOpensTheAppElseTheSiteElseToasts() {
        // Only newProcess runs, with no launch, so the guide is built on its own.
        newProcess()
        val guide = Robolectric.buildActivity(ActivityGuide::class.java).setup().get()
        forgetStartedActivities()
        guide.findViewById<View>(R.id.buttonTikTok).click()
        // With no TikTok app registered, the button opens the site.
        assertEquals("https://m.tiktok.com", startedActivity()!!.data.toString())

        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val tiktok = ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Main")
        // Registering a launcher activity for the TikTok package makes the button start that
        // activity instead. Removing it afterwards brings back the no-app case.
        pm.addActivityIfNotPresent(tiktok)
        pm.addIntentFilterForActivity(tiktok, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        guide.findViewById<View>(R.id.buttonTikTok).click()
        assertEquals(tiktok, startedActivity()!!.component)
        pm.removeActivity(tiktok)

        // checkActivities(true) makes starting an intent with no matching activity throw
        // ActivityNotFoundException, so the site intent fails too and the button falls back to the
        // toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        guide.findViewById<View>(R.id.buttonTikTok).click()
        assertEquals("No suitable application found", ShadowToast.getTextOfLatestToast())

        guide.findViewById<View>(R.id.buttonBack).click()
        // Back must finish the guide.
        assertTrue(guide.isFinishing)
    }
}
