/*
 * Checks StorageAPI. Video duration comes from the file's metadata or is null, gallery saves
 * through a MediaStore provider copy the bytes with no exception reported, and a missing file is
 * not opened in another player.
 */
package com.p.inemu.storageapi

import android.media.MediaMetadataRetriever
import com.p.inemu.tiktoksaver.Start
import com.p.inemu.tiktoksaver.VIDEO_BYTES
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import standin.MediaStoreProvider

@RunWith(RobolectricTestRunner::class)
class StorageAPITest {

    @Test
    fun durationIsReadFromTheFilesMetadataOrNull() {
        val file = File(Start.emptyFolder(), "v.mp4").apply { writeBytes(ByteArray(10)) }
        assertNull(StorageAPI.getFileDurationMs(file))
        // The shadow returns the stored string "1234", which is read as 1234 milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1234")
        assertEquals(1234L, StorageAPI.getFileDurationMs(file))
    }

    @Test
    fun videosGoToTheGalleryWithTheirBytesAndNoException() {
        val errors = mutableListOf<Exception>()
        StorageAPI.onExceptionAction = { errors += it }
        // Registers a provider under the "media" authority, so MediaStore inserts have somewhere
        // to go.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
        val video = File(Start.emptyFolder(), "v.mp4").apply { writeBytes(VIDEO_BYTES) }
        // Two saves of the same file under different names must each hold its full bytes.
        val saved = listOf("a.mp4", "b.mp4").map { StorageAPI.videoToGallery(RuntimeEnvironment.getApplication(), video, "Saver", it) }
        StorageAPI.onExceptionAction = null
        assertEquals(listOf<Exception>(), errors)
        saved.forEach { assertArrayEquals(VIDEO_BYTES, it.readBytes()) }
    }

    @Test
    fun aMissingFileIsNotShown() {
        assertFalse(StorageAPI.showVideoInOtherPlayer(RuntimeEnvironment.getApplication(), File("/none.mp4")))
    }
}
