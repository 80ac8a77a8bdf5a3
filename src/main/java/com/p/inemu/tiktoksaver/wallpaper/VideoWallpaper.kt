/*
 * Shows a video copied into app-private storage as a looping live wallpaper. The companion helpers
 * copy a chosen file to filesDir/wallpaper.mp4 and then either broadcast a reload, if this service
 * is already the active live wallpaper, or open the system preview or chooser. Each VideoEngine
 * registers a receiver for ACTION_UPDATE_WALLPAPER_DATA: the file extra reloads the player and the
 * mute extra rereads the muteWallpaper flag file. The player exists from surface creation to
 * surface destruction and always reads the fixed wallpaper.mp4 path, so setVideo should finish
 * before a file update is broadcast.
 */
package com.p.inemu.tiktoksaver.wallpaper

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.service.wallpaper.WallpaperService
import android.util.Log
import android.view.Surface
import android.view.SurfaceHolder
import android.widget.Toast
import com.p.inemu.tiktoksaver.R
import java.io.File
import java.io.IOException

class VideoWallpaper : WallpaperService() {
    companion object {
        val ACTION_UPDATE_WALLPAPER_DATA = "com.p.inemu.VideoWallpaper.ACTION_UPDATE_WALLPAPER_DATA"
        val EXTRA_MUTE = "mute"
        val EXTRA_FILE = "file"

        /**
         * Deletes and recreates the target so the copy never appends to an older video, then
         * copies in 4 KiB chunks until read returns -1. Both streams are closed by use even if a
         * write throws.
         */
        fun setVideo(context: Context, file: File) {
            val targetFile = File(context.filesDir, "wallpaper.mp4")
            // Opened first, so a source that can't be read leaves the previous wallpaper in place.
            val inputStream = file.inputStream()
            if (targetFile.exists()) {
                targetFile.delete()
            }
            targetFile.createNewFile()
            val outputStream = targetFile.outputStream()
            outputStream.use {
                inputStream.use { input ->
                    val buffer = ByteArray(4 * 1024)
                    var byteCount: Int
                    while (input.read(buffer).also { byteCount = it } != -1) {
                        outputStream.write(buffer, 0, byteCount)
                    }
                }
            }
        }

        /**
         * When the active wallpaper's component equals this service, only a reload broadcast is
         * sent. Otherwise the preview screen for this component is requested. Any exception, such
         * as no activity handling the intent, falls back to the generic chooser.
         */
        fun trySetToWallPaper(context: Context) {
            val intent = Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).apply {
                putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(context, VideoWallpaper::class.java))
            }
            try {
                val wallpaperInfo = WallpaperManager.getInstance(context).wallpaperInfo
                val componentName = ComponentName(context, VideoWallpaper::class.java)
                if (wallpaperInfo != null && wallpaperInfo.component == componentName) {
                    updateFile(context)
                } else {
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                openWallpaperChooser(context)
            }
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. The toast asks the
         * user to pick this wallpaper from the list, since the chooser cannot preselect it.
         */
        fun openWallpaperChooser(context: Context) {
            Toast.makeText(context, context.resources.getString(R.string.tiktok_video_wallpaper_choose), Toast.LENGTH_LONG).show()
            val intent = Intent().apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                action = WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER
            }
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(context, e.stackTraceToString(), Toast.LENGTH_LONG).show()
            }
        }

        /**
         * The extra only signals a change. The engine takes the actual mute state from whether the
         * muteWallpaper file exists, so that file must be created or deleted before this call.
         */
        fun updateMute(context: Context) {
            val intent = Intent(ACTION_UPDATE_WALLPAPER_DATA)
            intent.putExtra(EXTRA_MUTE, true)
            context.sendBroadcast(intent)
        }

        fun updateFile(context: Context) {
            val intent = Intent(ACTION_UPDATE_WALLPAPER_DATA)
            intent.putExtra(EXTRA_FILE, true)
            context.sendBroadcast(intent)
            Toast.makeText(context, context.resources.getString(R.string.wallpaper_updated), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Holds only the most recently created engine, so a second onCreateEngine call, for example a
     * preview alongside the home screen, replaces the reference.
     */
    var engine: VideoEngine? = null

    override fun onCreateEngine(): Engine {
        engine = VideoEngine()
        return engine!!
    }

    /**
     * Unregisters the latest engine's receiver in case the engine's own onDestroy did not run. The
     * catch covers a receiver that is already unregistered.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.e("-----", "onDestroy")
        try {
            engine?.let {
                if (it.broadcastReceiver != null) {
                    unregisterReceiver(it.broadcastReceiver)
                    it.broadcastReceiver = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        engine = null
    }

    inner class VideoEngine : Engine() {
        var mediaPlayer: MediaPlayer? = null
        var surface: Surface? = null
        var isMute = false
        var broadcastReceiver: BroadcastReceiver? = null

        override fun onCreate(surfaceHolder: SurfaceHolder?) {
            super.onCreate(surfaceHolder)
            Log.e("-----", "registerReceiver")
            val intentFilter = IntentFilter(ACTION_UPDATE_WALLPAPER_DATA)

            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver)
            } else {
                // Both flags can arrive in one intent. Mute is applied first, and updateFile
                // applies mute again after the new file is prepared.
                broadcastReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        Log.e("-----", "onReceive")
                        val muteChanged = intent.getBooleanExtra(EXTRA_MUTE, false)
                        val fileChanged = intent.getBooleanExtra(EXTRA_FILE, false)
                        if (muteChanged) {
                            updateMute()
                        }
                        if (fileChanged) {
                            updateFile()
                        }
                    }
                }
                registerReceiver(broadcastReceiver, intentFilter)
            }
        }

        /**
         * A new player is made per surface, so playback can begin only once a surface exists.
         */
        override fun onSurfaceCreated(holder: SurfaceHolder) {
            super.onSurfaceCreated(holder)
            surface = holder.surface
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setSurface(surface)
            updateMediaPlayer()
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (visible) {
                mediaPlayer?.start()
                // Mute is read again on every show because the flag file may have changed while
                // the wallpaper was hidden.
                updateMute()
            } else {
                mediaPlayer?.pause()
            }
        }

        override fun onSurfaceDestroyed(holder: SurfaceHolder?) {
            super.onSurfaceDestroyed(holder)
            surface = null
            // The non-null assertions rely on onSurfaceCreated having created the player for this
            // engine.
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.stop()
            }
            mediaPlayer!!.release()
            mediaPlayer = null
        }

        override fun onDestroy() {
            super.onDestroy()
            Log.e("-----", "unregisterReceiver")
            try {
                if (broadcastReceiver != null) {
                    unregisterReceiver(broadcastReceiver)
                    broadcastReceiver = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Clears the service's reference as well, so the service's onDestroy has nothing left
            // to unregister.
            engine = null
            mediaPlayer?.release()
        }

        /**
         * Presence of the file means muted: volume 0 on both channels, otherwise 1.
         */
        fun updateMute() {
            val file = File(filesDir, "muteWallpaper")
            isMute = file.exists()
            if (isMute) {
                mediaPlayer?.setVolume(0f, 0f)
            } else {
                mediaPlayer?.setVolume(1f, 1f)
            }
        }

        fun updateFile() {
            updateMediaPlayer()
        }

        /**
         * reset returns the player to idle so setDataSource is allowed even while it is playing.
         * prepare is synchronous and blocks this thread until the file is parsed. A missing or
         * unreadable file is only logged and leaves the player unprepared. Only IOException is
         * caught.
         */
        fun updateMediaPlayer() {
            try {
                mediaPlayer?.reset()
                mediaPlayer?.setDataSource(filesDir.toString() + "/wallpaper.mp4")
                mediaPlayer?.isLooping = true
                mediaPlayer?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                mediaPlayer?.prepare()
                mediaPlayer?.start()
                updateMute()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
