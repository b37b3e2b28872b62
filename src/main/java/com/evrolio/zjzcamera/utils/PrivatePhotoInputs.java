/*
 * Copies a captured Bitmap or a chosen image source into the app cache's photo-inputs folder and
 * reports the file's absolute path. capture and prepare queue their work on one shared
 * single-thread executor, so writes run one at a time off the UI thread. Both send their outcome
 * through deliver, which posts it to the main looper. Callers only ever see fixed user-facing
 * messages, never the underlying exception.
 */
package com.evrolio.zjzcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stores camera/gallery bytes as private cache files and delivers the result on the main thread. */
public final class PrivatePhotoInputs {

    /**
     * At most one of these runs per request, always on the main thread, and neither runs if the
     * activity is gone by then.
     */
    public interface Result {
        void onReady(String photoPath);
        void onError(String message);
    }

    private PrivatePhotoInputs() {}

    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * isDirectory is checked first so that an existing folder skips mkdirs, whose false return
     * would otherwise be read as a failure.
     */
    private static File directory(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "photo-inputs");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("无法创建照片缓存");
        }
        return dir;
    }

    /**
     * Runs on the calling thread and either returns a non-empty file path or throws
     * IllegalStateException. A null or recycled bitmap is rejected before any file exists; any
     * later failure deletes the half-written temp file and rethrows with the cause attached.
     */
    public static String writeBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalStateException("照片读取失败，请重新拍摄");
        }
        File file = null;
        try {
            file = File.createTempFile("capture-", ".jpg", directory(context));
            try (FileOutputStream output = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output)) {
                    throw new IOException("照片写入失败");
                }
                output.flush();
            }
            // Checked after try-with-resources has closed the stream, so an empty file counts as a
            // failure even when compress returned true.
            if (file.length() == 0) {
                throw new IOException("照片写入为空");
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException error) {
            if (file != null) {
                file.delete();
            }
            throw new IllegalStateException("照片保存失败，请重新拍摄", error);
        }
    }

    /**
     * Returns without calling either callback when the activity is null or already going away.
     */
    public static void capture(Activity activity, Bitmap bitmap, Result result) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        IO.execute(() -> {
            try {
                String path = writeBitmap(activity.getApplicationContext(), bitmap);
                deliver(activity, result, path, null);
            } catch (Throwable error) {
                deliver(activity, result, null, "照片保存失败，请重新拍摄");
            }
        });
    }

    /** Reads a plain or file:// path, or a content URI, into the private cache. */
    public static void prepare(Activity activity, String source, Result result) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        IO.execute(() -> {
            File output = null;
            try {
                if (source == null || source.trim().isEmpty()) {
                    throw new IOException("缺少图片路径");
                }
                Uri uri = Uri.parse(source);
                String scheme = uri.getScheme();
                if (scheme == null || "file".equalsIgnoreCase(scheme)) {
                    File current = new File(scheme == null ? source : uri.getPath());
                    // Fast path: a non-empty file whose canonical path lies inside the
                    // photo-inputs folder is returned without copying. The appended separator
                    // keeps cache/photo-inputs2/a.jpg from matching the prefix
                    // cache/photo-inputs/, and canonicalising resolves .. segments first. Any
                    // other file falls through and is copied.
                    if (current.isFile() && current.length() > 0
                            && current.getCanonicalPath().startsWith(
                                    directory(appContext).getCanonicalPath() + File.separator)) {
                        deliver(activity, result, current.getAbsolutePath(), null);
                        return;
                    }
                }

                output = File.createTempFile("album-", ".img", directory(appContext));
                // content: goes through the ContentResolver, while plain paths and file: go
                // through FileInputStream. Any other scheme yields null, which try-with-resources
                // accepts and the check below rejects.
                try (InputStream input = "content".equalsIgnoreCase(scheme)
                        ? appContext.getContentResolver().openInputStream(uri)
                        : (scheme == null || "file".equalsIgnoreCase(scheme))
                        ? new FileInputStream(scheme == null ? source : uri.getPath())
                        : null;
                     FileOutputStream out = new FileOutputStream(output)) {
                    if (input == null) {
                        throw new IOException("不支持的照片来源");
                    }
                    byte[] buffer = new byte[16 * 1024];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.flush();
                }
                if (output.length() == 0) {
                    throw new IOException("照片为空");
                }
                deliver(activity, result, output.getAbsolutePath(), null);
            } catch (Throwable error) {
                if (output != null) {
                    output.delete();
                }
                deliver(activity, result, null, "图片读取失败，请重新选择照片");
            }
        });
    }

    /**
     * Rechecks the activity on the main thread because it may have finished while the background
     * work ran. In that case, or when result is null, the outcome is silently discarded.
     */
    private static void deliver(Activity activity, Result result, String path, String error) {
        MAIN.post(() -> {
            if (activity.isFinishing() || activity.isDestroyed() || result == null) {
                return;
            }
            if (error == null) {
                result.onReady(path);
            } else {
                result.onError(error);
            }
        });
    }
}
