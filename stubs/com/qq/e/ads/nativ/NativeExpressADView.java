/*
 * Stand-in for GDT's express native ad view (the ad SDK is not served): render() fills it with the
 * placeholder creative and reports render success, then the exposure once it is on screen.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.StandInCreative;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed, exposed;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        StandInCreative.MAIN.post(() -> {
            if (destroyed) return;
            View creative = StandInCreative.create(getContext());
            creative.setOnClickListener(v -> {
                if (!destroyed) listener.onADClicked(this);
            });
            removeAllViews();
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            listener.onRenderSuccess(this);
            StandInCreative.whenShown(this, () -> {
                if (destroyed || exposed) return;
                exposed = true;
                listener.onADExposure(this);
            });
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
