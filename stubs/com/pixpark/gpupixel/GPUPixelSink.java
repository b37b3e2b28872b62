/*
 * Stand-in for GPUPixel's sink type: anything that receives a frame (packed ARGB pixels).
 */
package com.pixpark.gpupixel;

public interface GPUPixelSink {
    void onFrame(int[] argb, int width, int height);
}
