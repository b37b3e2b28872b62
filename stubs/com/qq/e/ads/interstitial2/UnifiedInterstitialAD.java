/*
 * Stand-in for GDT's interstitial ad (the ad SDK is not served): loadAD() reports it received (or
 * onNoAD without a position id); show() puts the placeholder creative over the activity's content,
 * tagged with this ad, and reports rendered, opened and, once on screen, exposed; close() takes it
 * down and reports closed. It has no close control of its own.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInCreative;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private View creative;
    private boolean destroyed, exposed;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandInCreative.MAIN.post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) listener.onNoAD(new AdError(5004, "no ad for this position"));
            else listener.onADReceive();
        });
    }

    public void show(Activity activity) {
        if (destroyed || creative != null) return;
        creative = StandInCreative.create(activity);
        creative.setTag(this);
        creative.setOnClickListener(v -> {
            if (!destroyed) listener.onADClicked();
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(creative,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onRenderSuccess();
        listener.onADOpened();
        StandInCreative.whenShown(creative, () -> {
            if (destroyed || exposed) return;
            exposed = true;
            listener.onADExposure();
        });
    }

    public void close() {
        if (creative == null || creative.getParent() == null) return;
        ((ViewGroup) creative.getParent()).removeView(creative);
        if (!destroyed) listener.onADClosed();
    }

    public void destroy() {
        destroyed = true;
        if (creative != null && creative.getParent() != null) ((ViewGroup) creative.getParent()).removeView(creative);
    }
}
