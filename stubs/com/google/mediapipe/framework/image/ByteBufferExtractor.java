/*
 * Stand-in for MediaPipe's ByteBufferExtractor: gives the bytes of a byte-backed MPImage.
 */
package com.google.mediapipe.framework.image;

import java.nio.ByteBuffer;

public final class ByteBufferExtractor {
    private ByteBufferExtractor() {
    }

    public static ByteBuffer extract(MPImage image) {
        return image.buffer.duplicate();
    }
}
