/*
 * Stand-in for Pangle's TTAdConfig (the ad SDK is not served): the values the app sets at init.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId, appName;
    boolean useMediation, supportMultiProcess;
    TTCustomController customController;

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder useMediation(boolean useMediation) {
            config.useMediation = useMediation;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
