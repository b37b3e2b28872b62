/*
 * Supplies the two pages of a photo preview pager, each a SinglePicFragment built from the same
 * file path, size and original-style flag. Page 0 uses mode 1 and page 1 uses mode 2. The adapter
 * remembers the fragments it creates so callers can reach them by position.
 */
package com.evrolio.zjzcamera;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrolio.zjzcamera.model.PicSize;

import java.util.HashMap;
import java.util.Map;

class PicPreviewFragmentAdapter extends FragmentPagerAdapter {
    private PicSize size;
    private String filePath;
    /**
     * Passed unchanged to every page; the three-argument constructor leaves it false.
     */
    private boolean isOriginalStyle; // 是否为原证件风格
    /**
     * Filled only in getItem, which the pager calls only when it has no fragment for that position
     * yet. getCreatedFragment therefore returns null for any page this adapter instance did not
     * build.
     */
    private Map<Integer, SinglePicFragment> fragmentMap = new HashMap<>();

    public PicPreviewFragmentAdapter(FragmentManager fm, PicSize size, String filePath) {
        // Only the visible page is resumed; the other page stays at most started.
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.size = size;
        this.filePath = filePath;
        this.isOriginalStyle = false; // 默认不使用原证件风格
    }
    
    public PicPreviewFragmentAdapter(FragmentManager fm, PicSize size, String filePath, boolean isOriginalStyle) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.size = size;
        this.filePath = filePath;
        this.isOriginalStyle = isOriginalStyle;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // 第一页使用模式1
                SinglePicFragment singleFragment = SinglePicFragment.newInstance(1,filePath,size,isOriginalStyle);
                fragmentMap.put(position, singleFragment);
                return singleFragment;
            default: // 其余页使用模式2
                SinglePicFragment layoutFragment = SinglePicFragment.newInstance(2,filePath,size,isOriginalStyle);
                fragmentMap.put(position, layoutFragment);
                return layoutFragment;
        }
    }

    @Override
    public int getCount() {
        // Fixed at two, so getItem only sees positions 0 and 1, and the default branch handles
        // page 1.
        return 2;
    }
    
    public SinglePicFragment getCreatedFragment(int position){
        return fragmentMap.get(position);
    }
}
