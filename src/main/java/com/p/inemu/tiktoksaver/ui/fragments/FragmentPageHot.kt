/*
 * Shows a trending web page inside an embedded WebView, with a progress bar that signals resource
 * loading. onCreateView inflates the layout, looks up the views and attaches a WebViewClient. That
 * client shows the bar at 0.3 while resources load and hides it, reset to 0, on page start,
 * finish, commit, errors, auth or certificate requests and renderer loss. onPageStarted also
 * intercepts "snssdk" links: it sends the WebView back to the trending page and passes part of the
 * link to InemuTikTokApiUtils.openTikTokVideo. onResume and onPause pair the WebView's own resume
 * and pause with setting and clearing a back-press override on ActivityMain, so they rely on
 * onCreateView having set activityMain.
 */
package com.p.inemu.tiktoksaver.ui.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.p.inemu.tiktokapi.InemuTikTokApiUtils
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.ui.activities.ActivityMain
import com.p.inemu.ui.RectProgressBar

public class FragmentPageHot : Fragment() {

    /**
     * Set in onCreateView by casting the host activity, which throws if the host is not an
     * ActivityMain; onResume and onPause dereference it with !!.
     */
    var activityMain: ActivityMain? = null

    /**
     * Visible at 0.3 while resources load; every other client callback hides it and resets it to
     * 0.
     */
    var loadProgressBar: RectProgressBar? = null

    var webView: WebView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView: View = inflater.inflate(R.layout.fragment_page_hot, container, false)
        activityMain = requireActivity() as ActivityMain

        webView = rootView.findViewById(R.id.webView)
        loadProgressBar = rootView.findViewById(R.id.loadProgressBar)

        webView?.webViewClient =
            object : WebViewClient() {
                // Runs once per resource request, so the bar shows a fixed 0.3 rather than real
                // progress.
                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)
                    loadProgressBar?.visibility = View.VISIBLE
                    loadProgressBar?.progress = 0.3f
                }

                // The super call keeps the default handling, which cancels the request, so the bar
                // is hidden because no load will follow.
                override fun onReceivedClientCertRequest(
                    view: WebView?,
                    request: ClientCertRequest?,
                ) {
                    super.onReceivedClientCertRequest(view, request)
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }

                // The same reasoning as the certificate case: default handling cancels the auth
                // request, so loading stops here.
                override fun onReceivedHttpAuthRequest(
                    view: WebView?,
                    handler: HttpAuthHandler?,
                    host: String?,
                    realm: String?,
                ) {
                    super.onReceivedHttpAuthRequest(view, handler, host, realm)
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Log.e("webView", "onPageStarted url $url")

                    // Holds the first six characters of the URL, compared below against the scheme
                    // prefix.
                    val protocolURL: String? = url?.substring(0, 6)

                    // For such a link, long enough to hold the ID, the WebView goes back to the
                    // trending page, and the video opens through InemuTikTokApiUtils. The context
                    // check keeps requireContext() from throwing when the fragment is detached.
                    if (context != null && protocolURL != null && protocolURL == "snssdk" && url.length >= 45) {
                        // Stops the intercepted navigation before replacing it, so the WebView
                        // does not try to load the link itself.
                        webView?.stopLoading()
                        webView?.loadUrl("https://www.tiktok.com/trending")
                        // For a 45-character URL this takes the 19 characters at indices 26
                        // through 44; the length check above keeps the end index in range.
                        val videoEncryptedID = url.substring(26, 45)
                        InemuTikTokApiUtils.openTikTokVideo(requireContext(), videoEncryptedID)
                    }
                    // Also runs for intercepted links, so the bar is hidden even when the trending
                    // page is reloaded.
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }

                override fun onPageCommitVisible(view: WebView?, url: String?) {
                    super.onPageCommitVisible(view, url)
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }

                // Hides the bar before delegating; the returned value from super tells the WebView
                // whether the app handled the renderer loss.
                override fun onRenderProcessGone(
                    view: WebView?,
                    detail: RenderProcessGoneDetail?,
                ): Boolean {
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                    return super.onRenderProcessGone(view, detail)
                }

                // Fires for failures of any resource, not only the main page, so one failed
                // subresource also hides the bar.
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    loadProgressBar?.visibility = View.GONE
                    loadProgressBar?.progress = 0f
                }
            }

        webView?.setWebChromeClient(WebChromeClient())

        val webSettings: WebSettings? = webView?.settings
        // Settings are applied before the first loadUrl so the initial page loads with DOM storage
        // and scripts enabled.
        webSettings?.setDomStorageEnabled(true)
        webSettings?.setJavaScriptEnabled(true)
        // A fixed mobile user agent string sent with every request this WebView makes.
        webSettings?.setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
        // Initial load, using the same page that onPageStarted returns to after an intercepted
        // link.
        webView?.loadUrl("https://www.tiktok.com/trending")
        return rootView
    }

    override fun onResume() {
        Log.e(tag, "onResume")
        super.onResume()
        // Paired with webView.onPause in onPause, so the WebView resumes and pauses along with
        // this fragment.
        webView?.onResume()
        // Back press returns to the second page of the pager
        activityMain!!.onBackPressedActionOverride = {
            activityMain?.viewPager?.setCurrentItem(1, true)
        }
    }

    override fun onPause() {
        Log.e(tag, "onPause")
        super.onPause()
        webView?.onPause()
        // Clearing the override means a back press on another page no longer runs this page's
        // pager action.
        activityMain!!.onBackPressedActionOverride = null
    }
}
