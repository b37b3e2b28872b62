/*
 * Binds News items to two row layouts, a single-image row and a three-image row, and opens
 * NewsActivity with the item url on tap. It receives a feed ad through the AdFeed callbacks and
 * keeps one ad view and its release key at a time. That view is placed into a three-image row
 * whose position is a multiple of 3. setAd replaces any earlier ad, releaseAd detaches and frees
 * it, and recycling the row that holds it frees it too. setData either replaces the list or
 * appends to it.
 */
package com.evrolio.zjzcamera.v2.news

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.evrolio.zjzcamera.R
import com.evrolio.zjzcamera.ad.pos.AdFeed
import com.evrolio.zjzcamera.v2.news.model.News
import com.qq.e.ads.nativ.NativeExpressADView

class NewsListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    AdFeed.OnAdListInterface {

    companion object {
        private const val TYPE_ONE = 1
        private const val TYPE_THREE = 2
    }

    private var dataList : MutableList<News> = ArrayList()

    // The feed ad's view and the object AdFeed.release takes; it goes into the first kept ad slot
    // (VHThree.ad on a row with layoutPosition % 3 == 0) that binds.
    private var adView: View? = null
    private var adKey: Any? = null

    private fun getViewType(position: Int) : Int {
        if (dataList.isEmpty()) {
            return TYPE_ONE
        }

        // Only a non-empty thumbnail_pic_s02 selects the three-image row. An item with just
        // thumbnail_pic_s set gets TYPE_ONE.
        val newsThumbUrl = dataList[position].thumbnail_pic_s02
        return if (newsThumbUrl == null || newsThumbUrl.isEmpty()) {
            TYPE_ONE
        } else {
            TYPE_THREE
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_ONE) {
            val itemOneView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_news_one, parent, false)
            return VHOne(itemOneView)
        } else {
            val itemThreeView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_news_three, parent, false)
            return VHThree(itemThreeView)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = dataList[position]
        if (holder is VHOne) {
            holder.title.text = data.title
            Glide.with(holder.img).load(data.thumbnail_pic_s).into(holder.img)

            // The listener is set again on each bind so it captures this row's data, not the data
            // of the item a reused holder showed before.
            holder.item1.setOnClickListener {
                if (!data.url.isNullOrEmpty()) {
                   startNewsActivity(context, data.url!!)
                } else {
                    Toast.makeText(context, "未能获取到新闻地址", Toast.LENGTH_SHORT).show()
                }
            }
        }

        if (holder is VHThree) {
            holder.title.text = data.title
            Glide.with(holder.img1).load(data.thumbnail_pic_s).into(holder.img1)
            Glide.with(holder.img2).load(data.thumbnail_pic_s02).into(holder.img2)
            Glide.with(holder.img3).load(data.thumbnail_pic_s03).into(holder.img3)

            holder.item3.setOnClickListener {
                if (!data.url.isNullOrEmpty()) {
                    startNewsActivity(context, data.url!!)
                } else {
                    Toast.makeText(context, "未能获取到新闻地址", Toast.LENGTH_SHORT).show()
                }
            }

            // A reused holder may still carry the ad, so rows at positions not divisible by 3
            // clear the slot; for example, position 4 gives 4 % 3 = 1 and is cleared. At positions
            // 0, 3, 6 the ad is added only if it has no parent yet, so it sits in just one row.
            if (holder.layoutPosition % 3 != 0) {
                holder.ad.removeAllViews()
            } else if (adView != null && adView!!.parent == null) {
                holder.ad.addView(adView)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Recycling the row that holds the ad frees it completely, and no row shows an ad again
        // until setAd is called.
        if (holder is VHThree && adView != null && adView!!.parent == holder.ad) releaseAd()
    }

    override fun onTTAd(ads: List<TTNativeExpressAd>) {
        // ads must hold at least one entry; only the first is rendered and kept. Its express view
        // is shown, and the ad object is the key later passed to AdFeed.release.
        ads[0].render()
        setAd(ads[0].expressAdView, ads[0])
    }

    override fun onQQAd(ads: List<NativeExpressADView>) {
        ads[0].render()
        // Here the view itself serves both as the shown view and as the release key.
        setAd(ads[0], ads[0])
    }

    private fun setAd(view: View, key: Any) {
        // Any previous ad is freed before the new one is stored. The full rebind then lets the
        // first matching row take it.
        releaseAd()
        adView = view
        adKey = key
        notifyDataSetChanged()
    }

    /** Takes the feed ad out of its row and releases it (its row or the screen goes). */
    fun releaseAd() {
        (adView?.parent as? ViewGroup)?.removeView(adView)
        adKey?.let { AdFeed.release(it) }
        adView = null
        adKey = null
    }

    private fun startNewsActivity(context: Context, url: String) {
        val intent = Intent(context, NewsActivity::class.java)
        intent.putExtra(NewsActivity.NEWS_URL, url)
        context.startActivity(intent)
    }

    fun setData(list : List<News>?, loadMore : Boolean = false) {
        if (list != null) {
            if (loadMore) {
                // Appended items follow the current ones. For example, 30 items plus 30 more
                // notify positions 30 to 59, and the full notify below runs for both paths.
                val index = dataList.size
                val count = list.size
                dataList.addAll(list)
                notifyItemRangeChanged(index, count)
            } else {
                dataList.clear()
                dataList.addAll(list)
            }
            notifyDataSetChanged()
        }
    }

}
