/*
 * The ad classes' view of their host activity: ready = alive and focused; watch runs an action
 * once when that activity is destroyed.
 */
package com.evrolio.zjzcamera.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Static helpers only; keeps no state of its own.
 */
public class AdHost {

    /**
     * All four checks must pass, so an activity that is alive but has lost window focus still
     * counts as not ready.
     */
    public static boolean ready(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus();
    }

    /**
     * host must be non-null. The callback fires only for this exact instance, compared by
     * identity; if the host is never destroyed, the registration stays in place.
     */
    public static void watch(Activity host, Runnable onHostGone) {
        Application app = host.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity != host) return;
                // Unregistering before the action runs ensures onHostGone runs at most once and
                // the callback is gone even if the action throws.
                app.unregisterActivityLifecycleCallbacks(this);
                onHostGone.run();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
