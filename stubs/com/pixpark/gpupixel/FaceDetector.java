/*
 * Stand-in for GPUPixel's face landmark detector: returns 106 points (212 floats, x and y
 * alternating, normalised to 0..1) laid from one fixed face template over the bounding box of the
 * opaque pixels of the RGBA frame, or null when no pixel is opaque.
 */
package com.pixpark.gpupixel;

public class FaceDetector {

    public static FaceDetector Create() {
        return new FaceDetector();
    }

    public float[] detect(byte[] rgba, int width, int height, int stride, int format, int frameType) {
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((rgba[y * stride + x * 4 + 3] & 0xFF) > 127) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) return null;
        float bx = left / (float) width;
        float by = top / (float) height;
        float bw = (right + 1 - left) / (float) width;
        float bh = (bottom + 1 - top) / (float) height;
        float[] points = new float[212];
        for (int i = 0; i < 106; i++) {
            float[] t = template(i);
            points[i * 2] = bx + t[0] * bw;
            points[i * 2 + 1] = by + t[1] * bh;
        }
        return points;
    }

    /**
     * Template point i as fractions of the box: 0..32 the jaw line (16 = chin), 33..105 the inner
     * face (brows, nose, eyes, mouth) on rows across the face, for a head in the upper half.
     */
    private static float[] template(int i) {
        float cx = 0.5f, cy = 0.3f, rx = 0.18f, ry = 0.2f;
        if (i <= 32) {
            double a = Math.PI * (1 - i / 32.0);
            return new float[]{cx + rx * (float) Math.cos(a), cy + ry * (float) Math.sin(a)};
        }
        int k = i - 33;
        int row = k / 10;
        int col = k % 10;
        return new float[]{cx - rx * 0.8f + col * rx * 1.6f / 9f, cy - ry * 0.6f + row * ry * 1.4f / 7f};
    }

    public void destroy() {
    }
}
