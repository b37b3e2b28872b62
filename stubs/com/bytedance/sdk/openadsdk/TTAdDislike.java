/*
 * Stand-in for Pangle's dislike dialog (the ad SDK is not served): showing it picks the one reason
 * the stand-in offers.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {
    private final DislikeInteractionCallback callback;

    TTAdDislike(DislikeInteractionCallback callback) {
        this.callback = callback;
    }

    public interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int index, String option, boolean enforce);

        void onCancel();
    }

    public void showDislikeDialog() {
        if (callback == null) return;
        callback.onShow();
        callback.onSelected(0, "不感兴趣", false);
    }
}
