/*
 * Stand-in for GPUPixel's filters: a simple per-pixel version of each named filter on the CPU.
 * ExposureFilter (exposure: x 2^exposure), ContrastFilter (contrast around mid-grey),
 * SaturationFilter (mix with the luminance), BeautyFaceFilter (skin_smoothing: mix with a 5x5 box
 * blur; whiteness: mix towards white); FaceReshapeFilter passes the pixels through.
 */
package com.pixpark.gpupixel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPUPixelFilter implements GPUPixelSink {
    private final String name;
    private final Map<String, Float> values = new HashMap<>();
    private final List<GPUPixelSink> sinks = new ArrayList<>();

    private GPUPixelFilter(String name) {
        this.name = name;
    }

    public static GPUPixelFilter Create(String name) {
        return new GPUPixelFilter(name);
    }

    public void SetProperty(String property, float value) {
        values.put(property, value);
    }

    public void SetProperty(String property, float[] value) {
        // Landmarks only steer the reshape, which this stand-in does not do.
    }

    public void AddSink(GPUPixelSink sink) {
        sinks.add(sink);
    }

    public void RemoveAllSinks() {
        sinks.clear();
    }

    public void Destroy() {
        sinks.clear();
        values.clear();
    }

    @Override
    public void onFrame(int[] argb, int width, int height) {
        int[] out = argb;
        switch (name) {
            case "ExposureFilter":
                out = perPixel(argb, (float) Math.pow(2, get("exposure", 0f)), 0f, 1f, 0f);
                break;
            case "ContrastFilter":
                float c = get("contrast", 1f);
                out = perPixel(argb, c, 0.5f * (1f - c), 1f, 0f);
                break;
            case "SaturationFilter":
                out = perPixel(argb, 1f, 0f, get("saturation", 1f), 0f);
                break;
            case "BeautyFaceFilter":
                out = smooth(argb, width, height, get("skin_smoothing", 0f));
                out = perPixel(out, 1f, 0f, 1f, get("whiteness", 0f));
                break;
            // Any other name, such as the library's LipstickFilter or BlusherFilter, passes the
            // frame through unchanged in this stub, whereas GPUPixel's own filters of those names
            // change the image.
            default:
                break;
        }
        for (GPUPixelSink sink : sinks) {
            sink.onFrame(out, width, height);
        }
    }

    private float get(String property, float fallback) {
        Float v = values.get(property);
        return v == null ? fallback : v;
    }

    /** v * gain + offset, then saturation around the luminance, then a mix towards white. */
    private static int[] perPixel(int[] argb, float gain, float offset, float saturation, float white) {
        int[] out = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            float r = ((p >> 16) & 0xFF) / 255f * gain + offset;
            float g = ((p >> 8) & 0xFF) / 255f * gain + offset;
            float b = (p & 0xFF) / 255f * gain + offset;
            float lum = 0.2125f * r + 0.7154f * g + 0.0721f * b;
            r = lum + (r - lum) * saturation;
            g = lum + (g - lum) * saturation;
            b = lum + (b - lum) * saturation;
            r += (1f - r) * white;
            g += (1f - g) * white;
            b += (1f - b) * white;
            out[i] = (p & 0xFF000000) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
        }
        return out;
    }

    private static int[] smooth(int[] argb, int w, int h, float amount) {
        if (amount <= 0f) return argb;
        int[] out = new int[argb.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - 2); yy <= Math.min(h - 1, y + 2); yy++) {
                    for (int xx = Math.max(0, x - 2); xx <= Math.min(w - 1, x + 2); xx++) {
                        int p = argb[yy * w + xx];
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        n++;
                    }
                }
                int p = argb[y * w + x];
                out[y * w + x] = (p & 0xFF000000)
                        | (mix((p >> 16) & 0xFF, r / n, amount) << 16)
                        | (mix((p >> 8) & 0xFF, g / n, amount) << 8)
                        | mix(p & 0xFF, b / n, amount);
            }
        }
        return out;
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * Math.min(1f, t));
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v * 255f)));
    }
}
