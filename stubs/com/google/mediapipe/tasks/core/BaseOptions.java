/*
 * Stand-in for MediaPipe's BaseOptions: takes the model asset name the app gives (the stand-in
 * segmenter needs no model).
 */
package com.google.mediapipe.tasks.core;

public class BaseOptions {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setModelAssetPath(String path) {
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions();
        }
    }
}
