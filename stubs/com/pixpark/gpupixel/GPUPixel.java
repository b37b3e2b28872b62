/*
 * Stand-in for GPUPixel (a GPU renderer, not served): Init only remembers the context. The
 * "render" chain of this package works on the CPU, per pixel, so the callers' code can run.
 */
package com.pixpark.gpupixel;

import android.content.Context;

public final class GPUPixel {
    private static Context context;

    private GPUPixel() {
    }

    public static void Init(Context ctx) {
        context = ctx;
    }
}
