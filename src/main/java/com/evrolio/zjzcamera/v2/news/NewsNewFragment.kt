/*
 * Builds a tabbed news screen. When its view is created, it binds the views and sets the top bar
 * title. It then makes one NewsListFragment per category key, each carrying its key as an
 * argument, and hands them to a NewsPageAdapter on the view pager. Linking the tab layout to the
 * pager replaces the tabs added in the loop with ones labelled from the adapter's titles.
 */
package com.evrolio.zjzcamera.v2.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import butterknife.BindView
import butterknife.ButterKnife
import com.evrolio.zjzcamera.R
import com.evrolio.zjzcamera.v2.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.QMUIViewPager

class NewsNewFragment : BaseFragment() {
    @BindView(R.id.news_view_page)
    lateinit var viewPager: QMUIViewPager

    @BindView(R.id.news_toolbar)
    lateinit var topBarLayout: QMUITopBarLayout

    @BindView(R.id.news_tab_layout)
    lateinit var tabLayout: TabLayout


    companion object {

        var fragment: NewsNewFragment? = null
        /**
         * Creates the fragment on first access and returns that same object afterwards; because
         * fragment is public, setting it to null makes the next access build a new one.
         */
        val instance: NewsNewFragment
            get() {
                if (fragment == null) {
                    fragment = NewsNewFragment()
                }
                return fragment!!
            }

        const val TAB_TITLE = "TAB_TITLE"
    }

    override fun onCreateView(): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.fragment_news_new, null)
        // Binding must come before any use of the lateinit views below, which throw until they are
        // assigned.
        ButterKnife.bind(this, view)
        topBarLayout.setTitle(getString(R.string.tab_news))
        initTabsAndPages()
        return view
    }

    var fragmentList: MutableList<NewsListFragment> = ArrayList()

    /**
     * Index-aligned with tabTitles: position i sends pageTitles[i] to its page and shows
     * tabTitles[i] as its label, so both lists must keep the same length and order.
     */
    val pageTitles = mutableListOf(
            "top",
            "shehui",
            "guonei",
            "guoji",
            "yule",
            "tiyu",
            "junshi",
            "keji",
            "caijing",
            "shishang")

    val tabTitles = mutableListOf(
            "头条",
            "社会",
            "国内",
            "国际",
            "娱乐",
            "体育",
            "军事",
            "科技",
            "财经",
            "时尚")

    private fun initTabsAndPages() {
        for (titleItem in pageTitles) {
            val tab = tabLayout.newTab().setText(titleItem)
            tabLayout.addTab(tab)
            val newsListFragment = NewsListFragment()
            val bundle = Bundle()
            // The argument is the category key from pageTitles, not the displayed label.
            bundle.putString(TAB_TITLE, titleItem)
            newsListFragment.arguments = bundle
            fragmentList.add(newsListFragment)
        }
        // childFragmentManager makes the page fragments children of this fragment.
        newsPageAdapter = NewsPageAdapter(childFragmentManager, tabTitles, fragmentList)
        viewPager.adapter = newsPageAdapter
        tabLayout.setupWithViewPager(viewPager)
    }

    var newsPageAdapter: NewsPageAdapter? = null


}
