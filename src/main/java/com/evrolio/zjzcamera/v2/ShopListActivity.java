/*
 * Hosts ShopFragment first in the R.id.shop container; a back press finishes the whole activity
 * rather than popping fragments.
 */
package com.evrolio.zjzcamera.v2;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.v2.base.BaseFragmentActivity;
import com.evrolio.zjzcamera.v2.fragment.ShopFragment;
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;

@DefaultFirstFragment(ShopFragment.class)
public class ShopListActivity extends BaseFragmentActivity {

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected int getContextViewId() {
        return R.id.shop;
    }
}
