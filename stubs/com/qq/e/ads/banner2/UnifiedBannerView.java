/*
 * Stand-in for GDT's banner view (the ad SDK is not served): loadAD() fills the view with the
 * placeholder creative and reports it received, then the exposure once it is on screen; onNoAD
 * when the request has no position id.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandInCreative;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private boolean destroyed, exposed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void setRefresh(int seconds) {
    }

    public void loadAD() {
        StandInCreative.MAIN.post(() -> {
            if (destroyed) return;
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(5004, "no ad for this position"));
                return;
            }
            View creative = StandInCreative.create(getContext());
            creative.setOnClickListener(v -> {
                if (!destroyed) listener.onADClicked();
            });
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            listener.onADReceive();
            StandInCreative.whenShown(this, () -> {
                if (destroyed || exposed) return;
                exposed = true;
                listener.onADExposure();
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
