/*
 * Short toasts.
 */
package com.evrolio.zjzcamera.v2.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Uses LENGTH_SHORT; Toast.makeText needs a thread with a Looper, which in practice means the
     * main thread.
     */
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
