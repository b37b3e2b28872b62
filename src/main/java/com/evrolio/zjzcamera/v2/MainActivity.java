/*
 * Entry activity that shows HomeFragment first in the R.id.zjz container and initialises
 * UMConfigure when it is created. Back presses on the home fragment open an exit confirmation
 * dialog; on any other fragment they fall through to normal fragment back handling.
 */
package com.evrolio.zjzcamera.v2;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.v2.base.BaseFragmentActivity;
import com.evrolio.zjzcamera.v2.fragment.HomeFragment;
import com.qmuiteam.qmui.arch.annotation.DefaultFirstFragment;
import com.umeng.commonsdk.UMConfigure;

@DefaultFirstFragment(HomeFragment.class)
public class MainActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMConfigure.init(this
                , "YOUR_UMENG_APP_KEY"
                , "huawei免费证件照拍照"
                , UMConfigure.DEVICE_TYPE_PHONE
                , null);
    }

    @Override
    public void onBackPressed() {
        // Compares exact classes, so a subclass of HomeFragment would not trigger the exit dialog.
        if (getCurrentFragment().getClass() == HomeFragment.class){
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showExitDialog() {
        // 提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定要退出么？");
        // Because the dialog is cancelable, tapping outside it or pressing back closes only the
        // dialog and keeps the app open.
        builder.setCancelable(true);
        builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishes the activity, running any exit transition first.
                ActivityCompat.finishAfterTransition(MainActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected int getContextViewId() {
        return R.id.zjz;
    }
}
