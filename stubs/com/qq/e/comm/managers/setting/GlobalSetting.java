/*
 * Stand-in for GDT's GlobalSetting (the ad SDK is not served): keeps the personalised-ads state
 * the app sets from the user's privacy consent (0 = allowed, 1 = off).
 */
package com.qq.e.comm.managers.setting;

public final class GlobalSetting {
    private static int personalizedState;

    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }
}
