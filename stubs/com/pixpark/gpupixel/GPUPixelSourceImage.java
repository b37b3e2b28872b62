/*
 * Stand-in for GPUPixel's image source: holds the bitmap's pixels and hands them to its sinks on
 * Render.
 */
package com.pixpark.gpupixel;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class GPUPixelSourceImage {
    private final List<GPUPixelSink> sinks = new ArrayList<>();
    private int[] argb;
    private final int width;
    private final int height;

    private GPUPixelSourceImage(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
    }

    public static GPUPixelSourceImage CreateFromBitmap(Bitmap bitmap) {
        return new GPUPixelSourceImage(bitmap);
    }

    public void AddSink(GPUPixelSink sink) {
        sinks.add(sink);
    }

    public void RemoveAllSinks() {
        sinks.clear();
    }

    public void Render() {
        for (GPUPixelSink sink : sinks) {
            sink.onFrame(argb.clone(), width, height);
        }
    }

    public void Destroy() {
        sinks.clear();
        argb = new int[0];
    }
}
