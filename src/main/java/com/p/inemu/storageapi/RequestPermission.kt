/*
 * Runs a callback once a single runtime permission is held, asking the user through a helper
 * activity when it is not. withPermission stores the permission, request code and callback in
 * companion fields, then runs the callback at once or starts this activity. onCreate issues the
 * system request from those fields, and onRequestPermissionsResult runs the callback on a matching
 * grant, clears the fields and finishes. The state is static, so only one request is pending: a
 * second call before the result arrives overwrites the first.
 */
package com.p.inemu.storageapi

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

internal class RequestPermission : AppCompatActivity() {

    companion object {
        /**
         * Pending request shared between withPermission and the activity; null when nothing is
         * pending.
         */
        private var onPermissionRequestedId: String? = null
        private var onPermissionRequestedRequestCode: Int? = null
        private var onPermissionRequestedAction: (() -> Unit)? = null

        /**
         * Outside the minApi..maxApi range (-1 disables a bound) it returns defaultResult without
         * asking the system; e.g. minApi = 23 on API 21 yields defaultResult.
         */
        fun checkPermission(
            context: Context,
            permission: String,
            minApi: Int = -1,
            maxApi: Int = -1,
            defaultResult: Boolean = true
        ): Boolean {
            if (minApi != -1 && Build.VERSION.SDK_INT < minApi)
                return defaultResult
            else if (maxApi != -1 && Build.VERSION.SDK_INT > maxApi)
                return defaultResult

            return (ContextCompat.checkSelfPermission(context, permission) ==
                    PackageManager.PERMISSION_GRANTED)
        }

        /**
         * Same API gate as checkPermission, but outside the range the callback runs only if
         * defaultResult is true and nothing is stored.
         */
        fun withPermission(
            context: Context,
            permission: String,
            requestCode: Int = 0,
            minApi: Int = -1,
            maxApi: Int = -1,
            defaultResult: Boolean = true,
            onRequestedAction: (() -> Unit)
        ) {
            if (minApi != -1 && Build.VERSION.SDK_INT < minApi) {
                if (defaultResult)
                    onRequestedAction.invoke()

                return
            }
            else if (maxApi != -1 && Build.VERSION.SDK_INT > maxApi) {
                if (defaultResult)
                    onRequestedAction.invoke()

                return
            }


            // Stored before the grant check so the activity started below can read them.
            onPermissionRequestedId = permission
            onPermissionRequestedRequestCode = requestCode
            onPermissionRequestedAction = onRequestedAction

            if (
                ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Already granted: the callback runs synchronously on the caller's thread, and the
                // reset leaves nothing pending.
                Log.e("RequestPermission", "PERMISSION_GRANTED")
                onPermissionRequestedAction?.invoke()
                onPermissionRequestedAction = null
                onPermissionRequestedId = null
                onPermissionRequestedRequestCode = null
            }
            else {
                Log.e("RequestPermission", "RequestPermission")
                // The answer arrives later in the new activity instance, not in this call.
                context.startActivity(
                    Intent(context, RequestPermission::class.java)
                )
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.e("RequestPermission", "onCreate")
        super.onCreate(savedInstanceState)

        // With no stored request, as after the state was cleared or the process restarted, there
        // is nothing to ask and the activity closes at once.
        if (onPermissionRequestedId != null && onPermissionRequestedRequestCode != null)
            ActivityCompat.requestPermissions(
                this,
                arrayOf(onPermissionRequestedId!!),
                onPermissionRequestedRequestCode!!
            )
        else {
            Log.e("RequestPermission", "finish")
            finish()
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An interrupted request delivers empty arrays
        if (
            onPermissionRequestedRequestCode != null &&
            onPermissionRequestedId != null &&
            onPermissionRequestedRequestCode == requestCode &&
            permissions.firstOrNull() == onPermissionRequestedId &&
            grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        ) {
            // Runs only when the result matches the stored request code and permission and grants it.
            onPermissionRequestedAction?.invoke()
            onPermissionRequestedAction = null
            onPermissionRequestedId = null
            onPermissionRequestedRequestCode = null
        }
        // Finishes on every outcome; after a denial or mismatch the stored request stays until the
        // next withPermission call replaces it.
        Log.e("RequestPermission", "finish2")
        finish()
        // TODO: DENIED
    }
}
