/*
 * News list rows: VHOne (one thumbnail) over item_news_one, VHThree (three thumbnails and the ad
 * slot) over item_news_three.
 */
package com.evrolio.zjzcamera.v2.news

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrolio.zjzcamera.databinding.ItemNewsOneBinding
import com.evrolio.zjzcamera.databinding.ItemNewsThreeBinding

class VHOne(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * bind does not inflate: the view must already be inflated from item_news_one, or the binding
     * fails when a required id is missing.
     */
    private val binding = ItemNewsOneBinding.bind(view)
    val title: TextView = binding.newsItemTitle
    val img: ImageView = binding.newsItemIv
    val item1: View = binding.newsItem1
}

/**
 * Same pattern as VHOne over item_news_three; the views are looked up once per holder instead of
 * on every bind.
 */
class VHThree(view: View) : RecyclerView.ViewHolder(view) {
    private val binding = ItemNewsThreeBinding.bind(view)
    val title: TextView = binding.newsItemTitleTh
    val img1: ImageView = binding.newsItemTitleThIv1
    val img2: ImageView = binding.newsItemTitleThIv2
    val img3: ImageView = binding.newsItemTitleThIv3
    val item3: View = binding.newsItem3
    /**
     * Typed as a ViewGroup so child views can be added into the slot.
     */
    val ad: ViewGroup = binding.itemNewsThreeLineNativeAd
}
