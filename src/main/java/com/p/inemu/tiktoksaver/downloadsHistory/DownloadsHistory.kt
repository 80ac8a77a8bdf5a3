/*
 * Keeps a local history of downloaded videos in a Room database, reached through one shared object
 * whose DAO is set by tryToInit. Each operation comes in two forms. The suspend form does the
 * database work, and returns false, null or 0 (or does nothing) while the object is not
 * initialized. The callback form runs the suspend form on Dispatchers.IO and posts the result to
 * the main looper. Saving a video replaces any row with the same video id.
 */
package com.p.inemu.tiktoksaver.downloadsHistory

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktoksaver.downloadsHistory.database.DownloadsHistoryDatabase
import com.p.inemu.tiktoksaver.downloadsHistory.database.dao.DownloadedVideoItemDataDAO
import com.p.inemu.tiktoksaver.downloadsHistory.database.entities.DownloadedVideoItemData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object DownloadsHistory {

    var isInitialized: Boolean = false
    var db : DownloadsHistoryDatabase? = null
    var downloadedVideoItemDataDAO: DownloadedVideoItemDataDAO? = null

    /**
     * Builds the database from the application context rather than the passed context, so no
     * Activity is kept alive. Once isInitialized is true, later calls do nothing.
     */
    fun tryToInit(context: Context){
        if (!isInitialized){
            db = Room.databaseBuilder(
                context.applicationContext,
                DownloadsHistoryDatabase::class.java, "DownloadsHistoryDatabase"
            ).build()

            downloadedVideoItemDataDAO = db?.downloadedVideoItemDataDAO()

            isInitialized = true
        }
    }

    fun isVideoExists(videoId: String, onCompleteAction: ((Boolean) -> Unit)?){
        // Each call makes a fresh CoroutineScope, so the work is tied to no lifecycle and keeps
        // running even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            val isVideoExists = isVideoExists(videoId)

            // Posting to the main looper lets the callback touch UI. The callback may be null, in
            // which case the lookup still runs and its result is dropped.
            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke(isVideoExists)
            }
        }
    }

    suspend fun isVideoExists(videoId: String): Boolean{
        if (isInitialized){
            // The !! depends on tryToInit having set the DAO, which the isInitialized check
            // guarantees.
            return downloadedVideoItemDataDAO!!.getByVideoId(videoId) != null
        }else{
            return false
        }
    }

    fun addVideo(videoData: InemuTikTokApi.VideoJsonData,
                 authorJsonData: InemuTikTokApi.AuthorJsonData,
                 onCompleteAction: (() -> Unit)?){
        CoroutineScope(Dispatchers.IO).launch {
            addVideo(videoData, authorJsonData)

            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke()
            }
        }
    }

    suspend fun addVideo(videoData: InemuTikTokApi.VideoJsonData,
                         authorJsonData: InemuTikTokApi.AuthorJsonData){
        if (!isInitialized){
            return
        }

        // Removing any earlier row first means adding the same video twice leaves one row holding
        // the newest title and author data. This path goes through the suspend delete, so
        // listeners are not notified.
        if (isVideoExists(videoData.id)){
            deleteVideoByVideoId(videoData.id)
        }

        val videoItemData = DownloadedVideoItemData(
            videoData.id,
            videoData.title,
            authorJsonData.id,
            authorJsonData.uniqueName,
            authorJsonData.name
        )

        downloadedVideoItemDataDAO!!.insert(videoItemData)
    }

    fun getVideo(id: Long, onCompleteAction: ((DownloadedVideoItemData?) -> Unit)?){
        CoroutineScope(Dispatchers.IO).launch {
            val video = getVideo(id)

            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke(video)
            }
        }
    }

    suspend fun getVideo(id: Long): DownloadedVideoItemData?{
        if (isInitialized){
            return downloadedVideoItemDataDAO!!.getById(id)
        }else{
            return null
        }
    }

    fun getVideoByRow(row: Long, onCompleteAction: ((DownloadedVideoItemData?) -> Unit)?){
        CoroutineScope(Dispatchers.IO).launch {
            val video = getVideoByRow(row)

            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke(video)
            }
        }
    }

    suspend fun getVideoByRow(row: Long): DownloadedVideoItemData?{
        if (isInitialized){
            return downloadedVideoItemDataDAO!!.getByRow(row)
        }else{
            return null
        }
    }

    fun getVideosCount(onCompleteAction: ((Int) -> Unit)?){
        CoroutineScope(Dispatchers.IO).launch {
            val count = getVideosCount()

            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke(count)
            }
        }
    }

    suspend fun getVideosCount(): Int{
        if (isInitialized){
            return downloadedVideoItemDataDAO!!.getRowsCount()
        }else{
            return 0
        }
    }

    fun deleteVideoByVideoId(videoId: String, onCompleteAction: (() -> Unit)?){
        CoroutineScope(Dispatchers.IO).launch {
            deleteVideoByVideoId(videoId)

            Handler(Looper.getMainLooper()).post {
                onCompleteAction?.invoke()

                // toList() iterates a snapshot, so a listener that adds or removes listeners
                // during the loop cannot disturb it. Listeners run after onCompleteAction, on the
                // main thread.
                for (listener in InemuTikTokApi.listeners.toList()){
                    listener.onVideoDeleted(videoId)
                }
            }
        }
    }

    /**
     * Unlike the callback form, this does not notify InemuTikTokApi listeners. It is a no-op when
     * not initialized or when no row matches.
     */
    suspend fun deleteVideoByVideoId(videoId: String){
        if (isInitialized){
            downloadedVideoItemDataDAO!!.deleteByVideoId(videoId)
        }
    }

}
