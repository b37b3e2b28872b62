/*
 * Stand-in for Pangle's TTCustomController (the ad SDK is not served): what the app lets the SDK
 * use; the app overrides it from the user's privacy consent.
 */
package com.bytedance.sdk.openadsdk;

public abstract class TTCustomController {
    public boolean isCanUsePersonalRecommend() {
        return true;
    }
}
