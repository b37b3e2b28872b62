/*
 * Stand-in for GDT's GDTAdSdk (the ad SDK is not served): initWithoutStart keeps the app id,
 * start succeeds once an app id was given and answers on the main thread. No network.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.util.StandInCreative;

public final class GDTAdSdk {
    private static String appId;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String id) {
        appId = id;
    }

    public static void start(OnStartListener listener) {
        StandInCreative.MAIN.post(() -> {
            if (TextUtils.isEmpty(appId)) listener.onStartFailed(new IllegalStateException("no app id"));
            else listener.onStartSuccess();
        });
    }
}
