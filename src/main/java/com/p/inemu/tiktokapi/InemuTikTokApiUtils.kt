/*
 * Groups stateless helpers that act on a video's id and its stored files. They copy or share a
 * link built from the id, open an installed app or browser for a video or author, and download,
 * delete or play a saved video. The opening helpers try candidate targets in a fixed order and
 * stop at the first success. If nothing can handle the request, they show a short toast instead.
 * Download and delete go through InemuTikTokApiStorage for files and DownloadsHistory for the
 * record list, so the gallery, local copies and history are updated in the same call.
 */
package com.p.inemu.tiktokapi

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.core.app.ShareCompat
import com.p.inemu.storageapi.RequestPermission
import com.p.inemu.storageapi.StorageAPI
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import java.io.File

/**
 * Holds no fields, so every helper depends only on its arguments and the context it is given.
 */
object InemuTikTokApiUtils {

    fun videoCopyURL(context: Context,
                    videoJsonData: InemuTikTokApi.VideoJsonData) {
        var clipboard: ClipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is the fixed video prefix followed by the id, so id 123 gives the prefix
        // ending in /v/123. The first argument is only the clip's label.
        var clip: ClipData = ClipData.newPlainText(
            "tiktok link",
            "https://m.tiktok.com/v/" + videoJsonData.id
        )
        clipboard.setPrimaryClip(clip)
    }

    fun videoShareURL(context: Context,
                    videoJsonData: InemuTikTokApi.VideoJsonData) {
        // Uses the same link form as videoCopyURL, so the two helpers must change together if that
        // form changes.
        ShareCompat.IntentBuilder(context)
                .setType("text/plain")
                .setChooserTitle("Send link")
                .setText("https://m.tiktok.com/v/" + videoJsonData.id)
                .startChooser()
    }

    fun openTikTok(context: Context) {
        // Tries four package names in order and keeps the first launch intent returned.
        // getLaunchIntentForPackage returns null for a package that is not installed, and that
        // null moves the chain on to the next name.
        var intent =
                context.packageManager.getLaunchIntentForPackage("com.zhiliaoapp.musically")
        if (intent == null) intent =
                context.packageManager.getLaunchIntentForPackage("com.zhiliaoapp.musically.go")
        if (intent == null) intent =
                context.packageManager.getLaunchIntentForPackage("com.ss.android.ugc.trill")
        if (intent == null) intent =
                context.packageManager.getLaunchIntentForPackage("com.ss.android.ugc.trill.go")
        // If no package was found, it falls back to viewing the web site. startActivity throws
        // when no activity handles the view intent, and the catch turns that into a toast.
        if (intent != null) context.startActivity(intent) else {
            val uri: Uri = Uri.parse("https://m.tiktok.com")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(
                        context, context.resources.getString(R.string.suitable_application_not_found),
                        Toast.LENGTH_SHORT
                    )
                    .show()
            }
        }
    }

    /**
     * Open TikTok video in native application
     *
     * @param context context
     * @param videoId video id
     */
    fun openTikTokVideo(context: Context, videoId: String) {
        // Each attempt below builds a fresh intent from this uri, so the package pinned by a
        // failed attempt does not carry into the next one.
        val uri: Uri = Uri.parse("https://m.tiktok.com/v/" + videoId)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        // Pinning the package makes startActivity throw when that app is missing. That is why
        // every attempt is wrapped in try, and the return after a success ends the chain.
        intent.setPackage("com.zhiliaoapp.musically")
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        intent.setPackage("com.zhiliaoapp.musically.go")
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        intent.setPackage("com.ss.android.ugc.trill")
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        intent.setPackage("com.ss.android.ugc.trill.go")
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        // The last attempt sets no package, so any handler for the uri may open it. The toast
        // appears only if this attempt also throws.
        intent = Intent(Intent.ACTION_VIEW, uri)
        intent.flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(
                    context, context.resources.getString(R.string.suitable_application_not_found),
                    Toast.LENGTH_SHORT
                )
                .show()
        }
    }

    /**
     * Open TikTok account in native application.
     *
     * @param context  context
     * @param authorId author id
     */
    fun openTikTokAuthor(context: Activity, authorId: String) {
        // First tries a custom-scheme profile uri, which resolves only if an installed app handles
        // that scheme. On failure it tries the web profile page for the same id.
        var uri: Uri = Uri.parse("snssdk1233://user/profile/" + authorId)
        var intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        uri = Uri.parse("https://www.tiktok.com/@" + authorId)
        intent = Intent(Intent.ACTION_VIEW, uri)
        try {
            context.startActivity(intent)
            return
        } catch (e: Exception) {
        }
        // Reached only when both the scheme uri and the web uri threw on startActivity.
        Toast.makeText(
                context, context.resources.getString(R.string.suitable_application_not_found),
                Toast.LENGTH_SHORT
            )
            .show()
    }

    /*
	 * #################################################
	 * #################################################
	 * 						DOWNLOAD
	 * #################################################
	 * #################################################
	 */
    fun videoDownload(
            context: Context,
            videoJsonData: InemuTikTokApi.VideoJsonData,
            authorJsonData: InemuTikTokApi.AuthorJsonData,
            onBeginAction: () -> Unit,
            onProgressAction: (progress: Float) -> Unit,
            onCompleteAction: (isSaved: Boolean) -> Unit
    ) {
        // The storage permission is requested only up to API level P through maxApi. All the work
        // runs inside the callback passed to withPermission, so onBeginAction fires from there.
        RequestPermission.withPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, maxApi = Build.VERSION_CODES.P) {
            onBeginAction()
            InemuTikTokApiStorage.getVideo(context, videoJsonData,
                onProgressAction,
                onCompleteAction = { video, directLink ->
                    if (video != null && video.exists()) {
                        // directLink is handled as the video already being present. The caller
                        // gets false because nothing new was saved, and a history entry is added
                        // only if DownloadsHistory reports the id as absent.
                        if (directLink) {
                            onCompleteAction(false)
                            DownloadsHistory.isVideoExists(videoJsonData.id) {
                                if (!it) InemuTikTokApiStorage.addVideoToHistory(context, videoJsonData, authorJsonData)
                            }
                            Toast.makeText(
                                context, context.resources.getString(R.string.video_already_in_gallery),
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            // A fresh download is reported as saved, copied to the gallery and
                            // recorded in history, in that order. The downloaded file is deleted
                            // last.
                            onCompleteAction(true)
                            InemuTikTokApiStorage.videoSaveToGallery(context, videoJsonData)
                            InemuTikTokApiStorage.addVideoToHistory(context, videoJsonData, authorJsonData)
                            video.delete()
                        }
                    } else {
                        // A null file or a file that does not exist counts as a failed download.
                        // It reports false and shows the error toast.
                        onCompleteAction(false)
                        Toast.makeText(
                            context, context.resources.getString(R.string.video_downloading_error),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }
            )
        }
    }

    /**
     * Removes the cached file, the gallery entry and the cached cover, each only if it exists,
     * then deletes the history entry. The toast comes from the history callback.
     */
    fun videoDelete(
            context: Context,
            videoJsonData: InemuTikTokApi.VideoJsonData
    ) {
        // delete from cache
        var video: File? = InemuTikTokApiStorage.getVideoFromCache(context, videoJsonData)
        if (video != null && video.exists()) {
            Log.e("videoDelete", "cache")
            video.delete()
        }
        // delete from gallery
        video = InemuTikTokApiStorage.getVideoFromGallery(context, videoJsonData)
        if (video != null && video.exists()) {
            Log.e("videoDelete", "gallery")
            val videoRaw = video.absolutePath
            // The gallery entry is removed through the MediaStore by matching the DATA column to
            // the file's absolute path, rather than with File.delete.
            val where = MediaStore.Video.Media.DATA + "=?"
            val selectionArgs = arrayOf<String?>(videoRaw)
            val contentResolver = context.contentResolver
            val filesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            contentResolver.delete(filesUri, where, selectionArgs)
        }
        // delete from cache
        val cover: File? = InemuTikTokApiStorage.getVideoCoverFromCache(context, videoJsonData)
        if (cover != null && cover.exists()) {
            cover.delete()
        }
        DownloadsHistory.deleteVideoByVideoId(videoJsonData.id) {
            Toast.makeText(context, context.resources.getString(R.string.video_was_deleted), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns true only when the metadata is non-null and the gallery file exists, after handing
     * that file to StorageAPI. False means nothing was opened.
     */
    fun showVideoInOtherPlayer(context: Context, videoJsonData: InemuTikTokApi.VideoJsonData?): Boolean {
        if (videoJsonData != null) {
            val video: File? = InemuTikTokApiStorage.getVideoFromGallery(context, videoJsonData)
            if (video != null && video.exists()) {
                StorageAPI.showVideoInOtherPlayer(context, video)
                return true
            }
        }
        return false
    }
}
