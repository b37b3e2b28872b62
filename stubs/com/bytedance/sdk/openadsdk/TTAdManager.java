/*
 * Stand-in for Pangle's TTAdManager (the ad SDK is not served): hands out ad loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
