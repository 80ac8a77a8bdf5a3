/*
 * Runs Downloader against a local HTTP server and its own cache. It checks the cache file's name
 * and bytes, progress from 0 to 1, streams without a length, how each priority chooses between
 * cache and URL, and that cancel completes exactly once. Each download waits for onCompleteAction,
 * and the file it passes, or null, is the result under test.
 */
package com.p.inemu.downloader

import com.p.inemu.tiktoksaver.Start
import com.p.inemu.tiktoksaver.waitFor
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.DownloadApiServer

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * 200,000 known bytes, compared in full after each download.
     */
    private val bytes = ByteArray(200_000) { (it % 241).toByte() }
    private val server = DownloadApiServer(Start.emptyFolder().also { File(it, "v.mp4").writeBytes(bytes) })
    private val url = server.url + "media/v.mp4"

    @After
    fun stop() = server.stop()

    private class Result(var done: Boolean = false, var file: File? = null, val progress: MutableList<Float> = mutableListOf())

    private fun download(url: String, priority: Int): Result {
        val result = Result()
        Downloader(context, url).apply {
            onProgressAction = { result.progress += it }
            onCompleteAction = { result.file = it; result.done = true }
            begin(priority)
        }
        waitFor("the download") { result.takeIf { it.done } }
        return result
    }

    @Test
    fun urlOnlyDownloadsIntoTheCacheByUrlReportingProgress() {
        val result = download(url, Downloader.PRIORITY_URL_ONLY)
        // The cache name is a name-based UUID of the URL's bytes, so the same URL always maps to
        // the same file; the priority test depends on this.
        assertEquals(File(context.cacheDir, "inemuDownloader/" + UUID.nameUUIDFromBytes(url.toByteArray())), result.file)
        assertArrayEquals(bytes, result.file!!.readBytes())
        assertEquals(0f, result.progress.first())
        // Progress may still arrive after completion, so the test waits for 1 instead of reading
        // the last value at once.
        waitFor("full progress") { result.progress.last().takeIf { it == 1f } }
    }

    @Test
    fun aDownloadOfUnknownLengthEndsWithTheStream() {
        val chunked = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // A response length of 0 makes HttpServer send the body chunked, with no Content-Length.
        chunked.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(bytes) } }
        chunked.start()
        try {
            assertArrayEquals(bytes, download("http://127.0.0.1:${chunked.address.port}/v.mp4", Downloader.PRIORITY_URL_ONLY).file!!.readBytes())
        } finally {
            chunked.stop(0)
        }
    }

    @Test
    fun cachePrioritiesUseTheCachedFileAndUrlFallsBackToIt() {
        val cached = download(url, Downloader.PRIORITY_URL_ONLY).file
        // With the server stopped, any file returned below must come from the cache.
        server.stop()
        assertEquals(cached, download(url, Downloader.PRIORITY_CACHE).file)
        assertEquals(cached, download(url, Downloader.PRIORITY_URL).file)
        assertEquals(cached, download(url, Downloader.PRIORITY_CACHE_ONLY).file)
        // An unknown priority value yields no file.
        assertNull(download(url, 7).file)
        val other = server.url + "media/other.mp4"
        assertNull(download(other, Downloader.PRIORITY_CACHE_ONLY).file)
        assertNull(download(other, Downloader.PRIORITY_URL).file)
        // An uncached URL with the server down fails under every priority.
        assertNull(download(other, Downloader.PRIORITY_CACHE).file)
    }

    @Test
    fun cancelCompletesWithNullOnceAndNothingAfter() {
        var calls = 0
        // Starts non-null, so the assertion proves that cancel delivered null.
        var file: File? = File("")
        val downloader = Downloader(context, url).apply {
            onCompleteAction = { calls++; file = it }
            begin(Downloader.PRIORITY_URL_ONLY)
        }
        downloader.cancel()
        // Waiting out 1.5 seconds lets any second completion show up in calls.
        Start.runUntil(1_500) { null }
        assertEquals(1, calls)
        assertNull(file)
    }
}
