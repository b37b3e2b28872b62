/*
 * Local ad configuration. TABLE gives each AdPosConst position a main and a fallback slot
 * (platform 1 = Pangle, 2 = GDT); an instance is one decision AdNet hands out for a request: a
 * fresh decisionId with that position's slots. The slot objects stay the same for a whole decision
 * (the ad classes compare them by reference).
 */
package com.evrolio.zjzcamera.ad.cfg;

import java.util.HashMap;
import java.util.Map;

public class AdNewConfig {

    public static class AdPosId {
        public final String posId;
        public final int platform;
        public final String openAppId;

        public AdPosId(String posId, int platform, String openAppId) {
            this.posId = posId;
            this.platform = platform;
            this.openAppId = openAppId;
        }

        @Override
        public String toString() {
            return posId + "@" + platform;
        }
    }

    private static final String TT_APP = "tt-zjz-app", GDT_APP = "gdt-zjz-app";

    /** position -> {main slot, fallback slot (may be null)} */
    public static final Map<String, AdPosId[]> TABLE = new HashMap<>();

    static {
        TABLE.put(AdPosConst.BANNER, new AdPosId[]{new AdPosId("banner-main", 1, TT_APP), new AdPosId("banner-fallback", 2, GDT_APP)});
        TABLE.put(AdPosConst.TT_NEW_INTER, new AdPosId[]{new AdPosId("inter-main", 1, TT_APP), new AdPosId("inter-fallback", 2, GDT_APP)});
        TABLE.put(AdPosConst.QQ_NATIVE, new AdPosId[]{new AdPosId("native-main", 2, GDT_APP), new AdPosId("native-fallback", 2, GDT_APP)});
        TABLE.put(AdPosConst.FEED, new AdPosId[]{new AdPosId("feed-main", 1, TT_APP), new AdPosId("feed-fallback", 2, GDT_APP)});
    }

    public final String decisionId;
    public final AdPosId mainPosId;
    public final AdPosId fallbackPosId;

    public AdNewConfig(String decisionId, AdPosId mainPosId, AdPosId fallbackPosId) {
        this.decisionId = decisionId;
        this.mainPosId = mainPosId;
        this.fallbackPosId = fallbackPosId;
    }
}
