/*
 * Drives the main page, where the user enters or pastes a TikTok video link, loads that video's
 * data and its author's data, and then downloads the video. Text changes in the URL field go
 * through onUrlUpdated into loadVideoAndAuthorData, whose callback stores the fetched data and
 * switches panels through setState. These methods share a requestId counter so that stale
 * responses are dropped. The download button passes the loaded data to
 * InemuTikTokApiUtils.videoDownload and is swapped for a progress bar until the download finishes.
 * On resume, a valid TikTok link in the clipboard is copied into the field; below Android Q, a
 * clipboard listener added in onCreate and removed in onDestroy posts a notification instead.
 */
package com.p.inemu.tiktoksaver.ui.fragments

import android.content.ClipboardManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment

import com.p.inemu.adsapi.NativeAdLayout
import com.p.inemu.adsapi.SimpleNativeAd
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.InemuTikTokApiUtils
import com.p.inemu.tiktoksaver.App
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.notifications.TikTokCopiedLinkPush
import com.p.inemu.tiktoksaver.ui.activities.ActivityGuide
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import com.p.inemu.tiktoksaver.ui.views.VideoItemView
import com.p.inemu.ui.EditFieldView
import com.p.inemu.ui.RectProgressBar

import java.util.Timer
import java.util.TimerTask

class FragmentPageMain: Fragment() {
    var emptyFieldView: View? = null
    var videoLoadedView: View? = null
    var videoLoadingView: View? = null
    var videoLoadingErrorView: View? = null
    var incorrectUrlView: View? = null

    /**
     * Panel states passed to setState; each of these four values shows exactly one of the four
     * panels and hides the other three.
     */
    val STATE_DEFAULT = 0
    val STATE_LOADED = 1
    val STATE_LOADING = 2
    val STATE_LOADING_ERROR = 3

    var isDownloading = false

    //Main
    var urlField: EditFieldView? = null
    /**
     * Current field text, preset from ActivityMain.urlFromSend when the page is opened from a
     * share, then written into the field at the end of onCreateView.
     */
    var url = ""
    /**
     * Raised on every new load and whenever the field is cleared, and each load callback compares
     * its captured copy with it. For example, load A takes id 1 and load B takes id 2; if A
     * answers after B, 1 != 2 and A's result is dropped.
     */
    var requestId = 0

    /**
     * Set only from a load that returned both objects; the video part is cleared when a new load
     * starts, so downloading is blocked while a load is in flight.
     */
    var videoJsonData: InemuTikTokApi.VideoJsonData? = null
    var authorJsonData: InemuTikTokApi.AuthorJsonData? = null

    var videoItemView: VideoItemView? = null

    var buttonTryAgain: View? = null
    var buttonClearField: View? = null
    var buttonDownload: View? = null
    var buttonGuide: View? = null

    var downloadBarField: View? = null
    var downloadProgressBar: RectProgressBar? = null
    var downloadProgressText: TextView? = null

    //ADS
    var nativeAdLayout: NativeAdLayout? = null
    var simpleNativeAd: SimpleNativeAd? = null

    //TikTok clipboard link push
    var clipboard: ClipboardManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_page_main, container, false)

        // The share flag is read here before onResume resets it, so the shared link is used
        // instead of the clipboard.
        if(ActivityMain.isUrlFromSend){
            url = ActivityMain.urlFromSend
        }

        urlField = v.findViewById<EditFieldView>(R.id.urlField)
        // Every text change in the field re-runs validation and, for a valid link, a new load.
        urlField?.onValueChangedAction = {
            onUrlUpdated()
        }

        incorrectUrlView = v.findViewById<View>(R.id.incorrectUrlView)
        buttonClearField = v.findViewById<View>(R.id.buttonClearField)
        buttonClearField?.setOnClickListener {
            urlField?.setText("")
        }

        videoItemView = v.findViewById<VideoItemView>(R.id.videoItemView)
        videoItemView?.hideMenu()

        emptyFieldView = v.findViewById<View>(R.id.emptyFieldView)
        videoLoadedView = v.findViewById<View>(R.id.videoLoadedView)
        videoLoadingView = v.findViewById<View>(R.id.videoLoadingView)
        videoLoadingErrorView = v.findViewById<View>(R.id.videoLoadingErrorView)
        buttonDownload = v.findViewById<View>(R.id.buttonDownload)

        buttonGuide = v.findViewById<View>(R.id.buttonGuide)
        buttonGuide?.setOnClickListener {
            if(context != null) {
                val i = Intent(requireContext(), ActivityGuide::class.java)
                startActivity(i)
            }
        }

        downloadBarField = v.findViewById<View>(R.id.downloadBarField)
        downloadProgressBar = v.findViewById<RectProgressBar>(R.id.downloadProgressBar)
        downloadProgressText = v.findViewById<TextView>(R.id.downloadProgressText)

        buttonDownload?.setOnClickListener {
            // The three callbacks passed below run in order: once at start, repeatedly with
            // progress, and once at the end with the result.
            if(context != null && videoJsonData != null && authorJsonData != null) {
                InemuTikTokApiUtils.videoDownload(requireContext(), videoJsonData!!, authorJsonData!!,
                    {
                        // Start: resets the bar to 0 and replaces the download button with the
                        // progress bar.
                        downloadProgressText?.text =
                            resources.getString(R.string.downloading_progress) + " 0%"

                        downloadProgressBar?.setProgressImmediate(0f)

                        buttonDownload?.visibility = View.GONE
                        downloadBarField?.visibility = View.VISIBLE
                        isDownloading = true
                    },
                    { progress ->
                        val downloadingText =
                            resources.getString(R.string.downloading_progress) + " " +
                                    (progress * 100).toInt() + "%"

                        downloadProgressBar?.progress = progress
                        downloadProgressText?.text = downloadingText
                    },
                    { isSuccess: Boolean ->
                        isDownloading = false

                        if (isSuccess){
                            // On success the full bar stays visible for one second; Timer runs its
                            // task off the main thread, so the view changes are posted back to the
                            // main looper.
                            val timer = Timer()
                            timer.schedule(object: TimerTask(){
                                override fun run() {
                                    Handler(Looper.getMainLooper()).post {
                                        buttonDownload?.visibility = View.VISIBLE
                                        downloadBarField?.visibility = View.GONE
                                    }
                                }
                            }, 1000)
                        }else{
                            buttonDownload?.visibility = View.VISIBLE
                            downloadBarField?.visibility = View.GONE
                        }

                        // Whether or not the download succeeded, an ad may be shown and the pager
                        // moves to page index 1, but only while the fragment is attached to an
                        // activity.
                        if(activity != null) {
                            App.tryToShowRepeatableAd(requireActivity())

                            //switch page
                            if (activity is ActivityMain) {
                                val main = activity as ActivityMain
                                main.viewPager?.setCurrentItem(1, true)
                            }
                        }
                    })
            }
        }

        buttonTryAgain = v.findViewById<View>(R.id.buttonTryAgain)
        buttonTryAgain?.setOnClickListener {
            // Retries with whatever url currently holds, starting a fresh request id.
            loadVideoAndAuthorData()
        }

        nativeAdLayout = v.findViewById<NativeAdLayout>(R.id.nativeAdViewHandler)
        // Stays hidden until the ad reports that it is shown and carries an ad object.
        nativeAdLayout?.visibility = View.GONE
        if(activity != null) {
            val act = requireActivity()
            simpleNativeAd = SimpleNativeAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", act)
            simpleNativeAd?.onShowAction = {
                if(simpleNativeAd != null && simpleNativeAd!!.ad != null) {
                    nativeAdLayout?.visibility = View.VISIBLE
                    nativeAdLayout?.updateViewFromAd(simpleNativeAd!!.ad!!)
                }
            }
        }

        //Hide all
        incorrectUrlView?.visibility = View.GONE
        buttonClearField?.visibility = View.GONE
        setState(STATE_DEFAULT)

        urlField?.setText(url)

        return v
    }

    fun onUrlUpdated(){
        url = urlField!!.text.toString()
        //Hide warning
        incorrectUrlView?.visibility = View.GONE

        // An empty field drops any pending load, shows the empty panel and hides the clear button.
        // An invalid link only shows the warning and leaves the current panel as it is.
        if(url.isNotEmpty()) {
            if (InemuTikTokApi.isValidTikTokVideoUrl(url)) {
                incorrectUrlView?.visibility = View.GONE
                loadVideoAndAuthorData()
            } else {
                //show warning
                incorrectUrlView?.visibility = View.VISIBLE
            }
            buttonClearField?.visibility = View.VISIBLE
        }else{
            // Raising the id makes any in-flight callback fail its check, so an old response
            // cannot replace the empty panel.
            requestId++
            setState(STATE_DEFAULT)
            buttonClearField?.visibility = View.GONE
        }
    }

    fun loadVideoAndAuthorData(){
        // Together with STATE_LOADING, which clears the item view, no stale video stays on screen
        // or available to the download button.
        videoJsonData = null
        setState(STATE_LOADING)
        requestId++
        val localRequestId = requestId

        // Without a context no request is sent and the loading panel stays shown.
        if(context != null) {
            InemuTikTokApi.getVideoJsonData(requireContext(), url)
                { videoJsonData: InemuTikTokApi.VideoJsonData?,
                  authorJsonData: InemuTikTokApi.AuthorJsonData? ->
                    // Ignore responses of requests that were superseded by a newer one
                    if (localRequestId == requestId) {
                        if (videoJsonData != null && authorJsonData != null) {

                            this.videoJsonData = videoJsonData
                            this.authorJsonData = authorJsonData
                            setState(STATE_LOADED)
                        } else {
                            setState(STATE_LOADING_ERROR)
                        }
                    }
                }
        }
    }

    /**
     * Each branch sets all four panels; LOADED also pushes the stored data into the item view. Any
     * other value changes nothing.
     */
    fun setState(state: Int) {
        if (state == STATE_DEFAULT) {
            emptyFieldView?.visibility = View.VISIBLE
            videoLoadedView?.visibility = View.GONE
            videoLoadingView?.visibility = View.GONE
            videoLoadingErrorView?.visibility = View.GONE
        }

        if (state == STATE_LOADED) {
            emptyFieldView?.visibility = View.GONE
            videoLoadedView?.visibility = View.VISIBLE
            videoLoadingView?.visibility = View.GONE
            videoLoadingErrorView?.visibility = View.GONE
            videoItemView?.videoJsonData = videoJsonData
            videoItemView?.authorJsonData = authorJsonData
        }

        if (state == STATE_LOADING) {
            emptyFieldView?.visibility = View.GONE
            videoLoadedView?.visibility = View.GONE
            videoItemView?.videoJsonData = null
            videoItemView?.authorJsonData = null
            videoLoadingView?.visibility = View.VISIBLE
            videoLoadingErrorView?.visibility = View.GONE
        }

        if (state == STATE_LOADING_ERROR) {
            emptyFieldView?.visibility = View.GONE
            videoLoadedView?.visibility = View.GONE
            videoLoadingView?.visibility = View.GONE
            videoLoadingErrorView?.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clipboard = context?.getSystemService()
        // The listener is only registered below Android Q, and onDestroy removes it under the same
        // condition, so registration and removal always pair.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && clipboard != null) {
            Log.e("onPrimaryClipListener", "addPrimaryClipChangedListener")
            clipboard?.addPrimaryClipChangedListener(onPrimaryClipListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the native ad; the field is nulled so the show callback's null check fails
        // afterwards.
        simpleNativeAd?.destroy()
        simpleNativeAd = null
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && clipboard != null) {
            Log.e("onPrimaryClipListener", "removePrimaryClipChangedListener")
            clipboard?.removePrimaryClipChangedListener(onPrimaryClipListener)
        }
    }

    /**
     * Only raises a notification for a valid TikTok link and leaves the field alone; a detached
     * fragment ignores the change.
     */
    private val onPrimaryClipListener = ClipboardManager.OnPrimaryClipChangedListener {
        Log.e("onPrimaryClipListener", "")
        val context = context
        if(context == null) return@OnPrimaryClipChangedListener
        val clipboardLink = getTikTokUrlFromClipboard()
        if(clipboardLink != null){
            TikTokCopiedLinkPush.show(requireContext().applicationContext)
        }
    }

    /**
     * Takes the text of the first clip item; returns null when there is no clip, the clip has no
     * items, the text is null, or it is not a valid TikTok video URL.
     */
    fun getTikTokUrlFromClipboard(): String?{
        var clipboardUrl: String? = null
        if(clipboard != null && clipboard!!.hasPrimaryClip()){
            val primaryClip = clipboard!!.primaryClip
            if(primaryClip != null && primaryClip.itemCount > 0){
                clipboardUrl = primaryClip.getItemAt(0).coerceToText(activity)?.toString()
            }
        }

        return if (clipboardUrl != null && InemuTikTokApi.isValidTikTokVideoUrl(clipboardUrl)){
            clipboardUrl
        }else{
            null
        }
    }

    override fun onResume() {
        super.onResume()

        if(!ActivityMain.isUrlFromSend){
            // Deferred with post so the clipboard is read on a later main-thread pass; the url
            // comparison stops the same link from being set again, and so reloaded, on every
            // resume.
            urlField?.post {
                val clipboardUrl = getTikTokUrlFromClipboard()
                if(clipboardUrl != null && url != clipboardUrl){
                    url = clipboardUrl
                    urlField?.setText(clipboardUrl)
                }
            }
        }

        // The share flag applies only to the first resume after a share, so that the shared link
        // is not replaced by the clipboard; later resumes check the clipboard again.
        ActivityMain.isUrlFromSend = false
    }
}
