/*
 * Room data access for the downloads table. It inserts rows, looks them up by id, videoId or
 * position, deletes by videoId, and reads the last id and the row count.
 */
package com.p.inemu.tiktoksaver.downloadsHistory.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.p.inemu.tiktoksaver.downloadsHistory.database.entities.DownloadedVideoItemData

@Dao
interface DownloadedVideoItemDataDAO {

    @Transaction
    @Insert
    fun insert(data: DownloadedVideoItemData): Long

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM downloaded_video_items WHERE id = :id")
    fun getById(id: Long): DownloadedVideoItemData?

    @Query("SELECT * FROM downloaded_video_items WHERE videoId = :videoId order by id desc limit 1")
    fun getByVideoId(videoId: String): DownloadedVideoItemData?

    @Query("delete FROM downloaded_video_items WHERE videoId = :videoId")
    fun deleteByVideoId(videoId: String)

    /**
     * There is no ORDER BY, so the row at a given offset follows SQLite's scan order.
     */
    @Query("select * from downloaded_video_items limit 1 offset :row")
    fun getByRow(row:Long):DownloadedVideoItemData

    @Query("select id from downloaded_video_items order by id desc limit 1")
    fun getLastId():Int

    @Query("select count(*) from downloaded_video_items")
    fun getRowsCount():Int
}
