/*
 * The app's Application: starts the on-device services once per process.
 */
package com.evrolio.zjzcamera;

import android.app.Application;

public class ZjzApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
