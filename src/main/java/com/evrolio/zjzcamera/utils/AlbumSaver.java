/*
 * Writes a bitmap as a PNG into the shared Pictures/IDPhoto album and returns its Uri. From API 29
 * it inserts a pending MediaStore row, streams the image into it, then clears the pending flag; on
 * older versions it writes a file directly and asks the media scanner to index it. Any write
 * failure removes the partial entry or file before the exception is rethrown.
 */
package com.evrolio.zjzcamera.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public final class AlbumSaver {
    private AlbumSaver() {}

    public static Uri save(Context context, Bitmap bitmap) throws IOException {
        if (bitmap == null || bitmap.isRecycled()) throw new IOException("照片不可用");
        // A random UUID in the name keeps repeated saves from colliding.
        String name = "IDPhoto_" + UUID.randomUUID() + ".png";
        // RELATIVE_PATH and IS_PENDING exist only from API 29, so earlier versions take the file
        // route.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return saveLegacy(context, bitmap, name);
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/IDPhoto");
        // A pending item stays hidden from other apps until the flag is cleared.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri item = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (item == null) throw new IOException("无法创建相册照片");
        try {
            try (OutputStream output = resolver.openOutputStream(item)) { write(bitmap, output); }
            values.clear(); values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            // Publishing must change exactly one row; any other count is treated as a failure and
            // the row is deleted.
            if (resolver.update(item, values, null, null) != 1) throw new IOException("无法发布相册照片");
            return item;
        } catch (IOException | RuntimeException e) {
            // A failed delete is attached as suppressed so the original write error is what
            // propagates.
            try { resolver.delete(item, null, null); } catch (RuntimeException deleteFailure) { e.addSuppressed(deleteFailure); }
            throw e;
        }
    }

    private static Uri saveLegacy(Context context, Bitmap bitmap, String name) throws IOException {
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "IDPhoto");
        if (!directory.isDirectory() && !directory.mkdirs()) throw new IOException("无法创建相册目录");
        File file = new File(directory, name);
        try (OutputStream output = new FileOutputStream(file)) { write(bitmap, output); }
        catch (IOException | RuntimeException e) {
            // A partial file is removed; if that fails, a suppressed note is added to the thrown
            // error.
            if (file.exists() && !file.delete()) {
                e.addSuppressed(new IOException("无法清理未完成的照片"));
            }
            throw e;
        }
        // The scan is asynchronous with no callback; the file Uri is returned without waiting for
        // indexing.
        MediaScannerConnection.scanFile(
                context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return Uri.fromFile(file);
    }

    private static void write(Bitmap bitmap, OutputStream output) throws IOException {
        // A null stream or a false return from compress both become IOException; PNG is lossless,
        // so the 100 quality value has no effect.
        if (output == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, output))
            throw new IOException("照片写入失败");
        output.flush();
    }
}
