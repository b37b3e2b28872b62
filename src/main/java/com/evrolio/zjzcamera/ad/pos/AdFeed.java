/*
 * Loads express feed ads for an Activity, with one retry on a fallback slot, and hands the ad
 * objects to a listener that places them. loadFeed asks AdNet for a FEED decision. loadAd then
 * starts an 8-second watchdog and dispatches to loadTTAd for platform 1 or loadQQAd for platform
 * 2. Every failure path ends in failAndTryFallback, which retries once and otherwise reports a
 * single "failed" event, while reportShown ends the cycle on first exposure. The flags
 * failedReported and shownReported, together with currentSlot, make late callbacks from a replaced
 * slot or a gone host do nothing, and own registers each ad so the static release can destroy it.
 */
package com.evrolio.zjzcamera.ad.pos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ViewUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evrolio.zjzcamera.ad.AdHost;
import com.evrolio.zjzcamera.ad.AdNet;
import com.evrolio.zjzcamera.ad.AdPrivacy;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdFeed {

    /**
     * Taken from the AdNet decision and attached to every reported event; it stays null until
     * loadFeed accepts a decision, and a host gone before then is reported by loadFeed.
     */
    private String decisionId;
    //容灾机制
    AdNewConfig.AdPosId mainPosId;//主广告
    AdNewConfig.AdPosId fallbackPosId;//兜底广告
    /**
     * Counts failures that get past the host check; only the first one, seen as 0, may start the
     * fallback, so at most two slots are tried per instance.
     */
    int errCnt = 0;
    /**
     * The number of ads requested from either SDK; the constructor fixes it at 1 and never reads
     * num.
     */
    int loadCnt;

    /**
     * Bound to the main looper, so the timeout runnable always runs on the UI thread.
     */
    private final Handler watchdog = new Handler(Looper.getMainLooper());
    /**
     * The pending timeout for the current slot. It is removed only on first exposure or on a
     * terminal failure, so a slot that loads but is not exposed within 8 seconds still counts as
     * load_timeout and can move to the fallback.
     */
    private Runnable loadTimeout;
    /**
     * Terminal flag: once set, loading stops, callbacks are ignored and no second "failed" event
     * is sent.
     */
    private boolean failedReported;
    /**
     * Terminal flag set by the first exposure; after it, failAndTryFallback ignores every failure.
     */
    private boolean shownReported;
    /**
     * The slot being loaded; callbacks compare it by identity so results from the main slot are
     * dropped once the fallback has replaced it.
     */
    private AdNewConfig.AdPosId currentSlot;

    /**
     * Static, so release works from any caller without an AdFeed reference; the weak keys let an
     * entry vanish once its ad object is otherwise unreachable.
     */
    private static final Map<Object, Runnable> releases = new WeakHashMap<>();

    /**
     * Runs the cleanup at most once per object, because the entry is removed before running;
     * unknown or already released objects are ignored.
     */
    public static void release(Object ad) {
        Runnable cleanup = releases.remove(ad);
        if (cleanup != null)
            cleanup.run();
    }

    /**
     * The cleanup reports view_destroyed only if the ad was never shown, its slot is still current
     * and no failure was sent yet, then cancels the timeout and destroys the SDK object. The
     * lambda holds the ad and this AdFeed (whose activity may show the ad) only weakly, so it
     * never keeps its own key alive; the ad's listeners keep this AdFeed alive while the ad is.
     */
    private void own(Object ad, AdNewConfig.AdPosId slot) {
        WeakReference<Object> adRef = new WeakReference<>(ad);
        WeakReference<AdFeed> owner = new WeakReference<>(this);
        releases.put(ad, () -> {
            AdFeed feed = owner.get();
            Object liveAd = adRef.get();
            if (feed != null && !feed.shownReported && feed.currentSlot == slot && !feed.failedReported) {
                feed.failedReported = true;
                AdNet.reportEvent(feed.decisionId, "failed", slot, "view_destroyed");
            }
            if (feed != null && feed.loadTimeout != null) feed.watchdog.removeCallbacks(feed.loadTimeout);
            if (liveAd instanceof TTNativeExpressAd) ((TTNativeExpressAd) liveAd).destroy();
            if (liveAd instanceof NativeExpressADView) ((NativeExpressADView) liveAd).destroy();
        });
    }

    /**
     * num is not used; the host watcher reports host_destroyed unless the cycle already ended,
     * then sets failedReported so every pending callback bails out.
     */
    public AdFeed(Activity activity, int num, OnAdListInterface adListenerInterface) {
        this.activity = activity;
        this.adListInterface = adListenerInterface;
        loadCnt = 1;//num 加载个数先1
        AdHost.watch(activity, () -> {//Watched host’s lifecycle
            if (!shownReported && !failedReported && decisionId != null)
                AdNet.reportEvent(decisionId, "failed", currentSlot, "host_destroyed");
            failedReported = true;
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        });
    }

    private final Activity activity;

    /**
     * The decision arrives asynchronously. If this instance already failed or the host is not
     * ready, the decision is reported as host_unavailable instead of loaded; a null decision or
     * one without a main slot is dropped without a report.
     */
    public void loadFeed() {
        AdNet.getAdPos(AdPosConst.FEED, decision -> {
            if ((!failedReported) && AdHost.ready(activity)) {
                if (decision != null && decision.mainPosId != null) {
                    mainPosId = decision.mainPosId;
                    fallbackPosId = decision.fallbackPosId;
                    decisionId = decision.decisionId;
                    loadAd(mainPosId);
                }
            } else {
                if (decision != null)
                    AdNet.reportEvent(decision.decisionId, "failed", decision.mainPosId, "host_unavailable");
            }
        });
    }

    /**
     * Starts one slot attempt and is reused for the fallback; the fallback call arrives from
     * failAndTryFallback and replaces the previous timeout.
     */
    private void loadAd(final AdNewConfig.AdPosId adPos) {
        try {
            if (failedReported) return;
            // Together with the next line this proceeds only when nothing was shown yet and the
            // host is ready.
            if (shownReported || AdHost.ready(activity)) {//guard fail
                if (shownReported) return;
                // Set before any SDK call so callbacks still pending for the previous slot see a
                // mismatch.
                currentSlot = adPos;
                if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
                loadTimeout = () -> {//watchdog monitor
                    failAndTryFallback(adPos, "load_timeout");
                };
                watchdog.postDelayed(loadTimeout, 8_000L);

                // For a platform other than 1 or 2 no request is made, and only the watchdog later
                // ends the attempt with load_timeout.
                if (adPos != null) {
                    // 1: 穿山甲
                    if (adPos.platform == 1) {
                        loadTTAd(adPos);
                    }

                    // 2: 广点通
                    if (adPos.platform == 2) {
                        loadQQAd(adPos);
                    }
                }
            }
        } catch (RuntimeException e) {
            // Catches only exceptions thrown synchronously during setup, including those from
            // initTTSDK when the SDK was already ready; exceptions inside later SDK callbacks do
            // not reach here.
            failAndTryFallback(adPos, "sdk_exception");
        }
    }

    /**
     * Example: the main slot reports load_failed, errCnt goes from 0 to 1 and the fallback loads;
     * if the fallback then fails, errCnt is 1, so "failed" is reported with the fallback slot and
     * its reason. Without a fallback the first failure is final.
     */
    private void failAndTryFallback(AdNewConfig.AdPosId slot, String reason) {
        // Drops stale reports from a replaced slot and anything after the cycle ended.
        if (failedReported || shownReported || slot != currentSlot) return;

        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        // A gone host ends the cycle at once with host_unavailable, without trying the fallback.
        if (!AdHost.ready(activity)) {
            failedReported = true;
            AdNet.reportEvent(decisionId, "failed", currentSlot, "host_unavailable");
            return;
        }
        Log.d("AdV3", "slot failed: " + slot.posId + ", " + reason);
        // errCnt is incremented even when there is no fallback, and slot != fallbackPosId keeps a
        // fallback from retrying itself.
        if (errCnt++ == 0 && fallbackPosId != null && slot != fallbackPosId) {
            loadAd(fallbackPosId);
            return;
        }
        failedReported = true;
        AdNet.reportEvent(decisionId, "failed", slot, reason);
    }

    /**
     * Only the first exposure counts; cancelling the timeout here also blocks later failures
     * through the shownReported check.
     */
    private void reportShown(AdNewConfig.AdPosId adPos) {
        if (shownReported) return;
        shownReported = true;
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        AdNet.reportEvent(decisionId, "shown", adPos);
    }

    //qq广点通
    private void loadQQAd(AdNewConfig.AdPosId adPos) {
        // The privacy settings are applied before the SDK is initialised and started.
        AdPrivacy.applyGdtPrivacy();//隐私
        GDTAdSdk.initWithoutStart(activity, adPos.openAppId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                           @Override
                           public void onStartSuccess() {
                               if ((failedReported || (!shownReported && !AdHost.ready(activity))) || failedReported || (!shownReported && !AdHost.ready(activity)))
                                   return;
                               // A start success that arrives after the fallback took over must
                               // not load the old slot.
                               if (currentSlot != adPos) return;

                               // The guards are checked again inside the posted runnable because
                               // state can change before it runs.
                               ViewUtils.runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (failedReported || (!shownReported && !AdHost.ready(activity)))
                                           return;

                                       NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                                               adPos.posId, new NativeExpressAD.NativeExpressADListener() {
                                           @Override
                                           public void onADLoaded(List<NativeExpressADView> list) {
                                               if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != adPos)
                                                   return;
                                               // "loaded" is sent once per non-empty list, and
                                               // every view is registered with own before the list
                                               // reaches the listener; render is not called here.
                                               if (list != null && !list.isEmpty()) {
                                                   AdNet.reportEvent(decisionId, "loaded", adPos);
                                                   for (NativeExpressADView v : list) {
                                                       own(v, adPos);
                                                   }
                                                   adListInterface.onQQAd(list);
                                               } else {
                                                   failAndTryFallback(adPos, "empty_response");
                                               }
                                           }

                                           @Override
                                           public void onRenderFail(NativeExpressADView nativeExpressADView) {
                                               if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != adPos)
                                                   return;
                                               failAndTryFallback(adPos, "render_failed");
                                           }

                                           @Override
                                           public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

                                           }

                                           @Override
                                           public void onADExposure(NativeExpressADView nativeExpressADView) {
                                               // Exposure and clicks are not checked against the
                                               // host, so they still count while the host is
                                               // finishing, unless a failure was already reported.
                                               if (failedReported || currentSlot != adPos) return;
                                               reportShown(adPos);
                                           }

                                           @Override
                                           public void onADClicked(NativeExpressADView nativeExpressADView) {
                                               if (failedReported || currentSlot != adPos) return;
                                               AdNet.reportEvent(decisionId, "clicked", adPos);
                                           }

                                           @Override
                                           public void onADClosed(NativeExpressADView nativeExpressADView) {
                                               if (!failedReported && currentSlot == adPos)
                                                   AdNet.reportEvent(decisionId, "closed", adPos);

                                               // release destroys the view and drops its entry
                                               // first; removeAllViews then clears every child of
                                               // the parent, not only this view.
                                               release(nativeExpressADView);
                                               try {
                                                   ViewGroup parent = (ViewGroup) nativeExpressADView.getParent();
                                                   if (parent != null)
                                                       parent.removeAllViews();
                                               } catch (Exception e) {
                                                   e.printStackTrace();
                                               }
                                           }

                                           @Override
                                           public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                                           }

                                           @Override
                                           public void onNoAD(AdError adError) {
                                               // No guard here; failAndTryFallback's own slot and
                                               // flag check drops stale reports.
                                               failAndTryFallback(adPos, "load_failed");
                                           }
                                       });
                                       nativeExpressAD.loadAD(loadCnt);
                                   }
                               });
                           }

                           @Override
                           public void onStartFailed(Exception e) {
                               failAndTryFallback(adPos, "sdk_init_failed");
                           }
                       }
        );
    }

    //only support feed ad，穿山甲
    private void loadTTAd(final AdNewConfig.AdPosId adPos) {
        initTTSDK(adPos.openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                if (failedReported || (!shownReported && !AdHost.ready(activity)) || failedReported || (!shownReported && !AdHost.ready(activity)))
                    return;
                if (currentSlot != adPos) return;

                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                // Asks for ads 375 wide with height 0, and loadCnt ads per request.
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(adPos.posId)
                        .setExpressViewAcceptedSize(375, 0)
                        .setAdCount(loadCnt)
                        .build();

                ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        failAndTryFallback(adPos, "load_failed");
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != adPos)
                            return;
                        if (list != null && !list.isEmpty()) {
                            AdNet.reportEvent(decisionId, "loaded", adPos);
                            // Each ad is registered and gets both listeners before the whole list
                            // goes to onTTAd, so no event from the listener can be missed.
                            for (final TTNativeExpressAd ad : list) {
                                own(ad, adPos);
                                ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                    @Override
                                    public void onSelected(int index, String option, boolean enforce) {
                                        // Choosing a dislike reason counts as a close: it reports
                                        // "closed" for the current slot, then releases the ad.
                                        if (!failedReported && currentSlot == adPos)
                                            AdNet.reportEvent(decisionId, "closed", adPos);
                                        release(ad);
                                    }

                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onShow() {
                                    }
                                });

                                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                    @Override
                                    public void onAdDismiss() {
                                        if (!failedReported && currentSlot == adPos)
                                            AdNet.reportEvent(decisionId, "closed", adPos);
                                        release(ad);
                                    }

                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        if (failedReported || currentSlot != adPos) return;
                                        AdNet.reportEvent(decisionId, "clicked", adPos);
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        if (failedReported || currentSlot != adPos) return;
                                        reportShown(adPos);
                                    }

                                    @Override
                                    public void onRenderFail(View view, String msg, int code) {
                                        // A render failure after load moves to the fallback unless
                                        // the ad was already exposed.
                                        if (failedReported || currentSlot != adPos) return;
                                        failAndTryFallback(adPos, "render_failed");
                                    }

                                    @Override
                                    public void onRenderSuccess(View view, float width, float height) {
                                    }
                                });
                            }
                            // The caller gets the list only after every ad has its callbacks and
                            // release hook.
                            adListInterface.onTTAd(list);
                        } else {
                            failAndTryFallback(adPos, "empty_response");
                        }
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                failAndTryFallback(adPos, "sdk_init_failed");
            }
        });
    }

    /**
     * If the SDK is already ready the callback runs synchronously inside loadAd's try block.
     * Otherwise the SDK is initialised with the slot's app id and then started; success is
     * forwarded only while this instance is still live, and failure is always forwarded for
     * failAndTryFallback to filter.
     */
    private void initTTSDK(String appId, final TTAdSdk.InitCallback initCallback) {
        if (TTAdSdk.isSdkReady()) {
            initCallback.success();
        } else {
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .customController(AdPrivacy.pangleController())//隐私
                    .appId(appId)
                    .useMediation(false)
                    .supportMultiProcess(true)
                    .appName("\u514d\u8d39\u8bc1\u4ef6\u7167\u62cd\u7167")
                    .build());
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (failedReported || (!shownReported && !AdHost.ready(activity)))
                        return;
                    initCallback.success();
                }

                @Override
                public void fail(int code, String message) {
                    initCallback.fail(code, message);
                }
            });
        }
    }

    /**
     * Set once by the constructor and called only for a non-empty list.
     */
    OnAdListInterface adListInterface;

    /**
     * One method per SDK; the receiver gets ads that already have their callbacks and release
     * hooks, and is in charge of showing them and calling release.
     */
    public interface OnAdListInterface {
        void onTTAd(List<TTNativeExpressAd> ads);

        void onQQAd(List<NativeExpressADView> ads);
    }
}
