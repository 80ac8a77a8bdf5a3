/*
 * One row per recorded download, holding the video id, its title and three author fields.
 */
package com.p.inemu.tiktoksaver.downloadsHistory.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "downloaded_video_items")
class DownloadedVideoItemData(@ColumnInfo(name = "videoId") var videoId: String,
                             @ColumnInfo(name = "title") var title: String,
                             @ColumnInfo(name = "authorId") var authorId: String,
                             @ColumnInfo(name = "authorUniqueName") var authorUniqueName:String,
                             @ColumnInfo(name = "authorName") var authorName:String) {
    /**
     * The value 0 means "not assigned". With autoGenerate, Room lets SQLite pick the id on insert,
     * and insert returns that new id.
     */
    @PrimaryKey(autoGenerate = true) var id:Long = 0
}
