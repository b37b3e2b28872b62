/*
 * MainActivity's first fragment: a pager of the three home pages (证件照, news, 我的) with a tab bar
 * under it.
 */
package com.evrolio.zjzcamera.v2.fragment;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.v2.base.BaseFragment;
import com.evrolio.zjzcamera.v2.news.NewsNewFragment;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends BaseFragment {

    @Override
    protected View onCreateView() {
        // With a null parent the root element's layout_ attributes are not applied; the fragment
        // attaches the returned view itself.
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);
        ViewPager pager = root.findViewById(R.id.home_pager);
        String[] titles = {"证件照", getString(R.string.tab_news), "我的"};
        // With three pages a limit of 3 keeps every page alive, so swiping never destroys and
        // rebuilds one.
        pager.setOffscreenPageLimit(titles.length);
        // Pages go to the child fragment manager, so they belong to this fragment; with this
        // behaviour only the page on screen reaches RESUMED and the others stay STARTED.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls this only when it has no fragment for the position yet; a page
                // it already holds is reused, so createPage runs once per position.
                return createPage(position);
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabs = root.findViewById(R.id.home_tabs);
        // Builds one tab per page from getPageTitle and keeps the selected tab and the current
        // page in step.
        tabs.setupWithViewPager(pager);
        return root;
    }

    private Fragment createPage(int position) {
        switch (position) {
            case 0:
                return new PhotoFragment();
            case 1:
                // A fresh news page per home screen: one left from an earlier start cannot be re-added.
                NewsNewFragment.Companion.setFragment(null);
                return NewsNewFragment.Companion.getInstance();
            case 2:
                return new ShopFragment();
            default:
                return new Fragment();
        }
    }
}
