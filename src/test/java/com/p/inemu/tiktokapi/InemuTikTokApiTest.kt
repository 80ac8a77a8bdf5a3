/*
 * Checks TikTok link and id validation, and the parsing of API JSON into VideoJsonData and
 * AuthorJsonData, including that a missing key throws.
 */
package com.p.inemu.tiktokapi

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InemuTikTokApiTest {

    @Test
    fun linksAndVideoIdsAreValidated() {
        // Host case does not matter, and a bare 19-digit id also counts as a valid link.
        assertTrue(InemuTikTokApi.isValidTikTokVideoUrl("https://www.TikTok.com/@someone/video/7212345678901234567"))
        assertTrue(InemuTikTokApi.isValidTikTokVideoUrl("7212345678901234567"))
        // 17 digits is too short to pass.
        assertFalse(InemuTikTokApi.isValidTikTokVideoUrl("72123456789012345"))
        assertFalse(InemuTikTokApi.isValidTikTokVideoUrl("https://example.com/video/1"))
    }

    @Test
    fun apiJsonIsParsedPreferringIdAndHdPlay() {
        val data = JSONObject("""{"video_id":"v1","id":"42","play":"p","hdplay":"hd","cover":"c","origin_cover":"o","title":"t",
            "author":{"id":"a1","unique_id":"someone","nickname":"Some One","avatar":"av"}}""")
        val video = InemuTikTokApi.getVideoJsonDataFromJsonObject(data)
        // The id comes from "id", not "video_id", and videoUrl takes "hdplay" over "play".
        assertEquals(listOf("42", "hd", "c", "o", "t"), listOf(video.id, video.videoUrl, video.coverUrl, video.originCoverUrl, video.title))
        assertEquals(InemuTikTokApi.AuthorJsonData("a1", "someone", "Some One", "av"),
            InemuTikTokApi.getAuthorJsonDataFromJsonObject(data.getJSONObject("author")))
    }

    @Test(expected = JSONException::class)
    fun aMissingKeyFailsTheParse() {
        // Keys that the parser reads are absent here, so getVideoJsonDataFromJsonObject throws
        // JSONException instead of returning defaults.
        InemuTikTokApi.getVideoJsonDataFromJsonObject(JSONObject("""{"id":"42","play":"p","cover":"c","title":"t"}"""))
    }
}
