/*
 * Checks the first screen and that every screen can be built. The app starts on the main activity
 * with three pager pages, and the tabs switch the page, the title and the tab highlight together.
 * Each dialog, each page and each other activity must build and show without throwing. runLooper
 * follows each click or show so state is settled before it is read.
 */
package com.p.inemu.tiktoksaver

import android.view.View
import com.p.inemu.tiktoksaver.Start.Companion.runLooper
import com.p.inemu.tiktoksaver.ui.activities.ActivityGuide
import com.p.inemu.tiktoksaver.ui.activities.ActivityWallpaperSettings
import com.p.inemu.tiktoksaver.ui.dialogs.AppDialogText
import com.p.inemu.tiktoksaver.ui.dialogs.AppDialogVideoMenu
import com.p.inemu.tiktoksaver.ui.dialogs.DialogExit
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageDownloads
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageHot
import com.p.inemu.tiktoksaver.ui.fragments.FragmentPageMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchOpensMainWithThreePagesWhoseTitleAndTabsFollow() {
        val main = launchApp()
        assertEquals(3, main.viewPager!!.adapter!!.itemCount)
        assertEquals("TikTok Saver", main.textTitle!!.text)
        // The order Downloads, Hot, Home makes every click change the page: 0 to 1, 1 to 2, then 2
        // to 0.
        for ((tab, page, title) in listOf(Triple(R.id.buttonTabDownload, 1, "Downloads"),
                Triple(R.id.buttonTabHot, 2, "Hot"), Triple(R.id.buttonTabHome, 0, "TikTok Saver"))) {
            main.findViewById<View>(tab).performClick()
            runLooper()
            assertEquals(page, main.viewPager!!.currentItem)
            assertEquals(title, main.textTitle!!.text)
            // The selected tab's content has alpha 1 and the others 0.3; for page 1 that is [0.3,
            // 1, 0.3].
            assertEquals(listOf(0, 1, 2).map { if (it == page) 1f else 0.3f }, main.buttonTabsContents.map { it.alpha })
        }
    }

    @Test
    fun everyScreenDialogAndPageInflates() {
        val main = launchApp()
        // Visiting pages 1 and 2 lets all three fragments have views for the check below.
        for (page in 1..2) {
            main.viewPager!!.setCurrentItem(page, false)
            runLooper()
        }
        assertTrue(main.pageMain!!.view != null && main.pageDownloads!!.view != null && main.pageHot!!.view != null)
        // AppDialogText is given a title before it is shown.
        for (dialog in listOf(DialogExit(main), AppDialogVideoMenu(main), AppDialogText(main).apply { setTitle("t") })) {
            dialog.show()
            runLooper()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            dialog.dismiss()
            runLooper()
        }
        // Only setup is exercised: building each activity must not throw.
        Robolectric.buildActivity(ActivityGuide::class.java).setup()
        Robolectric.buildActivity(ActivityWallpaperSettings::class.java).setup()
    }
}
