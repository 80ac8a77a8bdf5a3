package com.p.inemu.storageapi

import android.media.MediaMetadataRetriever
import com.p.inemu.tiktoksaver.Start
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class StorageAPITest {

    @Test
    fun durationIsReadFromTheFilesMetadataOrNull() {
        val file = File(Start.emptyFolder(), "v.mp4").apply { writeBytes(ByteArray(10)) }
        assertNull(StorageAPI.getFileDurationMs(file))
        ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1234")
        assertEquals(1234L, StorageAPI.getFileDurationMs(file))
    }

    @Test
    fun aMissingFileIsNotShown() {
        assertFalse(StorageAPI.showVideoInOtherPlayer(RuntimeEnvironment.getApplication(), File("/none.mp4")))
    }
}
