/*
 * The app's ad positions; AdNet looks each up in AdNewConfig's table.
 */
package com.evrolio.zjzcamera.ad.cfg;

public class AdPosConst {
    public static final String BANNER = "banner";
    public static final String TT_NEW_INTER = "tt_new_inter";
    public static final String QQ_NATIVE = "qq_native";
    public static final String FEED = "feed";
}
