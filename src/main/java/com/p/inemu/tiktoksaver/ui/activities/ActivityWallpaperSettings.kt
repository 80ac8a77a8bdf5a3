/*
 * Settings screen for a single setting, wallpaper mute, which is kept as the existence of a
 * muteWallpaper file in the app's files directory. The switch is set from that file before its
 * listener is attached. Each later toggle creates or deletes the file and then calls
 * VideoWallpaper.updateMute so the wallpaper picks up the change.
 */
package com.p.inemu.tiktoksaver.ui.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import com.p.inemu.tiktoksaver.wallpaper.VideoWallpaper
import com.p.inemu.ui.SystemUi
import java.io.File

class ActivityWallpaperSettings: AppCompatActivity() {

    var buttonBack: View? = null
    var buttonMute: View? = null
    var switchMute: SwitchCompat? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.tryToInit(this)

        setContentView(R.layout.activity_wallpaper_settings)
        SystemUi.hide(window)

        buttonBack = findViewById(R.id.buttonBack)
        buttonBack?.setOnClickListener { finish() }

        // Mute state is the presence of the muteWallpaper file.
        val isMuted = File(filesDir, "muteWallpaper").exists()

        buttonMute = findViewById(R.id.buttonMute)
        // Clicking the row flips the switch, which runs the switch's listener below; switchMute is
        // read at click time, after it has been assigned.
        buttonMute?.setOnClickListener { switchMute?.apply { isChecked = !isChecked } }

        switchMute = findViewById(R.id.switchMute)
        // This runs before the listener exists, so restoring the saved state writes no file and
        // triggers no update.
        if (isMuted) switchMute?.apply { isChecked = true }

        switchMute?.setOnCheckedChangeListener { _, isChecked ->
            val muteWallpaper = File(filesDir, "muteWallpaper")
            if (isChecked && !muteWallpaper.exists()) {
                muteWallpaper.createNewFile()
            } else if (!isChecked && muteWallpaper.exists()) {
                muteWallpaper.delete()
            }

            VideoWallpaper.updateMute(this)
        }
    }

    override fun onResume() {
        super.onResume()

        TikTokCopiedLinkPush.cancel(this)
    }
}
