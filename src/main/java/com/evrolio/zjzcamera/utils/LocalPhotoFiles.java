/*
 * Moves bitmap loading and album saving off the main thread onto one shared background thread and
 * posts results back to the main looper. load decodes a file and reports the bitmap or a single
 * user-facing error. saveAlbum copies the bitmap on the caller's thread, writes that copy as a PNG
 * into an app-private history folder, then saves it to the album through AlbumSaver, and on
 * success reports the history file's path.
 */
package com.evrolio.zjzcamera.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evrolio.zjzcamera.service.LocalPhotoRuntime;
import com.evrolio.zjzcamera.service.callback.ApiCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LocalPhotoFiles {

    /**
     * One thread, so loads and saves run one at a time in submission order.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LocalPhotoFiles() {
    }

    public static void load(String path, ApiCallback<Bitmap> callback) {
        IO.execute(() -> {
            try {
                // A missing file, a failed decode and any other throwable all end in the same
                // error message; onStart is not called here.
                if (path == null || !new File(path).isFile()) {
                    throw new IOException("missing image");
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    throw new IOException("invalid image");
                }
                MAIN.post(() -> callback.onSuccess(bitmap));
            } catch (Throwable e) {
                MAIN.post(() -> callback.onError("照片已失效，请返回重新制作"));
            }
        });
    }

    public static void saveAlbum(Activity activity, Bitmap bitmap, ApiCallback<String> callback) {
        ApiCallback<String> uiCallback = LocalPhotoRuntime.callback(activity, callback);
        // onStart fires on the calling thread before the bitmap is checked.
        uiCallback.onStart();
        final Bitmap snapshot;
        try {
            if (bitmap == null || bitmap.isRecycled()) throw new IOException("missing image");
            // The copy is owned by the background task and recycled in its finally block, so the
            // caller's bitmap is never recycled here.
            snapshot = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (snapshot == null) throw new IOException("snapshot failed");
        } catch (Throwable e) {
            uiCallback.onError("照片尚未准备好，请重试");
            return;
        }
        // Only the application context is captured, so the queued task does not hold the Activity.
        Context appContext = activity.getApplicationContext();
        IO.execute(() -> {
            File history = null;
            boolean saved = false;
            String historyPath = null;
            try {
                File directory = new File(appContext.getFilesDir(), "idphoto-export-history");
                if (!directory.isDirectory() && !directory.mkdirs()) {
                    throw new IOException("history directory");
                }
                // createTempFile gives a unique name of the form photo-….png inside the history
                // folder.
                history = File.createTempFile("photo-", ".png", directory);
                try (FileOutputStream output = new FileOutputStream(history)) {
                    if (!snapshot.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                        throw new IOException("encode failed");
                    }
                    output.flush();
                }
                // A zero-length history file counts as a failure.
                if (history.length() == 0L) {
                    throw new IOException("empty image");
                }
                // The album save runs only after the history file is written; if it throws, the
                // finally block deletes the history file, so success means both copies exist.
                AlbumSaver.save(appContext, snapshot);
                saved = true;
                // The reported value is the private history path, not the album Uri.
                historyPath = history.getAbsolutePath();
            } catch (Throwable e) {
                // Only the exception type is logged.
                Log.e("LocalIdPhoto", "album failed type=" + e.getClass().getSimpleName());
            } finally {
                snapshot.recycle();
                if (!saved && history != null) history.delete();
            }
            // Effectively final copies are needed for the posted lambda.
            boolean completed = saved;
            String completedPath = historyPath;
            MAIN.post(() -> {
                if (completed) uiCallback.onSuccess(completedPath);
                else uiCallback.onError("保存失败，请检查相册权限或存储空间后重试");
            });
        });
    }
}
