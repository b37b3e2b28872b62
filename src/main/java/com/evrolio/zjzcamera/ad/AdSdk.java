/*
 * Entry point the screens use for ads: showNewInter shows one interstitial over the activity.
 */
package com.evrolio.zjzcamera.ad;

import android.app.Activity;

import com.evrolio.zjzcamera.ad.pos.AdNewInter;

public class AdSdk {
    private static final AdSdk INSTANCE = new AdSdk();

    public static AdSdk getInstance() {
        return INSTANCE;
    }

    public void showNewInter(Activity activity) {
        new AdNewInter(activity).show();
    }
}
