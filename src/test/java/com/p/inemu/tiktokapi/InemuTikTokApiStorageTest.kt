/*
 * Checks that InemuTikTokApiStorage's cover, avatar and video queues each fetch from a local
 * server one file at a time, deliver it once and afterwards serve it from the cache. It also
 * checks that a video with no URLs completes at once with no file. Each queue test plugs its own
 * get, cache lookup and busy flag into assertOneAtATime.
 */
package com.p.inemu.tiktokapi

import com.p.inemu.tiktoksaver.Start
import com.p.inemu.tiktoksaver.waitFor
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.DownloadApiServer

/** Covers, avatars and videos download one at a time, each through its queue, then come from the cache. */
@RunWith(RobolectricTestRunner::class)
class InemuTikTokApiStorageTest {
    private val context = RuntimeEnvironment.getApplication()
    private val folder = Start.emptyFolder().also { folder ->
        for (name in listOf("a", "b")) File(folder, "$name.bin").writeBytes(ByteArray(50_000) { name[0].code.toByte() })
    }
    private val server = DownloadApiServer(folder)
    private fun url(name: String) = server.url + "media/$name.bin"
    private fun video(id: String) = InemuTikTokApi.VideoJsonData(id, url(id), url(id), null, id)

    @After
    fun stop() = server.stop()

    /** Asks for a and b; b must not be fetched before a is delivered; then a comes from the cache at once. */
    private fun assertOneAtATime(get: (String, (File?, Boolean) -> Unit) -> Boolean, cached: (String) -> File?, isBusy: () -> Boolean) {
        val delivered = mutableListOf<String>()
        for (id in listOf("a", "b")) {
            // An uncached request returns false and is queued, and its callback gets fromCache
            // false.
            assertFalse(get(id) { file, fromCache ->
                assertFalse(fromCache)
                assertArrayEquals(File(folder, "$id.bin").readBytes(), file!!.readBytes())
                // When a is delivered, b must not be in the cache yet; this is what proves the
                // files come one at a time.
                if (id == "a") assertNull(cached("b"))
                delivered += id
            })
        }
        // Right after the two requests, the queue is still busy.
        assertTrue(isBusy())
        waitFor("both files") { delivered.takeIf { it.size == 2 } }
        assertEquals(listOf("a", "b"), delivered)
        assertFalse(isBusy())
        var fromCache = false
        // Once the file is cached, get returns true and reports fromCache true.
        assertTrue(get("a") { _, cache -> fromCache = cache })
        assertTrue(fromCache)
    }

    @Test
    fun coversQueue() = assertOneAtATime(
        { id, done -> InemuTikTokApiStorage.getVideoCover(context, video(id), done) },
        { InemuTikTokApiStorage.getVideoCoverFromCache(context, video(it)) },
        { InemuTikTokApiStorage.isCoversQueue })

    @Test
    fun avatarsQueue() = assertOneAtATime(
        { id, done -> InemuTikTokApiStorage.getAuthorAvatar(context, InemuTikTokApi.AuthorJsonData(id, id, id, url(id)), done) },
        { InemuTikTokApiStorage.getAuthorAvatarFromCache(context, InemuTikTokApi.AuthorJsonData(it, it, it, null)) },
        { InemuTikTokApiStorage.isAvatarsQueue })

    @Test
    fun videosQueue() = assertOneAtATime(
        { id, done -> InemuTikTokApiStorage.getVideo(context, video(id), {}, done) },
        { InemuTikTokApiStorage.getVideoFromCache(context, video(it)) },
        { InemuTikTokApiStorage.isVideosQueue })

    @Test
    fun noUrlCompletesWithNothingToDownload() {
        var result: Pair<File?, Boolean>? = null
        InemuTikTokApiStorage.getVideo(context, InemuTikTokApi.VideoJsonData("n", null, null, null, "n"), {}) { f, b -> result = f to b }
        // A video with no URL completes with a null file and a true flag.
        assertEquals(null to true, waitFor("the answer") { result })
    }
}
