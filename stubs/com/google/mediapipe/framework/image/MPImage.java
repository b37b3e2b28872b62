/*
 * Stand-in for MediaPipe's MPImage (MediaPipe is not served): an image held either as a Bitmap or
 * as one byte per pixel (a category mask).
 */
package com.google.mediapipe.framework.image;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class MPImage {
    final Bitmap bitmap;
    final ByteBuffer buffer;
    private final int width;
    private final int height;

    MPImage(Bitmap bitmap, ByteBuffer buffer, int width, int height) {
        this.bitmap = bitmap;
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /** A one-byte-per-pixel image, as a segmenter's category mask. */
    public static MPImage ofBytes(ByteBuffer buffer, int width, int height) {
        return new MPImage(null, buffer, width, height);
    }

    public Bitmap bitmap() {
        return bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
