/*
 * Checks RequestPermission.withPermission. A granted permission, or an API outside minApi..maxApi,
 * is decided at once without starting an activity. Otherwise a RequestPermission activity asks,
 * runs the action only on a grant with the same request code, and then finishes.
 */
package com.p.inemu.storageapi

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.p.inemu.tiktoksaver.startedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestPermissionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val permission = Manifest.permission.READ_EXTERNAL_STORAGE

    @Test
    fun grantedOrOutsideItsApiRangeTheActionRunsAtOnce() {
        var runs = 0
        RequestPermission.withPermission(activity, permission, maxApi = 28) { runs++ }
        // Outside its API range the action runs only if defaultResult is true, so false here skips
        // it and runs stays 1.
        RequestPermission.withPermission(activity, permission, minApi = 40, defaultResult = false) { runs += 10 }
        assertEquals(1, runs)
        // Out of range, checkPermission reports true when no defaultResult is given.
        assertTrue(RequestPermission.checkPermission(app, permission, maxApi = 28))
        shadowOf(app).grantPermissions(permission)
        RequestPermission.withPermission(activity, permission) { runs++ }
        assertEquals(2, runs)
        assertNull(startedActivity())
    }

    @Test
    fun otherwiseRequestPermissionRunsItOnlyOnTheMatchingGrant() {
        var runs = 0
        RequestPermission.withPermission(activity, permission, requestCode = 7) { runs++ }
        assertEquals(0, runs)
        // The request activity is built from the intent that withPermission started.
        val request = Robolectric.buildActivity(RequestPermission::class.java, startedActivity()!!).setup().get()
        val asked = shadowOf(request).lastRequestedPermission
        assertEquals(7, asked.requestCode)
        val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
        // A different request code and a denial are both ignored.
        request.onRequestPermissionsResult(8, asked.requestedPermissions, granted)
        request.onRequestPermissionsResult(7, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals(0, runs)
        request.onRequestPermissionsResult(7, asked.requestedPermissions, granted)
        assertEquals(1, runs)
        assertTrue(request.isFinishing)
        // After the first grant the action is dropped, so a repeated result runs nothing.
        request.onRequestPermissionsResult(7, asked.requestedPermissions, granted)
        assertEquals(1, runs)
    }
}
