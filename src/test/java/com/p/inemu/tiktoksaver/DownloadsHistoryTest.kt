/*
 * Calls DownloadsHistory directly rather than through the UI. Before tryToInit, every read comes
 * back empty and every write is ignored. After it, there is one row per video id, rows can be read
 * by id and by position, and deletes notify InemuTikTokApi listeners. newProcess clears the
 * initialized flag first, because static state survives between tests in one JVM. Suspending calls
 * run in runBlocking on Dispatchers.IO, and the callback overloads are awaited with waitFor.
 */
package com.p.inemu.tiktoksaver

import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.TikTokApiListener
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DownloadsHistoryTest {
    /**
     * Video data carrying only the id and the title "title <id>"; the other constructor arguments
     * are null.
     */
    private fun video(id: String) = InemuTikTokApi.VideoJsonData(id, null, null, null, "title $id")
    private val author = InemuTikTokApi.AuthorJsonData("a", "someone", "Some One", null)

    @Test
    fun beforeInitReadsAreEmptyAndWritesDoNothing() = runBlocking(Dispatchers.IO) {
        newProcess()
        DownloadsHistory.addVideo(video("1"), author)
        assertFalse(DownloadsHistory.isVideoExists("1"))
        assertNull(DownloadsHistory.getVideo(1))
        assertNull(DownloadsHistory.getVideoByRow(0))
        assertEquals(0, DownloadsHistory.getVideosCount())
    }

    @Test
    fun oneRowPerVideoIdReadByIdAndRowAndDeletesTellListeners() {
        newProcess()
        DownloadsHistory.tryToInit(RuntimeEnvironment.getApplication())
        runBlocking(Dispatchers.IO) {
            // "1" is added twice, yet the count below must be 2.
            for (id in listOf("1", "1", "2")) DownloadsHistory.addVideo(video(id), author)
        }
        // -1 means no answer yet, so the wait ends only once the callback delivers a count of 0 or
        // more.
        var count = -1
        DownloadsHistory.getVideosCount { count = it }
        assertEquals(2, waitFor("the count") { count.takeIf { it >= 0 } })
        // Rows 0 to 2 are read. Row order is not assumed, so the ids are compared as a set, and
        // row 2, past the end, must read as null.
        val rows = runBlocking(Dispatchers.IO) { (0L..2L).map { DownloadsHistory.getVideoByRow(it) } }
        assertEquals(setOf("1", "2"), rows.take(2).map { it!!.videoId }.toSet())
        assertNull(rows[2])
        val row = rows[0]!!
        assertEquals(listOf(row.videoId, "title ${row.videoId}", "a", "someone", "Some One"),
            runBlocking(Dispatchers.IO) { DownloadsHistory.getVideo(row.id) }!!.let { listOf(it.videoId, it.title, it.authorId, it.authorUniqueName, it.authorName) })

        val deleted = mutableListOf<String>()
        InemuTikTokApi.addListener(object : TikTokApiListener {
            override fun onVideoDeleted(videoId: String) {
                deleted += videoId
            }
        })
        var told = false
        // told is set by the delete's own callback. The wait is on the listener, and told is
        // asserted afterwards.
        DownloadsHistory.deleteVideoByVideoId("1") { told = true }
        waitFor("the delete") { deleted.takeIf { it.isNotEmpty() } }
        assertTrue(told)
        assertEquals(listOf("1"), deleted)
        // null until the callback answers, so waitFor can tell no answer apart from false.
        var exists: Boolean? = null
        DownloadsHistory.isVideoExists("1") { exists = it }
        assertEquals(false, waitFor("the answer") { exists })
        // Only the row for video "2" remains.
        assertEquals(1, historyCount())
    }
}
