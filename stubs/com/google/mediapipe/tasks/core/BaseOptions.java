/*
 * Stand-in for MediaPipe's BaseOptions: keeps the model asset name (the stand-in segmenter needs
 * no model).
 */
package com.google.mediapipe.tasks.core;

public class BaseOptions {
    private final String modelAssetPath;

    private BaseOptions(String modelAssetPath) {
        this.modelAssetPath = modelAssetPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String modelAssetPath() {
        return modelAssetPath;
    }

    public static class Builder {
        private String modelAssetPath;

        public Builder setModelAssetPath(String path) {
            modelAssetPath = path;
            return this;
        }

        public BaseOptions build() {
            return new BaseOptions(modelAssetPath);
        }
    }
}
