/*
 * Stand-in for GPUPixel's raw-data sink: keeps the last frame (opaque, as a render target gives
 * it) as 4-byte pixels in the byte order of the platform's ARGB_8888 bitmaps (RGBA on Android).
 */
package com.pixpark.gpupixel;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class GPUPixelSinkRawData implements GPUPixelSink {
    private byte[] rgba;
    private int width;
    private int height;

    public static GPUPixelSinkRawData Create() {
        return new GPUPixelSinkRawData();
    }

    @Override
    public void onFrame(int[] argb, int width, int height) {
        this.width = width;
        this.height = height;
        int[] opaque = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            opaque[i] = argb[i] | 0xFF000000;
        }
        Bitmap frame = Bitmap.createBitmap(opaque, width, height, Bitmap.Config.ARGB_8888);
        rgba = new byte[frame.getByteCount()];
        frame.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        frame.recycle();
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }

    public byte[] GetRgbaBuffer() {
        return rgba;
    }

    public void Destroy() {
        rgba = null;
    }
}
