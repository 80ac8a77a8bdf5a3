/*
 * Room database, schema version 1, with a single table for downloaded video items. It is reached
 * through the DAO accessor below.
 */
package com.p.inemu.tiktoksaver.downloadsHistory.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.p.inemu.tiktoksaver.downloadsHistory.database.dao.DownloadedVideoItemDataDAO
import com.p.inemu.tiktoksaver.downloadsHistory.database.entities.DownloadedVideoItemData

@Database(entities = arrayOf(DownloadedVideoItemData::class
), version = 1)
abstract class DownloadsHistoryDatabase : RoomDatabase() {
    abstract fun downloadedVideoItemDataDAO(): DownloadedVideoItemDataDAO
}
