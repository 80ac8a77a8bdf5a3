/*
 * A list cell that shows one video's cover and title next to its author's avatar and unique name,
 * and turns taps into actions on that video. Assigning videoJsonData or authorJsonData redraws the
 * matching half at once through its setter; while either is null, its placeholders stay. Both
 * constructors inflate the same layout, look up the same child views and attach identical click
 * handlers, so a change to one must be repeated in the other. Handlers read the data properties
 * when they run, so they act on whatever values were assigned last.
 */
package com.p.inemu.tiktoksaver.ui.views

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.p.inemu.storageapi.RequestPermission
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.InemuTikTokApiStorage
import com.p.inemu.tiktokapi.InemuTikTokApiUtils
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import com.p.inemu.tiktoksaver.ui.dialogs.AppDialogVideoMenu
import com.p.inemu.tiktoksaver.wallpaper.VideoWallpaper

class VideoItemView: FrameLayout {
    var card: View? = null
    var imageVideoCover: ImageView? = null
    var textVideoTitle: TextView? = null

    var buttonAuthor: View? = null
    var imageAuthorAvatar: ImageView? = null
    var textAuthorUniqueName: TextView? = null

    var buttonMenu: View? = null

    /**
     * Every assignment redraws, even of the same value, which restarts the cover load.
     */
    var videoJsonData: InemuTikTokApi.VideoJsonData? = null
        set(newValue) {
            field = newValue
            updateVideoView()
        }

    var authorJsonData: InemuTikTokApi.AuthorJsonData? = null
        set(newValue) {
            field = newValue
            updateAuthorView()
        }

    /**
     * Read only by the card click handler; at the default false, a failed playback just does
     * nothing instead of touching the downloads history.
     */
    var isInDownloadsList: Boolean = false

    /**
     * GONE also frees the button's layout space; its click listener stays attached but can no
     * longer be reached.
     */
    fun hideMenu() {
        buttonMenu?.visibility = GONE
    }

    /**
     * Used when the cell is created in code. The layout must be inflated into this FrameLayout
     * before the lookups below, otherwise findViewById returns null and the safe calls quietly
     * skip every listener.
     */
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.video_item, this)

        card = findViewById(R.id.card)

        card?.setOnClickListener {
            // videoJsonData may still be null here; the returned flag alone decides whether
            // cleanup follows.
            val videoWasShown: Boolean = InemuTikTokApiUtils.showVideoInOtherPlayer(context, videoJsonData)
            // A downloaded video that can't be played is removed from the history
            if (isInDownloadsList && !videoWasShown) {
                videoJsonData?.apply {
                    DownloadsHistory.deleteVideoByVideoId(id, null)
                    Toast.makeText(context, context.resources.getString(R.string.video_was_deleted), Toast.LENGTH_SHORT).show()
                }
            }
        }

        imageVideoCover = findViewById(R.id.imageVideoCover)
        textVideoTitle = findViewById(R.id.textVideoTitle)

        buttonAuthor = findViewById(R.id.buttonAuthor)
        buttonAuthor?.setOnClickListener {
            // Requires the view to have been created with an Activity context because of the cast,
            // and authorJsonData to be set before the tap, or the !! throws.
            InemuTikTokApiUtils.openTikTokAuthor(context as Activity, authorJsonData!!.id)
        }

        imageAuthorAvatar = findViewById(R.id.imageAuthorAvatar)
        textAuthorUniqueName = findViewById(R.id.textAuthorId)

        buttonMenu = findViewById(R.id.buttonMenu)
        buttonMenu?.setOnClickListener {
            // A fresh dialog is built on each tap, so each listener below dismisses only its own
            // instance.
            val menu = AppDialogVideoMenu(context)
            menu.buttonCopyURL?.setOnClickListener {
                // Every menu action below assumes videoJsonData is already set.
                InemuTikTokApiUtils.videoCopyURL(context, videoJsonData!!)
                Toast.makeText(context, context.resources.getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
                menu.dismiss()
            }
            menu.buttonShareURL?.setOnClickListener {
                InemuTikTokApiUtils.videoShareURL(context, videoJsonData!!)
                menu.dismiss()
            }
            menu.buttonShowInTikTok?.setOnClickListener {
                InemuTikTokApiUtils.openTikTokVideo(context, videoJsonData!!.id)
                menu.dismiss()
            }
            menu.buttonWallpaper?.setOnClickListener {
                // Wallpaper works only from a local copy found by getVideoFromGallery that still
                // exists on disk; otherwise the user gets the same deleted-video toast as the
                // card. setVideo runs before trySetToWallPaper so the wallpaper has a video to
                // use.
                val videoFile = InemuTikTokApiStorage.getVideoFromGallery(context, videoJsonData!!)
                if (videoFile != null && videoFile.exists()) {
                    RequestPermission.withPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) {
                        VideoWallpaper.setVideo(context, videoFile)
                        VideoWallpaper.trySetToWallPaper(context)
                    }
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.video_was_deleted), Toast.LENGTH_SHORT).show()
                }
                // Runs as soon as the permission request is started, without waiting for the grant
                // callback.
                menu.dismiss()
            }
            menu.buttonDelete?.setOnClickListener {
                InemuTikTokApiUtils.videoDelete(context, videoJsonData!!)
                menu.dismiss()
            }
            menu.show()
        }
    }

    /**
     * Used when the cell is inflated from XML; its body mirrors the code constructor line for
     * line.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.video_item, this)

        card = findViewById(R.id.card)

        card?.setOnClickListener {
            val videoWasShown: Boolean = InemuTikTokApiUtils.showVideoInOtherPlayer(context, videoJsonData)
            // A downloaded video that can't be played is removed from the history
            if (isInDownloadsList && !videoWasShown) {
                videoJsonData?.apply {
                    DownloadsHistory.deleteVideoByVideoId(id, null)
                    Toast.makeText(context, context.resources.getString(R.string.video_was_deleted), Toast.LENGTH_SHORT).show()
                }
            }
        }

        imageVideoCover = findViewById(R.id.imageVideoCover)
        textVideoTitle = findViewById(R.id.textVideoTitle)

        buttonAuthor = findViewById(R.id.buttonAuthor)
        buttonAuthor?.setOnClickListener {
            InemuTikTokApiUtils.openTikTokAuthor(context as Activity, authorJsonData!!.id)
        }

        imageAuthorAvatar = findViewById(R.id.imageAuthorAvatar)
        textAuthorUniqueName = findViewById(R.id.textAuthorId)

        buttonMenu = findViewById(R.id.buttonMenu)
        buttonMenu?.setOnClickListener {
            val menu = AppDialogVideoMenu(context)
            menu.buttonCopyURL?.setOnClickListener {
                InemuTikTokApiUtils.videoCopyURL(context, videoJsonData!!)
                Toast.makeText(context, context.resources.getString(R.string.link_copied), Toast.LENGTH_SHORT).show()
                menu.dismiss()
            }
            menu.buttonShareURL?.setOnClickListener {
                InemuTikTokApiUtils.videoShareURL(context, videoJsonData!!)
                menu.dismiss()
            }
            menu.buttonShowInTikTok?.setOnClickListener {
                InemuTikTokApiUtils.openTikTokVideo(context, videoJsonData!!.id)
                menu.dismiss()
            }
            menu.buttonWallpaper?.setOnClickListener {
                val videoFile = InemuTikTokApiStorage.getVideoFromGallery(context, videoJsonData!!)
                if (videoFile != null && videoFile.exists()) {
                    RequestPermission.withPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) {
                        VideoWallpaper.setVideo(context, videoFile)
                        VideoWallpaper.trySetToWallPaper(context)
                    }
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.video_was_deleted), Toast.LENGTH_SHORT).show()
                }
                menu.dismiss()
            }
            menu.buttonDelete?.setOnClickListener {
                InemuTikTokApiUtils.videoDelete(context, videoJsonData!!)
                menu.dismiss()
            }
            menu.show()
        }
    }

    /**
     * Resets to "---" and the placeholder first, so a reused cell never keeps the previous video's
     * title or cover while the new cover loads. With null data the placeholders stay.
     */
    fun updateVideoView() {
        textVideoTitle?.text = "---"
        imageVideoCover?.setImageResource(R.drawable.ic_placeholder)

        videoJsonData?.apply {
            textVideoTitle?.text = title

            // The cover arrives through a callback; a null file leaves the placeholder in place,
            // and the second callback argument is ignored.
            InemuTikTokApiStorage.getVideoCover(context, this) { videoCoverFile, _ ->
                videoCoverFile?.apply {
                    imageVideoCover?.setImageURI(Uri.parse(absolutePath))
                }
            }
        }
    }

    /**
     * Same reset-then-fill pattern as updateVideoView, using the author placeholder icon.
     */
    fun updateAuthorView() {
        textAuthorUniqueName?.text = "---"
        imageAuthorAvatar?.setImageResource(R.drawable.ic_author)

        authorJsonData?.apply {
            textAuthorUniqueName?.text = uniqueName

            // A null avatar file keeps the author placeholder; the second callback argument is
            // ignored.
            InemuTikTokApiStorage.getAuthorAvatar(context, this) { authorAvatarFile, _ ->
                authorAvatarFile?.apply {
                    imageAuthorAvatar?.setImageURI(Uri.parse(absolutePath))
                }
            }
        }
    }
}
