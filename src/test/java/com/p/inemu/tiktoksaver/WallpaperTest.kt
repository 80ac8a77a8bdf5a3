/*
 * Checks the video wallpaper from two sides. Set as wallpaper in a downloaded item's menu first
 * asks for READ_EXTERNAL_STORAGE through RequestPermission. After the grant, the video is copied
 * to filesDir/wallpaper.mp4. Then either the live wallpaper preview opens, or, when this wallpaper
 * is already set, a reload broadcast goes out. The third test drives VideoEngine directly on a
 * fake surface holder and ShadowMediaPlayer. It also checks that ActivityWallpaperSettings mutes
 * and unmutes the engine through the muteWallpaper file.
 */
package com.p.inemu.tiktoksaver

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.p.inemu.storageapi.RequestPermission
import com.p.inemu.tiktoksaver.ui.activities.ActivityWallpaperSettings
import com.p.inemu.tiktoksaver.ui.views.VideoItemView
import com.p.inemu.tiktoksaver.wallpaper.VideoWallpaper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class WallpaperTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The component of VideoWallpaper, compared with the preview intent's extra and set as the
     * current wallpaper in the second test.
     */
    private val component = ComponentName(app, VideoWallpaper::class.java)

    /** The downloaded item's menu: Set as wallpaper, with READ_EXTERNAL_STORAGE granted through RequestPermission as the system would. */
    private fun setAsWallpaperFromTheMenu() {
        val main = launchWithCard()
        main.pageMain!!.buttonDownload!!.performClick()
        // The nullable cast turns a missing first child into null, so waitFor keeps polling until
        // the downloaded row exists.
        val item = waitFor("the listed download") {
            main.pageDownloads?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0) as VideoItemView?
        }
        forgetStartedActivities()
        item.buttonMenu!!.performClick()
        Start.runLooper()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonWallpaper).performClick()
        // The menu action first starts RequestPermission; no copy may exist before the grant.
        val request = startedActivity()!!
        assertEquals(RequestPermission::class.java.name, request.component!!.className)
        assertFalse(File(app.filesDir, "wallpaper.mp4").exists())
        // The activity is built from the request intent. The test then grants the permission and
        // reports the result back with the request code it was asked with.
        val activity = Robolectric.buildActivity(RequestPermission::class.java, request).setup().get()
        val asked = shadowOf(activity).lastRequestedPermission
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once the permission is granted, the whole video must have been copied.
        assertArrayEquals(VIDEO_BYTES, File(app.filesDir, "wallpaper.mp4").readBytes())
    }

    @Test
    fun setAsWallpaperCopiesTheVideoAndOpensTheLiveWallpaperPreview() {
        setAsWallpaperFromTheMenu()
        // The next intent started after RequestPermission must be the live wallpaper preview.
        val preview = startedActivity()!!
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.action)
        assertEquals(component, preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT))
    }

    @Test
    fun whenAlreadyTheWallpaperItTellsTheEngineToReload() {
        // As the system's live wallpaper picker would, once the user chose this wallpaper.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT")
        // With this component already current, the flow skips the preview and asks the running
        // engine to reload.
        WallpaperManager.getInstance(app).setWallpaperComponent(component)
        setAsWallpaperFromTheMenu()
        assertEquals("Wallpaper updated", ShadowToast.getTextOfLatestToast())
        // The last broadcast must be the update action with EXTRA_FILE set to true.
        val reload = shadowOf(app).broadcastIntents.last()
        assertEquals(VideoWallpaper.ACTION_UPDATE_WALLPAPER_DATA, reload.action)
        assertTrue(reload.getBooleanExtra(VideoWallpaper.EXTRA_FILE, false))
    }

    @Test
    fun theEngineLoopsTheVideoFollowsVisibilityAndTheSettingsScreensMute() {
        val video = File(app.filesDir, "wallpaper.mp4").apply { writeBytes(VIDEO_BYTES) }
        // Registers media info for the file's data source, so the shadow player can open it when
        // the engine starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val service = Robolectric.setupService(VideoWallpaper::class.java)
        val engine = service.onCreateEngine() as VideoWallpaper.VideoEngine
        val holder = ShadowSurfaceView.FakeSurfaceHolder()
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        // The shadow exposes the volume the engine set, which MediaPlayer itself does not report.
        val player: ShadowMediaPlayer = Shadow.extract<ShadowMediaPlayer>(engine.mediaPlayer as MediaPlayer)
        assertTrue(engine.mediaPlayer!!.isPlaying)
        assertTrue(engine.mediaPlayer!!.isLooping)
        // Not muted at start: volume 1.
        assertEquals(1f, player.leftVolume)
        // Hiding the wallpaper pauses playback, and showing it again resumes playback.
        engine.onVisibilityChanged(false)
        assertFalse(engine.mediaPlayer!!.isPlaying)
        engine.onVisibilityChanged(true)
        assertTrue(engine.mediaPlayer!!.isPlaying)

        // newProcess resets the app's static state before the settings screens start; the engine
        // created above stays alive.
        newProcess()
        val settings = Robolectric.buildActivity(ActivityWallpaperSettings::class.java).setup().get()
        // Two screens are open at once and each presses Mute. The outcome must be muted, not
        // toggled back by the second press.
        val openedBefore = Robolectric.buildActivity(ActivityWallpaperSettings::class.java).setup().get()
        settings.findViewById<View>(R.id.buttonMute).performClick()
        openedBefore.findViewById<View>(R.id.buttonMute).performClick()
        Start.runLooper()
        assertTrue(File(app.filesDir, "muteWallpaper").exists())
        assertTrue(engine.isMute)
        assertEquals(0f, player.leftVolume)
        // Unchecking the switch deletes the file and brings the engine back to volume 1, without a
        // restart.
        settings.switchMute!!.isChecked = false
        Start.runLooper()
        assertFalse(File(app.filesDir, "muteWallpaper").exists())
        assertEquals(1f, player.leftVolume)

        // Tears down in the reverse order of creation.
        engine.onSurfaceDestroyed(holder)
        engine.onDestroy()
        service.onDestroy()
    }
}
