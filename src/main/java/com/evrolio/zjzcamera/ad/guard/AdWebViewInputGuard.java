/*
 * Keeps ad creatives (often WebViews) from taking input focus and the keyboard: nothing inside an
 * ad root, now or added later, can take focus. Taps still reach the ad and its close button.
 */
package com.evrolio.zjzcamera.ad.guard;

import android.view.ViewGroup;

public class AdWebViewInputGuard {

    public static void watchAdRoot(ViewGroup root) {
        root.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }
}
