/*
 * Chrome client of the news page: shows the page's title in the top bar.
 */
package com.evrolio.zjzcamera.v2.news

import android.webkit.WebChromeClient
import android.webkit.WebView

import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MyWebViewChromeClient(private val topBar: QMUITopBarLayout) : WebChromeClient() {

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        topBar.setTitle(title)
    }
}
