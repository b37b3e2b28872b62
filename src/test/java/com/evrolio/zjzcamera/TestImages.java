/*
 * Draws the synthetic pictures that the tests feed to face detection, layout and save code, and
 * writes them as PNG files. portrait scales every shape by the requested width and height, so the
 * same figure appears at 59×83 or 600×800. blank fills only the background, for cases where no
 * face should be found.
 */
package com.evrolio.zjzcamera;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Pictures the tests draw: a portrait (head with dark hair over a dark body) on a plain background. */
public final class TestImages {
    public static final int BACKGROUND = Color.rgb(70, 140, 220);
    public static final int SKIN = Color.rgb(224, 172, 140);

    private TestImages() {
    }

    /** A centred portrait filling most of a w x h picture. */
    public static Bitmap portrait(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(35, 35, 45));
        // The body's bottom edge at 1.1 h lies below the picture, so only its rounded shoulders
        // show.
        canvas.drawRoundRect(new RectF(w * 0.12f, h * 0.66f, w * 0.88f, h * 1.1f), w * 0.2f, w * 0.2f, paint);
        canvas.drawRect(w * 0.42f, h * 0.55f, w * 0.58f, h * 0.7f, skinPaint());
        paint.setColor(Color.rgb(30, 22, 18));
        // The dark hair oval is drawn before the face oval, which covers its lower part and leaves
        // hair on top; in a 295-wide portrait the eyes below get radius 0.018 × 295 ≈ 5.3 px.
        canvas.drawOval(new RectF(w * 0.3f, h * 0.14f, w * 0.7f, h * 0.45f), paint);
        canvas.drawOval(new RectF(w * 0.32f, h * 0.2f, w * 0.68f, h * 0.62f), skinPaint());
        paint.setColor(Color.rgb(40, 30, 30));
        canvas.drawCircle(w * 0.43f, h * 0.38f, w * 0.018f, paint);
        canvas.drawCircle(w * 0.57f, h * 0.38f, w * 0.018f, paint);
        canvas.drawRect(w * 0.45f, h * 0.5f, w * 0.55f, h * 0.515f, paint);
        return bitmap;
    }

    /** A plain picture with nothing in it. */
    public static Bitmap blank(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BACKGROUND);
        return bitmap;
    }

    /**
     * Creates missing parent folders and returns the same file so callers can chain getPath(); the
     * quality value 100 is ignored for lossless PNG.
     */
    public static File writePng(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Paint skinPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SKIN);
        return paint;
    }
}
