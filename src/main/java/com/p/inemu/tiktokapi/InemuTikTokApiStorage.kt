/*
 * Fetches and caches three kinds of media: video cover images, video files and author avatars.
 * Each lookup first checks a fixed path under the app cache directory; videos also check a gallery
 * folder. On a miss, the download is queued in one of three serial queues. Each queue holds
 * lambdas and starts the next one only when the running action calls the matching next function,
 * which the download callbacks do after posting the result to the main thread. Completion
 * callbacks get the file, or null, and a flag that is true when no download was attempted. Errors
 * are shown as a main-thread dialog through showExceptionDialog.
 */
package com.p.inemu.tiktokapi

import android.Manifest
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.p.inemu.downloader.Downloader
import com.p.inemu.storageapi.RequestPermission
import com.p.inemu.storageapi.StorageAPI
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import com.p.inemu.tiktoksaver.ui.dialogs.AppDialogText
import java.io.File
import java.util.LinkedList
import java.util.Queue

object InemuTikTokApiStorage {

    //Covers
    private val coversQueue: Queue<() -> Unit> = LinkedList()
    /**
     * True from the moment coversQueueNext starts an action until it polls an empty queue.
     */
    var isCoversQueue = false

    /**
     * Starts the queue only when it is idle. Example: two calls in a row run the first lambda at
     * once, and the second waits until the first one's callback calls coversQueueNext.
     */
    private fun coversQueueAdd(action: () -> Unit) {
        coversQueue.add(action)
        if (!isCoversQueue) {
            coversQueueNext()
        }
    }

    // Runs the next queued action, or marks the queue idle when it is empty
    internal fun coversQueueNext() {
        // The flag is set before invoking, so an action that enqueues more work while starting
        // does not begin a second chain.
        isCoversQueue = true
        // The elvis branch runs only when poll returns null, because invoke returns Unit, which is
        // non-null.
        coversQueue.poll()?.invoke() ?: let { isCoversQueue = false }
    }

    /**
     * Returns true after a synchronous (file, true) callback on a cache hit. Otherwise it queues a
     * download and returns false, and the callback arrives later on the main thread.
     */
    fun getVideoCover(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData,
        onCompleteAction: (File?, Boolean) -> Unit
    ): Boolean {
        try {
            // The existence check below repeats the check already made inside
            // getVideoCoverFromCache.
            getVideoCoverFromCache(context, videoJsonData)?.let {
                if (it.exists()) {
                    onCompleteAction(it, true)
                    return true
                }
            }

            coversQueueAdd {
                // An exception here shows a dialog and moves the queue on.
                try {
                    // Without a cover URL, the callback gets (null, true), still posted, and the
                    // queue advances.
                    if (videoJsonData.coverUrl != null) {
                        val downloader = Downloader(context, videoJsonData.coverUrl)
                        downloader.onCompleteAction = { result ->
                            result?.let {
                                // Moves the downloaded file into the cover cache on whatever
                                // thread delivered the result, before the callback is posted.
                                val resultFile = setVideoCover(
                                    context,
                                    videoJsonData.id,
                                    result
                                )
                                // The queue advances only after the caller's callback has run on
                                // the main thread.
                                Handler(Looper.getMainLooper()).post {
                                    onCompleteAction(resultFile, false)
                                    coversQueueNext()
                                }
                            } ?: let {
                                Handler(Looper.getMainLooper()).post {
                                    onCompleteAction(null, false)
                                    coversQueueNext()
                                }
                            }
                        }
                        // The queue stays busy until one of the posted blocks calls
                        // coversQueueNext.
                        downloader.begin(Downloader.PRIORITY_URL_ONLY)
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            onCompleteAction(null, true)
                            coversQueueNext()
                        }
                    }
                } catch (e: Exception) {
                    showExceptionDialog(context, e)
                    coversQueueNext()
                }
            }
        } catch (e: Exception) {
            showExceptionDialog(context, e)
        }
        // Reached after queueing or after a caught exception. The real result comes through
        // onCompleteAction.
        return false
    }

    fun getVideoCoverFromCache(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData
    ): File? {
        // Example: id "123" maps to cacheDir/tikTokVideosCovers/123.jpg, the same path
        // setVideoCover writes.
        val file = File(File(context.cacheDir, "tikTokVideosCovers"), "${videoJsonData.id}.jpg")
        return if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * Returns the target path even if renameTo fails, because its boolean result is ignored.
     */
    fun setVideoCover(context: Context, videoId: String, newFile: File): File {
        val folder = File(context.cacheDir, "tikTokVideosCovers").also { it.mkdirs() }
        val file = File(folder, "${videoId}.jpg")
        // Deleting first matters because File.renameTo is platform-dependent and may fail when the
        // target exists.
        if (file.exists()) {
            file.delete()
        }
        newFile.renameTo(file)
        return file
    }

    //Videos
    private val videosQueue: Queue<() -> Unit> = LinkedList()
    /**
     * Same role as isCoversQueue, for video downloads.
     */
    var isVideosQueue = false

    private fun videosQueueAdd(action: () -> Unit) {
        videosQueue.add(action)
        if (!isVideosQueue) {
            videosQueueNext()
        }
    }

    /**
     * Same pattern as coversQueueNext: the flag is set before invoking and reset only when the
     * queue is empty.
     */
    internal fun videosQueueNext() {
        isVideosQueue = true
        videosQueue.poll()?.invoke() ?: let { isVideosQueue = false }
    }

    /**
     * Checks the cache and then the gallery folder. Either hit gives a synchronous (file, true)
     * callback and returns true.
     */
    fun getVideo(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData,
        onProgressAction: (Float) -> Unit,
        onCompleteAction: (File?, Boolean) -> Unit
    ): Boolean {
        try {
            getVideoFromCache(context, videoJsonData)?.let {
                if (it.exists()) {
                    onCompleteAction(it, true)
                    return true
                }
            }
            // A gallery hit returns a file outside the app cache, so setVideo never touches it.
            getVideoFromGallery(context, videoJsonData)?.let {
                if (it.exists()) {
                    onCompleteAction(it, true)
                    return true
                }
            }

            videosQueueAdd {
                // An exception caught here shows a dialog and moves the queue on.
                try {
                    if (videoJsonData.videoUrl != null) {
                        val downloader = Downloader(context, videoJsonData.videoUrl)
                        // Progress is forwarded on the downloader's thread without posting. An
                        // exception from the caller's progress lambda only shows a dialog, and the
                        // download continues.
                        downloader.onProgressAction = { result ->
                            try {
                                onProgressAction(result)
                            } catch (e: Exception) {
                                showExceptionDialog(context, e)
                            }
                        }
                        downloader.onCompleteAction = { result ->
                            try {
                                // Unlike covers and avatars, a non-null result must also exist on
                                // disk to count as success.
                                if (result != null && result.exists()) {
                                    Handler(Looper.getMainLooper()).post {
                                        // Here setVideo runs inside the posted block, so the file
                                        // move happens on the main thread.
                                        onCompleteAction(
                                            setVideo(context, videoJsonData.id, result),
                                            false
                                        )
                                        videosQueueNext()
                                    }
                                } else {
                                    Handler(Looper.getMainLooper()).post {
                                        onCompleteAction(null, false)
                                        videosQueueNext()
                                    }
                                }
                            } catch (e: Exception) {
                                showExceptionDialog(context, e)
                            }
                        }
                        downloader.begin(Downloader.PRIORITY_URL_ONLY)
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            onCompleteAction(null, true)
                            videosQueueNext()
                        }
                    }
                } catch (e: Exception) {
                    showExceptionDialog(context, e)
                    videosQueueNext()
                }
            }
        } catch (e: Exception) {
            showExceptionDialog(context, e)
        }
        return false
    }

    fun getVideoFromCache(context: Context, videoJsonData: InemuTikTokApi.VideoJsonData): File? {
        try {
            // Cached videos live at cacheDir/tikTokVideos/<id>.mp4, the path setVideo writes.
            val file = File(File(context.cacheDir, "tikTokVideos"), "${videoJsonData.id}.mp4")
            return if (file.exists()) {
                file
            } else {
                null
            }
        } catch (e: Exception) {
            showExceptionDialog(context, e)
        }
        return null
    }

    fun getVideoFromGallery(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData
    ): File? {
        // The name "tiktok<id>.mp4" matches what videoSaveToGallery builds: "tiktok" plus the
        // cached name "<id>.mp4".
        val file = File(
            Environment.getExternalStorageDirectory().absolutePath + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "TikTok Saver",
            "tiktok${videoJsonData.id}.mp4"
        )
        return if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * Same delete-then-rename as setVideoCover, and it likewise returns the target path whether or
     * not the rename succeeded.
     */
    fun setVideo(context: Context, videoId: String, newFile: File): File {
        val folder = File(context.cacheDir, "tikTokVideos").also { it.mkdirs() }
        val file = File(folder, "${videoId}.mp4")
        if (file.exists()) {
            file.delete()
        }
        newFile.renameTo(file)
        return file
    }

    //Avatars
    private val avatarsQueue: Queue<() -> Unit> = LinkedList()
    /**
     * Same role as isCoversQueue, for avatar downloads.
     */
    var isAvatarsQueue = false

    private fun avatarsQueueAdd(action: () -> Unit) {
        avatarsQueue.add(action)
        if (!isAvatarsQueue) {
            avatarsQueueNext()
        }
    }

    /**
     * Same pattern as coversQueueNext, for the avatar queue.
     */
    internal fun avatarsQueueNext() {
        isAvatarsQueue = true
        avatarsQueue.poll()?.invoke() ?: let { isAvatarsQueue = false }
    }

    /**
     * Unlike the cover and video getters, this has no outer try. An exception from the cache
     * lookup or from queueing reaches the caller.
     */
    fun getAuthorAvatar(
        context: Context,
        authorJsonData: InemuTikTokApi.AuthorJsonData,
        onCompleteAction: (File?, Boolean) -> Unit
    ): Boolean {
        getAuthorAvatarFromCache(context, authorJsonData)?.let {
            if (it.exists()) {
                onCompleteAction(it, true)
                return true
            }
        }

        avatarsQueueAdd {
            // An exception here shows a dialog and moves the queue on.
            try {
                if (authorJsonData.avatarUrl != null) {
                    val downloader = Downloader(context, authorJsonData.avatarUrl)
                    downloader.onCompleteAction = { result ->
                        result?.let {
                            val resultFile = setAuthorAvatar(
                                context,
                                authorJsonData.id,
                                result
                            )
                            Handler(Looper.getMainLooper()).post {
                                onCompleteAction(resultFile, false)
                                avatarsQueueNext()
                            }
                        } ?: let {
                            Handler(Looper.getMainLooper()).post {
                                onCompleteAction(null, false)
                                avatarsQueueNext()
                            }
                        }
                    }
                    downloader.begin(Downloader.PRIORITY_URL_ONLY)
                } else {
                    Handler(Looper.getMainLooper()).post {
                        onCompleteAction(null, true)
                        avatarsQueueNext()
                    }
                }
            } catch (e: Exception) {
                showExceptionDialog(context, e)
                avatarsQueueNext()
            }
        }
        return false
    }

    fun getAuthorAvatarFromCache(
        context: Context,
        authorJsonData: InemuTikTokApi.AuthorJsonData
    ): File? {
        // Example: author id "42" maps to cacheDir/tikTokAuthorsAvatars/42.jpg.
        val file = File(File(context.cacheDir, "tikTokAuthorsAvatars"), "${authorJsonData.id}.jpg")
        return if (file.exists()) {
            file
        } else {
            null
        }
    }

    /**
     * Same delete-then-rename as setVideoCover, inside the avatars folder.
     */
    fun setAuthorAvatar(context: Context, authorId: String, newFile: File): File {
        val folder = File(context.cacheDir, "tikTokAuthorsAvatars").also { it.mkdirs() }
        val file = File(folder, "${authorId}.jpg")
        if (file.exists()) {
            file.delete()
        }
        newFile.renameTo(file)
        return file
    }

    //Other
    fun addVideoToHistory(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData,
        authorJsonData: InemuTikTokApi.AuthorJsonData
    ) {
        // The history entry is added only after the cover lookup or download finishes. Both
        // callback arguments are ignored, so a missing cover still records the video.
        getVideoCover(
            context,
            videoJsonData
        ) { _, _ ->
            DownloadsHistory.addVideo(
                videoJsonData, authorJsonData
            ) {
                // toList iterates a snapshot, so listeners added or removed during notification do
                // not disturb the loop.
                InemuTikTokApi.listeners.toList().forEach { it.onVideoDownloaded(videoJsonData.id) }
            }
        }
    }

    fun videoSaveToGallery(
        context: Context,
        videoJsonData: InemuTikTokApi.VideoJsonData
    ): File? {
        // Only the cached copy is saved. A file found only in the gallery folder falls through to
        // the "not downloaded" path.
        getVideoFromCache(context, videoJsonData)?.let {
            if (it.exists()) {
                // If this check fails, a toast is shown and null is returned without calling
                // StorageAPI.
                val isWriteNotPermitted =
                    !RequestPermission.checkPermission(
                        context,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        maxApi = Build.VERSION_CODES.P
                    )
                if (isWriteNotPermitted) {
                    Log.e("videoSaveToGallery", "Not yet permission")
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.not_yet_permission),
                        Toast.LENGTH_SHORT
                    ).show()
                    return null
                }
                // Example: the cached file "123.mp4" becomes "tiktok123.mp4".
                val videoFilename = "tiktok${it.name}"
                return try {
                    val result = StorageAPI.videoToGallery(
                        context,
                        it,
                        "TikTok Saver",
                        videoFilename
                    )
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.saved),
                        Toast.LENGTH_SHORT
                    ).show()
                    // Returns whatever file StorageAPI.videoToGallery reports, after the "saved"
                    // toast.
                    result
                } catch (e: Exception) {
                    Log.e("videoSaveToGallery", e.stackTraceToString())
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.save_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                    showExceptionDialog(context, e)
                    null
                }
            }
        }
        // Reached when the cache has no file. Every branch inside the let returns, so this is
        // never reached once the file exists.
        Log.e("videoSaveToGallery", "Video is not downloaded")
        Toast.makeText(
            context,
            context.resources.getString(R.string.video_is_not_downloaded),
            Toast.LENGTH_SHORT
        ).show()
        return null
    }

    /**
     * A null context shows nothing. Posting to the main looper lets worker-thread callers use it,
     * and the dialog shows the full stack trace.
     */
    fun showExceptionDialog(context: Context?, e: Exception) {
        context?.let {
            Handler(Looper.getMainLooper()).post {
                AppDialogText(context).apply {
                    setTitle("Exception")
                    setSubtitle(e.stackTraceToString())
                    show()
                }
            }
        }
    }
}
