/*
 * Stand-in for Pangle's TTAdConstant (the ad SDK is not served): the show scene the app names.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
