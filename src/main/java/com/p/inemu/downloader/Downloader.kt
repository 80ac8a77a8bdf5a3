/*
 * Fetches one url into the app cache directory and reports start, progress and the resulting file
 * through optional callbacks. begin uses the priority to choose between the cached copy, a fresh
 * download, or one followed by the other. A download runs on OkHttp's background thread and
 * streams into a randomly named temporary file. On the main thread it then replaces the cache
 * entry named after the url. A timer calls notifyProgress once a second while isDownloading is
 * true, and after a result in the cache-first, url-first and url-only modes, release drops all
 * callbacks.
 */
package com.p.inemu.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * The context supplies cacheDir, and the url both selects the download and names the cache entry.
 */
class Downloader(val context: Context,
                 val url: String) {

    var onBeginAction: (() -> Unit)? = null
    var onProgressAction: ((progress: Float) -> Unit)? = null
    /**
     * Receives the file, or null when none was obtained; a successful download delivers it on the
     * main thread, while network failures deliver null on OkHttp's thread.
     */
    var onCompleteAction: ((file: File?) -> Unit)? = null

    var notifyProgressTimer: Timer? = null

    /**
     * These are the only values begin acts on; any other number completes at once with null.
     */
    companion object {
        val PRIORITY_URL = 0
        val PRIORITY_CACHE = 1
        val PRIORITY_URL_ONLY = 2
        val PRIORITY_CACHE_ONLY = 3
    }

    /**
     * True only while the copy loop runs; the progress timer checks it, and clearing it from
     * cancel stops the loop at its next chunk.
     */
    internal var isDownloading: Boolean = false


    /**
     * Begin and zero progress are reported before any lookup, and for a download they fire before
     * the request is even enqueued.
     */
    fun begin(priority: Int) {
        try {
            onBeginAction?.invoke()
            onProgressAction?.invoke(0.0f)

            // Cache-first returns an existing copy without touching the network, and downloads
            // only when no copy exists.
            if (priority == PRIORITY_CACHE) {
                val cacheFile = tryToGetFromCache(url)
                if (cacheFile != null && cacheFile.exists()) {
                    onCompleteAction?.invoke(cacheFile)
                    release()
                } else {
                    tryToGetFromUrl(url) { f ->
                        onCompleteAction?.invoke(f)
                        release()
                    }
                }
            } else if (priority == PRIORITY_URL) {
                tryToGetFromUrl(url) { f ->
                    if (f != null && f.exists()) {
                        onCompleteAction?.invoke(f)
                    } else {
                        // Download failed, fall back to a previously cached copy
                        onCompleteAction?.invoke(tryToGetFromCache(url))
                    }
                    release()
                }
            } else if (priority == PRIORITY_URL_ONLY) {
                tryToGetFromUrl(url) { f ->
                    onCompleteAction?.invoke(f)
                    release()
                }
            } else if (priority == PRIORITY_CACHE_ONLY) {
                // The cache-only lookup is synchronous, so completion happens on the caller's
                // thread.
                onCompleteAction?.invoke(tryToGetFromCache(url))
            } else {
                onCompleteAction?.invoke(null)
            }
        } catch (e: Exception) {
            Log.e("Downloader", e.stackTraceToString())
            onCompleteAction?.invoke(null)
        }
    }

    /**
     * Completes with null immediately and then clears the listeners, so a download still in flight
     * later finds onCompleteAction null and reports nothing.
     */
    fun cancel() {
        isDownloading = false
        onCompleteAction?.invoke(null)
        release()
    }

    /**
     * Clears the flag and every listener so a finished instance delivers no further events.
     */
    private fun release() {
        isDownloading = false
        onBeginAction = null
        onProgressAction = null
        onCompleteAction = null
        notifyProgressTimer?.cancel()
        notifyProgressTimer = null
    }

    // Cached files are named by a name-based UUID of the url
    private fun tryToGetFromCache(url: String): File? {
        // Builds the same inemuDownloader/<uuid> path that a finished download is renamed to, so
        // the two agree for any url.
        val cacheFile = File(context.cacheDir, "inemuDownloader${File.separator}${UUID.nameUUIDFromBytes(url.toByteArray()).toString()}")
        return if (cacheFile.exists()) {
            cacheFile
        } else {
            null
        }
    }

    /**
     * Creates a new client for each call and enqueues the request, so this returns before any
     * result arrives.
     */
    private fun tryToGetFromUrl(url: String, onCompleteAction: ((file: File?) -> Unit)? = null) {
        // A local copy lets each path set it to null after firing, so a single request reports at
        // most once.
        var callback = onCompleteAction
        try {
            val client = OkHttpClient()
            val request = Request.Builder().url(url).build()

            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("Downloader", "onFailure: ${e.stackTraceToString()}")
                    callback?.invoke(null)
                    callback = null
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        val body = response.body
                        // A non-2xx status or a missing body counts as failure with no file
                        // written.
                        if (body == null || !response.isSuccessful) {
                            callback?.invoke(null)
                            callback = null
                            return
                        }

                        // OkHttp returns -1 when the length is unknown, which the loop and
                        // notifyProgress both allow for.
                        val contentLength = body.contentLength()
                        // A random temporary name keeps a partial download from ever sitting under
                        // the url's cache name.
                        val fileOut = File(context.cacheDir, UUID.randomUUID().toString())
                        fileOut.createNewFile()
                        val inputStream = body.byteStream()

                        FileOutputStream(fileOut).use {
                            var currentSize = 0L
                            val notifyProgressTimer = Timer()
                            val buffer = ByteArray(1024)

                            var isSuccess = true

                            try {
                                var len = inputStream.read(buffer)

                                // Runs immediately and then every 1000 ms, but it reports nothing
                                // until isDownloading becomes true.
                                notifyProgressTimer.schedule(object : TimerTask() {
                                    override fun run() {
                                        if (isDownloading) {
                                            notifyProgress(currentSize, contentLength)
                                        }
                                    }
                                }, 0, 1000)

                                isDownloading = true
                                // Stops when the byte count reaches contentLength, at the end of a
                                // stream of unknown length, or when cancel clears isDownloading.
                                while (currentSize != contentLength && len != -1) {
                                    if (isDownloading) {
                                        it.write(buffer, 0, len)
                                        currentSize += len
                                        len = inputStream.read(buffer)
                                    } else {
                                        // Cancelled while downloading
                                        isSuccess = false
                                        break
                                    }
                                }

                                // Clearing the flag first silences the timer; the explicit call
                                // then reports the final count, which is 1.0 when all 2048 of 2048
                                // bytes arrived.
                                isDownloading = false
                                notifyProgress(currentSize, contentLength)
                                notifyProgressTimer.cancel()

                                // Finishing is posted to the main thread, so cache replacement and
                                // the success callback happen there.
                                Handler(Looper.getMainLooper()).post {
                                    try {
                                        if (isSuccess) {
                                            val cacheDirectory =
                                                File(
                                                    context.cacheDir,
                                                    "inemuDownloader"
                                                )
                                            cacheDirectory.mkdirs()

                                            val cacheFile =
                                                File(
                                                    cacheDirectory,
                                                    UUID.nameUUIDFromBytes(url.toByteArray()).toString()
                                                )

                                            // Removing the old copy lets the rename take over the
                                            // cache name.
                                            if (cacheFile.exists()) {
                                                cacheFile.delete()
                                            }

                                            fileOut.renameTo(cacheFile)

                                            callback?.invoke(cacheFile)
                                            callback = null
                                        } else {
                                            // After a cancel the partial file is removed and this
                                            // path invokes no callback.
                                            fileOut.delete()
                                        }
                                    } catch (e: Exception) {
                                        Log.e("Downloader", e.stackTraceToString())
                                        callback?.invoke(null)
                                        callback = null
                                    }
                                }
                            } catch (e: Exception){
                                Log.e("Downloader", e.stackTraceToString())
                                notifyProgressTimer.cancel()
                                callback?.invoke(null)
                                callback = null
                                return
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("Downloader", e.stackTraceToString())
                        callback?.invoke(null)
                        callback = null
                    } finally {
                        // The response is closed on every path through onResponse, including the
                        // early return.
                        response.close()
                    }
                }
            })
        } catch (e: Exception) {
            Log.e("Downloader", e.stackTraceToString())
            callback?.invoke(null)
            callback = null
        }
    }

    /**
     * Called from the timer thread and once after the copy loop; the listener is checked again
     * inside the posted block because release may clear it first.
     */
    internal fun notifyProgress(currentBytes: Long, totalBytes: Long) {
        // Integer math keeps four decimal places. For example, 512 of 2048 bytes gives 5120000 /
        // 2048 = 2500, then 2500 / 10000 = 0.25. An empty or unknown length reports 0.
        val progress: Float = if (totalBytes > 0) (currentBytes * 10000L / totalBytes) / 10000.0f else 0f
        if (onProgressAction != null) {
            Handler(Looper.getMainLooper()).post { onProgressAction?.invoke(progress) }
        }
    }
}
