/*
 * Shows the downloads history as a list and a native ad that appears only once an ad is loaded.
 * DownloadsHistory is queried asynchronously through callbacks: first for the row count that sizes
 * the adapter, then per bound row for that row's video and author data. The fragment listens to
 * InemuTikTokApi from onCreate to onDestroy, so the listener spans the whole fragment and not just
 * its view. Download and delete events re-read the count and refresh every row.
 */
package com.p.inemu.tiktoksaver.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.p.inemu.adsapi.NativeAdLayout
import com.p.inemu.adsapi.SimpleNativeAd
import com.p.inemu.tiktokapi.InemuTikTokApi
import com.p.inemu.tiktokapi.TikTokApiListener
import com.p.inemu.tiktoksaver.R
import com.p.inemu.tiktoksaver.downloadsHistory.DownloadsHistory
import com.p.inemu.tiktoksaver.ui.views.VideoItemView
import com.p.inemu.ui.UniversalRecyclerAdapter
import com.p.inemu.ui.getDpToPx

class FragmentPageDownloads : Fragment(), TikTokApiListener {

    var recyclerView: RecyclerView? = null
    var recyclerAdapter: UniversalRecyclerAdapter? = null
    var nativeAdLayout: NativeAdLayout? = null
    var simpleNativeAd: SimpleNativeAd? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_page_downloads, container, false)
        recyclerView = root?.findViewById(R.id.recyclerView)

        recyclerView!!.context.also {
            val divider = DividerItemDecoration(it, DividerItemDecoration.VERTICAL)
            // The divider is drawn with the transparent color resource, so it separates rows
            // without a visible line.
            ResourcesCompat.getDrawable(resources, R.color.transparent, null)!!.let {
                divider.setDrawable(it)
            }
            recyclerView?.addItemDecoration(divider)
        }

        // The adapter is built inside the count callback, so the list has no adapter until the
        // count is delivered.
        DownloadsHistory.getVideosCount {
            recyclerAdapter = UniversalRecyclerAdapter(it, { parent, _ ->
                VideoItemView(parent.context).apply {
                    isInDownloadsList = true
                    setPadding(0, 0, 0, getDpToPx(16))
                }
            }, { holder, pos ->
                val videoItem = holder.itemView as VideoItemView
                // A recycled view is cleared before the lookup, so it does not keep showing its
                // previous row while the new one loads.
                videoItem.videoJsonData = null
                videoItem.authorJsonData = null
                // The adapter position is used directly as the history row index, so position 3
                // asks for row 3.
                DownloadsHistory.getVideoByRow(pos.toLong()) {
                    // A lookup that returns after the holder was bound to another row is dropped.
                    it?.takeIf { holder.bindingAdapterPosition == pos }?.let {
                        // Only the id and title come from history; the other video fields are left
                        // null.
                        videoItem.videoJsonData = (
                            InemuTikTokApi.VideoJsonData(
                                it.videoId,
                                null,
                                null,
                                null,
                                it.title
                            )
                        )
                        videoItem.authorJsonData = (
                            InemuTikTokApi.AuthorJsonData(
                                it.authorId,
                                it.authorUniqueName,
                                it.authorName,
                                null
                            )
                        )
                    }
                }
            })
            recyclerView?.adapter = recyclerAdapter


            nativeAdLayout = root?.findViewById(R.id.nativeAdViewHandler)
            // The ad area stays hidden until onShowAction finds a loaded ad.
            nativeAdLayout?.visibility = View.GONE
            // This check guards requireActivity, which throws when the fragment has no activity.
            if (activity != null) {
                // The ad of an earlier view of this fragment is released first.
                simpleNativeAd?.destroy()
                simpleNativeAd = SimpleNativeAd("ca-app-pub-0000000000000000/0000000000", requireActivity())
                simpleNativeAd?.onShowAction = {
                    simpleNativeAd?.ad?.let {
                        nativeAdLayout?.visibility = View.VISIBLE
                        nativeAdLayout?.updateViewFromAd(it)
                    }
                }
            }
        }
        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        InemuTikTokApi.addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here pairs with the addListener call in onCreate.
        InemuTikTokApi.removeListener(this)
        simpleNativeAd?.destroy()
        simpleNativeAd = null
    }

    override fun onVideoDownloaded(videoId: String) {
        super.onVideoDownloaded(videoId)
        // The count is re-read rather than incremented, and notifyDataSetChanged rebinds every
        // row, each re-querying history.
        DownloadsHistory.getVideosCount {
            // If the adapter has not been created yet, this is skipped; the adapter will read the
            // current count when it is built.
            recyclerAdapter?.itemsCount = it
            recyclerAdapter?.notifyDataSetChanged()
        }
    }

    override fun onVideoDeleted(videoId: String) {
        super.onVideoDeleted(videoId)
        DownloadsHistory.getVideosCount {
            recyclerAdapter?.itemsCount = it
            recyclerAdapter?.notifyDataSetChanged()
        }
    }
}
