/*
 * Callbacks for a finished download or deletion, keyed by video id; both do nothing by default.
 */
package com.p.inemu.tiktokapi

interface TikTokApiListener {
    fun onVideoDownloaded(videoId: String) {}
    fun onVideoDeleted(videoId: String) {}
}
