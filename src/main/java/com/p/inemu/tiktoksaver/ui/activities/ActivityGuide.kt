/*
 * A guide screen whose back button closes it and whose other button opens TikTok through the API
 * utilities.
 */
package com.p.inemu.tiktoksaver.ui.activities

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.p.inemu.tiktokapi.InemuTikTokApiUtils
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import com.p.inemu.ui.SystemUi

class ActivityGuide : AppCompatActivity() {

    var buttonBack: View? = null
    var buttonTikTok: View? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        App.tryToInit(this);
        setContentView(R.layout.activity_guide)

        SystemUi.hide(window)

        this.buttonBack = this.findViewById(R.id.buttonBack)
        this.buttonBack?.setOnClickListener { finish() }


        this.buttonTikTok = this.findViewById(R.id.buttonTikTok)
        this.buttonTikTok?.setOnClickListener { InemuTikTokApiUtils.openTikTok(this) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, so a pending link-copied notification is cleared
        // whenever the user is on this screen.
        TikTokCopiedLinkPush.cancel(this)
    }
}
