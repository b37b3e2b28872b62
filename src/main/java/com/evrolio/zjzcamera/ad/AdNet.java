/*
 * Ad decisions, made locally: getAdPos answers from AdNewConfig's table with a fresh decisionId
 * (null for a position without slots), always later on the main thread. reportEvent logs each ad
 * event and hands it to the listeners (SavingAdFlow waits on them). Privacy consent is a stored
 * flag, given unless withdrawn.
 */
package com.evrolio.zjzcamera.ad;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.SPUtils;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdNet {
    private static final String TAG = "AdNet";
    public static final String KEY_PRIVACY_CONSENT = "ad_privacy_consent";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<Listener> listeners = new ArrayList<>();

    public interface Callback<T> {
        void onResult(T result);
    }

    /** Gets every decision as it is made ("decided") and every reported event. */
    public interface Listener {
        void onEvent(String decisionId, String event);
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void getAdPos(String pos, Callback<AdNewConfig> cb) {
        getAdPos(pos, "default", cb);
    }

    public static void getAdPos(String pos, String variant, Callback<AdNewConfig> cb) {
        AdNewConfig.AdPosId[] slots = AdNewConfig.TABLE.get(pos);
        AdNewConfig decision = slots == null || slots.length == 0 ? null
                : new AdNewConfig(UUID.randomUUID().toString(), slots[0], slots.length > 1 ? slots[1] : null);
        if (decision != null) {
            Log.i(TAG, decision.decisionId + " decided " + pos + "/" + variant + ": " + decision.mainPosId + ", fallback " + decision.fallbackPosId);
            notifyListeners(decision.decisionId, "decided");
        }
        MAIN.post(() -> cb.onResult(decision));
    }

    public static void reportEvent(String decisionId, String event, AdNewConfig.AdPosId slot) {
        reportEvent(decisionId, event, slot, null);
    }

    public static void reportEvent(String decisionId, String event, AdNewConfig.AdPosId slot, String reason) {
        Log.i(TAG, decisionId + " " + event + " " + slot + (reason == null ? "" : " " + reason));
        notifyListeners(decisionId, event);
    }

    public static boolean hasPrivacyConsent() {
        return SPUtils.getInstance().getBoolean(KEY_PRIVACY_CONSENT, true);
    }

    private static void notifyListeners(String decisionId, String event) {
        for (Listener listener : new ArrayList<>(listeners)) listener.onEvent(decisionId, event);
    }
}
