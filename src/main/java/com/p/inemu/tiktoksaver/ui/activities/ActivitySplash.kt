/*
 * Launch screen: it initialises the app, cancels the copied-link notification and, for a share
 * intent whose text is a valid TikTok video URL, hands that URL to ActivityMain through its
 * companion fields. It then animates the icon and calls next(), which opens ActivityMain and
 * finishes this screen, either at once or from the splash ad's done callback.
 */
package com.p.inemu.tiktoksaver.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.p.inemu.adsapi.ADSAPI
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import com.p.inemu.ui.SystemUi

class ActivitySplash : AppCompatActivity() {

    private lateinit var appIcon: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.tryToInit(this)

        TikTokCopiedLinkPush.cancel(this)

        setContentView(R.layout.activity_splash)
        SystemUi.hide(window)

        // A null action compares false here, and ignoreCase accepts the action in any letter case.
        if (intent.action.equals(Intent.ACTION_SEND, true)) {
            if (intent.hasExtra(Intent.EXTRA_TEXT)) {
                // Read as a CharSequence, since the sharing app may send styled text.
                val url = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)?.toString() ?: ""
                if (InemuTikTokApi.isValidTikTokVideoUrl(url)) {
                    ActivityMain.isUrlFromSend = true
                    ActivityMain.urlFromSend = url
                }
            }
        }

        appIcon = findViewById(R.id.appIcon)

        appIcon.scaleX = 0.8F
        appIcon.scaleY = 0.8F
        appIcon.alpha = 0F

        // The icon grows from 0.8 to full size and fades in over 3000 * 10 / 6 = 5000 ms.
        appIcon.animate()
            .scaleX(1F).scaleY(1F).alpha(1F)
            .setDuration(3000 * 10 / 6)
            .start()

        // With no splash object, or one that is already done, the screen moves on at once;
        // otherwise moving on waits for the object's done callback.
        val simpleSplash = ADSAPI.simpleSplash
        if (simpleSplash == null) {
            next()
        } else {
            if (simpleSplash.isDone) {
                next()
            } else {
                ADSAPI.simpleSplash?.onDoneAction = { next() }
            }
        }
    }

    fun next() {
        startActivity(Intent(this, ActivityMain::class.java))
        finish()
    }

    override fun onResume() {
        super.onResume()

        TikTokCopiedLinkPush.cancel(this)
    }
}
