/*
 * Part of the GDT stand-in (the ad SDK is not served): the placeholder creative, a plain grey box
 * with the word 广告, and the exposure check (the creative is on screen).
 */
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public final class StandInCreative {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static TextView create(Context context) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextSize(18);
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0xdd, 0xdd, 0xdd));
        view.setMinHeight(Math.round(90 * context.getResources().getDisplayMetrics().density));
        return view;
    }

    /** Runs onShown once the view is on screen; polls every 100 ms for up to a minute. */
    public static void whenShown(View view, Runnable onShown) {
        MAIN.post(new Runnable() {
            int polls;

            @Override
            public void run() {
                if (view.isShown()) onShown.run();
                else if (++polls < 600) MAIN.postDelayed(this, 100);
            }
        });
    }
}
