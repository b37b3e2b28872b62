/*
 * Stand-in for Pangle's TTNativeExpressAd (the ad SDK is not served): render() draws the
 * placeholder creative and reports render success, then the exposure once it is on screen.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TTNativeExpressAd {
    private final View view;
    private final AdSlot slot;
    private AdInteractionListener listener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private boolean destroyed, shown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        this.view = StandInCreative.create(context);
    }

    public interface AdInteractionListener {
        void onAdDismiss();

        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public View getExpressAdView() {
        return view;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        view.setOnClickListener(v -> {
            if (!destroyed && this.listener != null) this.listener.onAdClicked(v, 1);
        });
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        return new TTAdDislike(dislikeCallback);
    }

    /**
     * Render always succeeds here and reports the slot's requested size as the rendered size; the
     * real SDK renders a downloaded creative and can report onRenderFail.
     */
    public void render() {
        StandInCreative.MAIN.post(() -> {
            if (destroyed || listener == null) return;
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
            StandInCreative.whenShown(view, () -> {
                if (destroyed || shown) return;
                shown = true;
                listener.onAdShow(view, 1);
            });
        });
    }

    public void destroy() {
        destroyed = true;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
