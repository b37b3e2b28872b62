/*
 * The app's own close control over a full-screen ad: a close button on top of the host's content.
 * A tap takes the ad down (the platform's close action, or else the ad's view, found by its tag)
 * and then runs onClosed once. dismiss() only hides the button; dispose() also drops the callbacks.
 */
package com.evrolio.zjzcamera.ad.guard;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.evrolio.zjzcamera.R;

public class AdCloseController {
    private final ImageButton closeButton;
    private Runnable onClosed;

    private AdCloseController(Activity activity, Object ad, Runnable closeAction, Runnable onClosed) {
        this.onClosed = onClosed;
        ViewGroup content = activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        closeButton = new ImageButton(activity);
        closeButton.setImageResource(R.drawable.ic_banner_dismiss);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setContentDescription("关闭广告");
        // Drawn and touched above the ad, which the SDK adds after this button.
        closeButton.setTranslationZ(1000 * density);
        int size = Math.round(48 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.topMargin = params.rightMargin = Math.round(16 * density);
        closeButton.setOnClickListener(v -> {
            Runnable closed = this.onClosed;
            dispose();
            if (closeAction != null) {
                closeAction.run();
            } else {
                View adView = content.findViewWithTag(ad);
                if (adView != null) ((ViewGroup) adView.getParent()).removeView(adView);
            }
            if (closed != null) closed.run();
        });
        content.addView(closeButton, params);
    }

    public static AdCloseController fullscreen(Activity activity, Object ad, Runnable closeAction, Runnable onClosed) {
        return new AdCloseController(activity, ad, closeAction, onClosed);
    }

    public void dismiss() {
        if (closeButton.getParent() != null) ((ViewGroup) closeButton.getParent()).removeView(closeButton);
    }

    public void dispose() {
        onClosed = null;
        dismiss();
    }
}
