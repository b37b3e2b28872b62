/*
 * The app's Application: starts the on-device services once per process.
 */
package com.evrolio.zjzcamera;

import android.app.Application;

import com.evrolio.zjzcamera.service.LocalPhotoRuntime;
import com.gartavan.sdk.zjzcamera.beauty.ZJZBeauty;

public class ZjzApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LocalPhotoRuntime.init(this);
        ZJZBeauty.init(this);
    }
}
