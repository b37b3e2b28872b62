/*
 * The ad step before a save: disables the button, shows an interstitial over the host and runs
 * onProceed exactly once when that ad's decision ends (closed or failed), at once when no ad is
 * configured, when the host goes, or after 20 s without the ad showing; then enables the button.
 */
package com.evrolio.zjzcamera.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class SavingAdFlow {
    private static final long NO_SHOW_TIMEOUT_MS = 20_000;

    public static void run(Activity host, View button, Runnable onProceed) {
        Handler main = new Handler(Looper.getMainLooper());
        String[] decision = new String[1];
        boolean[] done = new boolean[1];
        AdNet.Listener[] listener = new AdNet.Listener[1];
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (done[0]) return;
                done[0] = true;
                AdNet.removeListener(listener[0]);
                main.removeCallbacks(this);
                button.setEnabled(true);
                onProceed.run();
            }
        };
        listener[0] = (decisionId, event) -> {
            // The first decision made after the start is this flow's interstitial.
            if (decision[0] == null && "decided".equals(event)) decision[0] = decisionId;
            else if (decisionId != null && decisionId.equals(decision[0])) {
                if ("shown".equals(event)) main.removeCallbacks(finish);
                if ("closed".equals(event) || "failed".equals(event)) finish.run();
            }
        };
        button.setEnabled(false);
        AdNet.addListener(listener[0]);
        AdHost.watch(host, finish);
        main.postDelayed(finish, NO_SHOW_TIMEOUT_MS);
        AdSdk.getInstance().showNewInter(host);
        if (decision[0] == null) finish.run();
    }
}
