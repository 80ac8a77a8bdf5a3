package com.p.inemu.adsapi

import android.app.Activity
import com.p.inemu.tiktoksaver.newProcess
import com.p.inemu.tiktoksaver.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

val app get() = RuntimeEnvironment.getApplication()

fun plainActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

/** As App does: ADSAPI set up (test ad units when [test]), initialized, then allowed; [beforeInit] creates the ads that wait for it. */
fun allowAds(test: Boolean = true, beforeInit: () -> Unit = {}) {
    newProcess()
    ADSAPI.isTest = test
    beforeInit()
    ADSAPI.tryToInit(app)
    waitFor("the ads initialized") { ADSAPI.isInitialized.takeIf { it } }
    ADSAPI.allow(app)
}
