/*
 * Serves prebuilt page fragments to a view pager by position, with each page title taken from
 * titleList at the same index. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page
 * reaches resumed.
 */
package com.evrolio.zjzcamera.v2.news

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class NewsPageAdapter(
    fm: FragmentManager,
    private var titleList: List<String>,
    var list: List<NewsListFragment>
) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        return list[position]
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // titleList must be at least as long as list, or this call goes out of bounds.
        return titleList[position]
    }

}
