/*
 * Hands the user's privacy consent (AdNet.hasPrivacyConsent) to the ad SDKs before they start:
 * without it no personalised ads.
 */
package com.evrolio.zjzcamera.ad;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class AdPrivacy {

    public static void applyGdtPrivacy() {
        GlobalSetting.setPersonalizedState(AdNet.hasPrivacyConsent() ? 0 : 1);
    }

    public static TTCustomController pangleController() {
        return new TTCustomController() {
            @Override
            public boolean isCanUsePersonalRecommend() {
                return AdNet.hasPrivacyConsent();
            }
        };
    }
}
