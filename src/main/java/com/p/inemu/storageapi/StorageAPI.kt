/*
 * Copies a local video into the shared Movies collection and opens a video in an external player.
 * videoToGallery builds MediaStore metadata. On API 29+ it inserts a pending entry under a
 * relative path, writes the bytes through a file descriptor and clears the pending flag. Below 29
 * it creates the file under the public Movies directory, inserts an entry pointing at that path,
 * writes through the resolver and records the size. Failures in both methods are logged and passed
 * to onExceptionAction instead of being thrown.
 */
package com.p.inemu.storageapi

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object StorageAPI {
    /**
     * Receives exceptions caught by videoToGallery and showVideoInOtherPlayer; when null they are
     * only logged.
     */
    var onExceptionAction: ((exception: Exception) -> Unit)? = null

    fun videoToGallery(
        context: Context,
        file: File,
        directoryName: String,
        newFileName: String
    ) : File {
        // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, so 12,345
        // ms gives 12 s for the first two.
        val currentTime: Long = System.currentTimeMillis()
        val currentTimeInSeconds = currentTime/1000

        val values = ContentValues(4).apply {
            put(MediaStore.Video.Media.TITLE, newFileName)
            put(MediaStore.Video.Media.DISPLAY_NAME, newFileName)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")

            // Puts null when getFileDurationMs cannot read a duration.
            put(MediaStore.Video.Media.DURATION, getFileDurationMs(file))

            put(MediaStore.Video.Media.DATE_ADDED, currentTimeInSeconds)
            put(MediaStore.Video.Media.DATE_MODIFIED, currentTimeInSeconds)
            put(MediaStore.Video.Media.DATE_TAKEN, currentTime)

            put(MediaStore.Video.Media.RESOLUTION, "video/mp4")
        }

        val resolver: ContentResolver = context.contentResolver

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "${Environment.DIRECTORY_MOVIES}/${directoryName}/")
                // IS_PENDING = 1 hides the entry from other apps until the update below sets it
                // back to 0.
                values.put(MediaStore.Video.Media.IS_PENDING, 1)

                // A null uri from insert makes the !! below throw, which lands in the catch.
                val uri = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values)

                val parcelFileDescriptor = resolver.openFileDescriptor(uri!!, "w");
                val fileDescriptor = parcelFileDescriptor!!.fileDescriptor;
                val outputStream = FileOutputStream(fileDescriptor);
                val inputStream = FileInputStream(file)

                inputStream.copyTo(outputStream, 4096)

                outputStream.close()
                inputStream.close()
                parcelFileDescriptor.close()

                // Cleared so the update changes only IS_PENDING.
                values.clear();
                values.put(MediaStore.Video.Media.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }
            else {
                val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)

                val newFileDir = File(moviesDir, directoryName)
                val newFile = File(newFileDir, newFileName)

                // An existing file at the target path is reused instead of being recreated.
                if (!newFile.exists()) {
                    newFileDir.mkdirs()
                    newFile.createNewFile()
                }

                // Below API 29 the entry is tied to the file through its absolute path in DATA.
                values.put(MediaStore.Video.Media.DATA, newFile.absolutePath);
                val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

                val outputStream = resolver.openOutputStream(uri!!)!!
                val inputStream = FileInputStream(file)

                inputStream.copyTo(outputStream, 4096)

                outputStream.close()
                inputStream.close()

                // Cleared so that the update changes only SIZE, now that the copy is written.
                values.clear();
                values.put(MediaStore.Video.Media.SIZE, file.length())
                resolver.update(uri, values, null, null);
            }
        }
        catch (e: Exception) {
            Log.e("StorageAPI", e.stackTraceToString())
            onExceptionAction?.invoke(e)
        }

        // TODO: RETURN VIDEO URI || FILE
        return File("${Environment.getExternalStorageDirectory().absolutePath}${File.separator}${Environment.DIRECTORY_MOVIES}/${directoryName}", newFileName)
    }

    /**
     * Returns null when the file cannot be read or the duration metadata is missing or not numeric.
     */
    fun getFileDurationMs(file: File): Long? {
        val mmr = MediaMetadataRetriever()
        try {
            // An unreadable path makes setDataSource throw IllegalArgumentException, a
            // RuntimeException, so the method yields null.
            mmr.setDataSource(file.absolutePath)

            val durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            return durationStr?.toLongOrNull()
        } catch (e: RuntimeException) {
            return null
        } finally {
            // Released on every path, including both returns.
            mmr.release()
        }
    }

    fun showVideoInOtherPlayer(context: Context, file: File) : Boolean {
        // Stays false when the file is missing or no activity could be started.
        var success = false

        if (file.exists()) {
            // The app must declare a FileProvider with authority packageName + ".fileprovider"
            // covering the file's directory; otherwise getUriForFile throws
            // IllegalArgumentException, which this method does not catch.
            val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.setDataAndType(uri, "video/mp4")
            // Grants the chosen player temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            try
            {
                context.startActivity(intent)
                success = true
            }
            catch (e: Exception) {
                Log.e("StorageAPI", e.stackTraceToString())
                onExceptionAction?.invoke(e)
            }
        }

        return success
    }
}
