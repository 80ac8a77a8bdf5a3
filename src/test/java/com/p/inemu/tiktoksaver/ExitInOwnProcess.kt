package com.p.inemu.tiktoksaver

import android.view.View
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Run by ExitTest in a JVM of its own: pressing Exit must end that JVM with status 0 before the fail below. */
@RunWith(RobolectricTestRunner::class)
class ExitInOwnProcess {
    companion object {
        const val PRESSING_EXIT = "pressing Exit"
    }

    @Test
    fun exit() {
        val main = launchApp()
        main.onBackPressed()
        Start.runLooper()
        println(PRESSING_EXIT)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonExit).performClick()
        fail("the process is still running")
    }
}
