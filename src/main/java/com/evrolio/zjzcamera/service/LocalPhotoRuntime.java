/*
 * Keeps the application context given to init and uses it to hand out the OnDeviceIdPhotoService
 * from sdk(). It also wraps callbacks: once() lets only one start and one result through, each
 * result being followed by onComplete. callback() puts an Activity-liveness filter beneath once(),
 * and reject() uses once() to report an error on the main thread.
 */
package com.evrolio.zjzcamera.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.evrolio.zjzcamera.service.callback.ApiCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/** Application-scoped local photo service plus Activity-safe callback forwarding. */
public final class LocalPhotoRuntime {
    /**
     * Marked volatile so a context set by init on one thread is seen by sdk() on others. Storing
     * the application context avoids holding an Activity.
     */
    private static volatile Context app;

    private LocalPhotoRuntime() {
    }

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    public static OnDeviceIdPhotoService sdk() {
        Context context = app;
        if (context == null) {
            throw new IllegalStateException("本地图片服务尚未初始化，请重启应用后重试");
        }
        return OnDeviceIdPhotoService.getInstance(context);
    }

    public static <T> ApiCallback<T> callback(Context context, ApiCallback<T> delegate) {
        // A null or non-Activity context has no owner, so every event is forwarded.
        final boolean hasOwner = context instanceof Activity;
        final WeakReference<Activity> owner = new WeakReference<>(hasOwner ? (Activity) context : null);
        // Liveness is checked on each event, so if the Activity finishes between onSuccess and the
        // onComplete that once() sends after it, that onComplete is dropped.
        return once(new ApiCallback<T>() {
            private boolean alive() {
                Activity activity = owner.get();
                return !hasOwner || activity != null && !activity.isFinishing()
                        && !activity.isDestroyed();
            }
            @Override public void onStart() { if (delegate != null && alive()) delegate.onStart(); }
            @Override public void onSuccess(T result) { if (delegate != null && alive()) delegate.onSuccess(result); }
            @Override public void onError(String message) { if (delegate != null && alive()) delegate.onError(message); }
            @Override public void onComplete() { if (delegate != null && alive()) delegate.onComplete(); }
        });
    }

    public static <T> ApiCallback<T> once(ApiCallback<T> delegate) {
        return new ApiCallback<T>() {
            final AtomicBoolean started = new AtomicBoolean();
            // terminal lets only the first onSuccess or onError through. onComplete follows it
            // even if the delegate throws, and the caller's own onComplete calls are ignored.
            final AtomicBoolean terminal = new AtomicBoolean();
            @Override public void onStart() { if (delegate != null && started.compareAndSet(false, true)) delegate.onStart(); }
            @Override public void onSuccess(T result) {
                if (delegate != null && terminal.compareAndSet(false, true)) {
                    try { delegate.onSuccess(result); } finally { delegate.onComplete(); }
                }
            }
            @Override public void onError(String message) {
                if (delegate != null && terminal.compareAndSet(false, true)) {
                    try { delegate.onError(message); } finally { delegate.onComplete(); }
                }
            }
            @Override public void onComplete() {}
        };
    }

    public static <T> void reject(ApiCallback<T> callback, String message) {
        ApiCallback<T> once = once(callback);
        // Posting delivers the error on the UI thread after the current call has returned, never
        // inside it.
        new Handler(Looper.getMainLooper()).post(() -> {
            once.onStart();
            once.onError(message);
        });
    }
}
