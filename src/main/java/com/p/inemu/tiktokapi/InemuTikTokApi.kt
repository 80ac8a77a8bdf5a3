/*
 * Fetches metadata for a short-video link from a remote download API and parses it into video and
 * author records. getVideoJsonData sends an asynchronous GET with the URL-encoded link and an hd
 * flag. Every outcome (network failure, empty body, parse error, success) reaches onCompleteAction
 * on the main thread, with both arguments null unless parsing succeeded. The two parsing methods
 * turn the response's data object and its nested author object into the records. A listener list
 * is kept alongside.
 */
package com.p.inemu.tiktokapi

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

object InemuTikTokApi {

    class VideoJsonData (
        val id: String,
        val videoUrl: String?,
        val coverUrl: String?,
        val originCoverUrl: String?,
        val title: String,
    )

    data class AuthorJsonData (
        val id: String,
        val uniqueName: String,
        val name: String,
        val avatarUrl: String?
    )


    /**
     * The download API's address; a run on another machine points it there.
     */
    var apiUrl = "https://tiktok-video-no-watermark2.p.rapidapi.com/"

    /**
     * Accepts a link containing the host substring in any case, or a numeric id of 18 to 20
     * characters; a 20-digit string overflows Long, so toLongOrNull gives null and only 18- or
     * 19-digit ids within Long range pass.
     */
    fun isValidTikTokVideoUrl(url: String) : Boolean =
        url.contains("tiktok.com/", ignoreCase = true) || (url.toLongOrNull() != null && url.length >= 18 && url.length <= 20)

    fun getVideoJsonData(
        context: Context,
        videoUrl: String,
        isHd: Boolean = false,
        onCompleteAction: (videoJsonData: VideoJsonData?, authorJsonData: AuthorJsonData?) -> Unit
    ) {
        // A new client per call; OkHttp runs the callbacks on its own thread, so each result is
        // posted back to the main looper.
        val client = OkHttpClient()

        // Form-encoding keeps the link's separators out of the query; e.g. "a/b?c" becomes
        // "a%2Fb%3Fc".
        val urlStr = URLEncoder.encode(videoUrl, "UTF-8")
        val hdStr = if (isHd) "1" else "0"

        val request = Request.Builder()
            .url("${apiUrl}?url=${urlStr}&hd=${hdStr}")
            .get()
            .addHeader("X-RapidAPI-Host", "tiktok-video-no-watermark2.p.rapidapi.com")
            .addHeader("X-RapidAPI-Key", "YOUR_RAPIDAPI_KEY")
            .build()


        client.newCall(request).enqueue(object: Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post {
                    onCompleteAction.invoke(null, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.body != null) {
                    // Read on the callback thread before posting, since string() reads the network
                    // stream and consumes the body once.
                    val responseStr: String? = response.body!!.string()

                    Handler(Looper.getMainLooper()).post {
                        try {
                            // A missing "data" or "author" key throws JSONException, caught below
                            // and reported as (null, null).
                            val data: JSONObject = JSONObject(responseStr).getJSONObject("data")
                            val author: JSONObject = data.getJSONObject("author")

                            onCompleteAction.invoke(getVideoJsonDataFromJsonObject(data), getAuthorJsonDataFromJsonObject(author))
                        }
                        catch (e: Exception) {
                            Log.e("InemuTikTokApi ERROR", e.stackTraceToString())

                            onCompleteAction.invoke(null, null)
                        }

                    }
                }
                else {
                    Handler(Looper.getMainLooper()).post {
                        onCompleteAction.invoke(null, null)
                    }
                }
            }

        })
    }

    /**
     * Prefers "id" over "video_id" and "hdplay" over "play"; the other three keys are required, so
     * any missing one throws JSONException.
     */
    @Throws(JSONException::class)
    fun getVideoJsonDataFromJsonObject(jsonObject: JSONObject) = VideoJsonData(
        id = if (jsonObject.has("id")) jsonObject.getString("id") else jsonObject.getString("video_id"),
        videoUrl = if (jsonObject.has("hdplay")) jsonObject.getString("hdplay") else jsonObject.getString("play"),
        coverUrl = jsonObject.getString("cover"),
        originCoverUrl = jsonObject.getString("origin_cover"),
        title = jsonObject.getString("title")
    )

    /**
     * Maps unique_id to uniqueName and nickname to name; all four keys are required.
     */
    @Throws(JSONException::class)
    fun getAuthorJsonDataFromJsonObject(jsonObject: JSONObject) = AuthorJsonData(
        id = jsonObject.getString("id"),
        uniqueName = jsonObject.getString("unique_id"),
        name = jsonObject.getString("nickname"),
        avatarUrl = jsonObject.getString("avatar")
    )
    
    /**
     * A plain list: adding the same listener twice stores it twice, and removeListener drops only
     * the first match.
     */
    var listeners: MutableList<TikTokApiListener> = mutableListOf()

    fun addListener(listener: TikTokApiListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: TikTokApiListener) {
        listeners.remove(listener)
    }
}
