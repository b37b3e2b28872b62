/*
 * Stand-in for MediaPipe's image segmenter (not served): its category mask marks the opaque
 * pixels of the input (alpha > 127) as person, category 1, and all others 0. The input it is given
 * is a cut-out photo with a transparent background.
 */
package com.google.mediapipe.tasks.vision.imagesegmenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.mediapipe.framework.image.MPImage;
import com.google.mediapipe.tasks.core.BaseOptions;
import com.google.mediapipe.tasks.vision.core.RunningMode;

import java.nio.ByteBuffer;

public class ImageSegmenter {
    private boolean closed;

    private ImageSegmenter() {
    }

    /**
     * Options are ignored here, so setOutputCategoryMask(false) still yields a category mask,
     * unlike MediaPipe, which then returns none.
     */
    public static ImageSegmenter createFromOptions(Context context, ImageSegmenterOptions options) {
        return new ImageSegmenter();
    }

    public ImageSegmenterResult segment(MPImage image) {
        if (closed) throw new IllegalStateException("ImageSegmenter is closed");
        Bitmap bitmap = image.bitmap();
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        ByteBuffer mask = ByteBuffer.allocate(w * h);
        for (int p : argb) {
            mask.put((byte) ((p >>> 24) > 127 ? 1 : 0));
        }
        mask.flip();
        return new ImageSegmenterResult(MPImage.ofBytes(mask, w, h));
    }

    public void close() {
        closed = true;
    }

    public static class ImageSegmenterOptions {
        private ImageSegmenterOptions() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {
            public Builder setBaseOptions(BaseOptions options) {
                return this;
            }

            public Builder setRunningMode(RunningMode mode) {
                return this;
            }

            public Builder setOutputCategoryMask(boolean output) {
                return this;
            }

            public Builder setOutputConfidenceMasks(boolean output) {
                return this;
            }

            public ImageSegmenterOptions build() {
                return new ImageSegmenterOptions();
            }
        }
    }
}
