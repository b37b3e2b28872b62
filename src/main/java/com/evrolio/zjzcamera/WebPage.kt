/*
 * Shows a web page in a WebView screen, taking its title and address from the TITLE and LINK
 * intent extras. onCreate reads both extras before initTopBar and initView run, because the top
 * bar shows the title and initView loads the link. The WebView client hands links that are not
 * http(s) to other apps. After each page finishes, it injects script that hides some page elements
 * and then hides the loading overlay after a short delay.
 */
package com.evrolio.zjzcamera

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.qmuiteam.qmui.widget.webview.QMUIWebViewClient

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

class WebPage : AppCompatActivity() {

    companion object {
        const val TITLE = "data:title"
        const val LINK = "data:link"
    }

    private var link: String? = null
    private var title: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_web)
        // Web contents debugging is on only when the app is built debuggable, which is tested as a
        // bit in the application flags.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        this.title = intent.getStringExtra(TITLE)
        this.link = intent.getStringExtra(LINK)
        initTopBar()
        initView()
    }

    private fun initTopBar() {
        val closeBtn: ImageView = findViewById(R.id.close)
        val backBtn: ImageView = findViewById(R.id.back)
        val titleView: TextView = findViewById(R.id.page_title)
        val webView: WebView = findViewById(R.id.web)

        closeBtn.setOnClickListener {
            finish()
        }

        backBtn.setOnClickListener {
            // Back walks the WebView history first and closes the screen only when there is no
            // earlier page.
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                finish()
            }
        }

        titleView.text = this.title
    }

    private fun initView() {
        val webView: WebView = findViewById(R.id.web)
        val loadingLayout: FrameLayout = findViewById(R.id.loading_layout)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : QMUIWebViewClient(true, true) {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // With no URL, returning false lets the WebView load the request itself.
                if (request?.url == null) {
                    return false
                }


                val url = request.url.toString()
                if (!url.startsWith("http://")
                    && !url.startsWith("https://")) {
                    // 非http(s)链接交给系统处理
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, request.url)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector keeps the intent implicit, so the system
                        // resolves it only by the URL and the browsable category. If starting it
                        // throws, for example when no app handles the scheme, the error is ignored
                        // and the link still counts as handled.
                        intent.component = null
                        intent.selector = null
                        startActivity(intent)
                    } catch (e: java.lang.Exception) {
                    }

                    return true
                }

                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // The script runs in the loaded page. It hides every button element, any link
                // whose href equals one fixed download address, the first header element, and the
                // first element with one particular class pair. The lookups that may find nothing
                // are null-checked.
                val js = "javascript:" +
                        "(function(){\n" +
                        "var btns =document.getElementsByTagName('Button'); for(var i=0;i<btns.length;i++){" +
                        "btns[i].style.display='none'};\n" +
                        "var as =document.getElementsByTagName('a'); for(var i=0;i<as.length;i++){ " +
                        "if(as[i].href=='https://www.yinxiang.com/download/')" +
                        " as[i].style.display='none'};\n" +
                        "var mheader=document.getElementsByTagName('header')[0];if(mheader){mheader.style.display='none'}\n" +
                        "var mfooter=document.getElementsByClassName('sc-jWBwVP eBgsec')[0];if(mfooter){mfooter.style.display='none'}\n" +
                        "})()"
                if (view != null)
                    view.loadUrl(js)


                // The overlay is hidden 600 ms after each page finish, on the main thread because
                // it changes a view.
                Observable.timer(600, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        loadingLayout.visibility = View.GONE
                    }
            }
        }
        // Downloads are not handled in the app; the URL is passed to whichever app can view it.
        webView.setDownloadListener { url, _, _, _, _ ->
            //调用系统浏览器下载
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            startActivity(intent)
        }
        webView.webChromeClient = WebChromeClient()
        // The !! throws if the LINK extra was missing.
        webView.loadUrl(this.link!!)
    }
}
