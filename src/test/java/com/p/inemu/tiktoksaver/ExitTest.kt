/*
 * Covers Back on the main screen and the exit dialog. Back first closes an open drawer. Pressed
 * again, it opens the exit dialog with the native ad, and Cancel dismisses the dialog and clears
 * dialogExit. Exit ends the process, so the second test starts a separate JVM that runs
 * ExitInOwnProcess and judges it by its output and exit status.
 */
package com.p.inemu.tiktoksaver

import android.view.View
import androidx.core.view.GravityCompat
import com.p.inemu.adsapi.NativeAdLayout
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ExitTest {

    @Test
    fun backClosesTheDrawerElseOpensTheExitDialogWithTheNativeAdAndCancelDismissesIt() {
        val main = launchApp()
        // Waits until nativeAdExit is non-null, so the dialog has an ad to show.
        waitFor("the exit native ad") { main.nativeAdExit }
        main.drawerLayout!!.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // Each poll calls computeScroll to advance the drawer's slide until it reports closed.
        waitFor("the closed drawer") { main.drawerLayout!!.takeIf { it.computeScroll(); !it.isDrawerOpen(GravityCompat.START) } }
        assertEquals(null, main.dialogExit)

        main.onBackPressed()
        Start.runLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val ad = dialog.findViewById<NativeAdLayout>(R.id.nativeAdViewHandler)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals("Ad headline", ad.title!!.text.toString())
        dialog.findViewById<View>(R.id.buttonCancel).performClick()
        Start.runLooper()
        assertFalse(dialog.isShowing)
        assertEquals(null, main.dialogExit)
    }

    /** Exit ends the process, so ExitInOwnProcess runs it in a JVM of its own, with this test's class path. */
    @Test
    fun exitEndsTheProcessWithStatusZero() {
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The child gets the same class path and robolectric.usePreinstrumentedJars=false. Its
        // error stream is merged into its output so the assertion messages below carry everything
        // it printed.
        val process = ProcessBuilder(java, "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
            "org.junit.runner.JUnitCore", ExitInOwnProcess::class.java.name).redirectErrorStream(true).start()
        // readText blocks until the child closes its output, so waitFor is reached only near the
        // child's end.
        val output = process.inputStream.bufferedReader().readText()
        assertTrue(process.waitFor(5, TimeUnit.MINUTES))
        // The marker printed just before the click shows that the child got as far as pressing
        // Exit, so a status of 0 comes from Exit and not from an earlier stop.
        assertTrue(output, output.contains(ExitInOwnProcess.PRESSING_EXIT))
        assertEquals(output, 0, process.exitValue())
    }
}
