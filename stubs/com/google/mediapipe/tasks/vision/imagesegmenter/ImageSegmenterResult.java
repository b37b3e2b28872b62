/*
 * Stand-in for MediaPipe's ImageSegmenterResult: carries the category mask.
 */
package com.google.mediapipe.tasks.vision.imagesegmenter;

import com.google.mediapipe.framework.image.MPImage;

import java.util.Optional;

public class ImageSegmenterResult {
    private final MPImage categoryMask;

    ImageSegmenterResult(MPImage categoryMask) {
        this.categoryMask = categoryMask;
    }

    /**
     * MediaPipe also offers confidenceMasks(), which is absent here.
     */
    public Optional<MPImage> categoryMask() {
        return Optional.ofNullable(categoryMask);
    }
}
