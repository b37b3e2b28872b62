/*
 * Stand-in for GPUPixel's raw-data sink: keeps the last frame as RGBA bytes (opaque, as a render
 * target gives them).
 */
package com.pixpark.gpupixel;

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
        rgba = new byte[width * height * 4];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            rgba[i * 4] = (byte) (c >> 16);
            rgba[i * 4 + 1] = (byte) (c >> 8);
            rgba[i * 4 + 2] = (byte) c;
            rgba[i * 4 + 3] = (byte) 0xFF;
        }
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
