/*
 * Stand-in for Pangle's TTAdSdk (the ad SDK is not served): init keeps the config, start always
 * succeeds once init ran and answers on the main thread. No network.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static TTAdConfig config;
    private static boolean ready;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public interface Callback {
        void success();

        void fail(int code, String message);
    }

    public static boolean isSdkReady() {
        return ready;
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        StandInCreative.MAIN.post(() -> {
            if (config == null) {
                callback.fail(4000, "init was not called");
                return;
            }
            ready = true;
            callback.success();
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
