/*
 * Shows one news article from the NEWS_URL extra in an AgentWeb view below a top bar. The first
 * time the window gains focus, it shows one native ad in the ad container. The page loads only
 * when the extra is present, and the back button simply closes the screen.
 */
package com.evrolio.zjzcamera.v2.news

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.evrolio.zjzcamera.R
import com.evrolio.zjzcamera.ad.pos.AdNative
import com.just.agentweb.AgentWeb
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class NewsActivity : AppCompatActivity() {
    private var adRequested = false

    companion object {
        const val NEWS_URL = "news_url"
        const val NEWS_TITLE = "news_title"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news_new)
        // The status bar is made translucent and tinted with the app primary color.
        QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.app_primary_color))

        val url = intent.getStringExtra(NEWS_URL)

        val newsNewToolbar: QMUITopBarLayout = findViewById(R.id.news_new_toolbar)
        val container: FrameLayout = findViewById(R.id.news_new_container)

        newsNewToolbar.setTitleGravity(Gravity.CENTER_VERTICAL)
        newsNewToolbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        if (url != null) {
            // AgentWeb builds its WebView inside container, shows its default loading indicator,
            // and is given a chrome client that holds the top bar.
            AgentWeb.with(this)
                    .setAgentWebParent(container, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    .useDefaultIndicator()
                    .setWebChromeClient(MyWebViewChromeClient(newsNewToolbar))
                    .createAgentWeb()
                    .ready()
                    .go(url)
        }
    }

    // The native ad is asked for once the page has window focus (AdNative needs a ready host).
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus losses are ignored, and adRequested stays true for the life of the activity, so
        // regaining focus never shows a second ad.
        if (!hasFocus || adRequested) return
        adRequested = true
        AdNative(this, findViewById(R.id.news_new_ad_container)).show()
    }
}
