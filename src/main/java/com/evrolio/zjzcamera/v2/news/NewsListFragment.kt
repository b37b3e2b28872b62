/*
 * Shows one news tab, named by the TAB_TITLE argument, as a RecyclerView with pull-to-refresh and
 * load-more. reqData fetches pages of 30 for that tab, tracks how many items are loaded in offset,
 * and passes each page to NewsListAdapter. A feed ad is loaded into the adapter once the host
 * activity has window focus. onDestroyView frees that ad and drops requests still in flight.
 */
package com.evrolio.zjzcamera.v2.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evrolio.zjzcamera.R
import com.evrolio.zjzcamera.ad.pos.AdFeed
import com.evrolio.zjzcamera.v2.news.model.Resp
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable

import rxhttp.wrapper.param.RxHttp

class NewsListFragment : Fragment() {

    private var newsListRefreshLayout: SmartRefreshLayout? = null
    private var newsListProgressBar: ProgressBar? = null
    private var adapter: NewsListAdapter? = null
    /**
     * Number of items loaded so far for this tab, used as the starting offset of the next
     * load-more page.
     */
    private var offset = 0
    private var tabTitle = "top"
    /**
     * Holds the pending requests so that clear() in onDestroyView stops their callbacks from
     * reaching views that are gone.
     */
    private val requests = CompositeDisposable()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The tab title is required: it forms part of the request path, and the !! throws if it is
        // absent.
        tabTitle = arguments?.getString("TAB_TITLE")!!
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_news_list, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.news_list)
        newsListRefreshLayout = view.findViewById(R.id.news_list_refresh_layout)
        newsListProgressBar = view.findViewById(R.id.news_list_progress_bar)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        adapter = NewsListAdapter(activity!!)
        recyclerView.adapter = adapter

        newsListRefreshLayout?.setRefreshHeader(ClassicsHeader(activity))
        newsListRefreshLayout?.setRefreshFooter(ClassicsFooter(activity))
        newsListRefreshLayout?.setOnRefreshListener {
            reqData(false, false)
        }
        newsListRefreshLayout?.setOnLoadMoreListener {
            reqData(false, true)
        }
        // Only this first load shows the progress bar; later refreshes use the header and footer
        // indicators.
        reqData(true, false)
        // The feed ad is asked for once the host activity has window focus (AdFeed needs a ready host).
        val activity = requireActivity()
        // If the window already has focus, a focus listener would not fire for it, so the ad loads
        // at once. Otherwise a listener loads it on the first gain of focus and removes itself.
        if (activity.hasWindowFocus()) {
            AdFeed(activity, 1, adapter).loadFeed()
        } else {
            view.viewTreeObserver.addOnWindowFocusChangeListener(object : ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    if (!hasFocus) return
                    view.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                    AdFeed(activity, 1, adapter).loadFeed()
                }
            })
        }
    }

    override fun onDestroyView() {
        // The ad is released while the adapter still holds it, before the views are torn down.
        adapter?.releaseAd()
        requests.clear()
        super.onDestroyView()
    }

    private fun reqData(
            first: Boolean,
            loadMore : Boolean,
    ) {
        if (first) newsListProgressBar?.visibility = View.VISIBLE
        // Load-more asks from the current offset, and a refresh asks from 0.
        requests.add(RxHttp.get("")
                .setUrl("http://api.example:8085/news/list/$tabTitle?limit=30&offset=${if (loadMore) offset else 0}")
                .asClass(Resp::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ resp ->

                    if (resp != null && resp.data != null) {
                        // A refresh resets offset to the page size, and load-more adds to it. For
                        // example, offset 30 plus a 30-item page gives 60, while a refresh
                        // returning 30 items sets it to 30.
                        offset = (if (loadMore) offset else 0) + resp.data!!.size
                        adapter?.setData(resp.data, loadMore)
                    }

                    // The indicator that started the request is closed; the error branch passes
                    // false to mark it as failed.
                    if (loadMore) {
                        newsListRefreshLayout?.finishLoadMore()
                    } else {
                        newsListRefreshLayout?.finishRefresh()
                    }

                    if (first) newsListProgressBar?.visibility = View.GONE
                }, {
                    // A failure leaves offset and the list unchanged, so the next load-more
                    // repeats the same offset.
                    if (first) newsListProgressBar?.visibility = View.GONE
                    if (loadMore) {
                        newsListRefreshLayout?.finishLoadMore(false)
                    } else {
                        newsListRefreshLayout?.finishRefresh(false)
                    }
                }))
    }


}
