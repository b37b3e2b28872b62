/*
 * Stand-in for Pangle's full-screen video ad (the ad SDK is not served): the placeholder creative
 * covers the activity's content, tagged with this ad; it has no close control of its own, and
 * taking the creative off the screen ends the ad (onAdClose).
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown, closed;

    TTFullScreenVideoAd() {
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity, TTAdConstant.RitScenes scene, String sceneName) {
        if (shown) return;
        shown = true;
        View creative = StandInCreative.create(activity);
        creative.setTag(this);
        creative.setOnClickListener(v -> {
            if (listener != null) listener.onAdVideoBarClick();
        });
        creative.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (closed) return;
                closed = true;
                if (listener != null) listener.onAdClose();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(creative,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        StandInCreative.whenShown(creative, () -> {
            if (!closed && listener != null) listener.onAdShow();
        });
    }
}
