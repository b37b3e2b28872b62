/*
 * Shows one interstitial ad per instance: show() fetches the slot configuration, loadAd() starts
 * the platform SDK for the main slot, and a failure or an 8-second timeout retries once on the
 * fallback slot. The SDK callbacks, the watchdog timeout and the host-destroy hook all share the
 * same state flags, so whichever fires first settles the outcome. failedReported acts as the
 * terminal flag: once it is set, every later callback returns early. Each decision produces
 * exactly one final "failed" or "closed" report.
 */
package com.evrolio.zjzcamera.ad.pos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ViewUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.evrolio.zjzcamera.ad.AdHost;
import com.evrolio.zjzcamera.ad.AdNet;
import com.evrolio.zjzcamera.ad.AdPrivacy;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;
import com.evrolio.zjzcamera.ad.guard.AdCloseController;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

/**
 * 插屏广告.
 * 统一管理插屏广告的展示逻辑.
 * 包含拉取失败自动故障切换，成功失败打点上报.
 */
public class AdNewInter {
    private final Activity activity;

    /**
     * Holds the GDT interstitial so that the close hook built in onADReceive can close and destroy
     * the same instance.
     */
    UnifiedInterstitialAD iad;

    /**
     * Set from the fetched config in show(). Every AdNet.reportEvent call tags its event with it.
     */
    private String decisionId;
    /**
     * The slot currently being loaded. Callbacks compare their own slot against it by reference,
     * so events from an abandoned main slot are ignored once the fallback takes over.
     */
    private AdNewConfig.AdPosId currentSlot;
    AdNewConfig.AdPosId mainPosId;
    AdNewConfig.AdPosId fallbackPosId;

    /**
     * Bound to the main looper, so the timeout runnable runs on the UI thread no matter which
     * thread loadAd was called from.
     */
    private final Handler watchdog = new Handler(Looper.getMainLooper());
    /**
     * Only one timeout is pending at a time. Each loadAd call removes the previous one before
     * posting a new one.
     */
    private Runnable loadTimeout;
    /**
     * These flags keep the reports deduplicated. Once failedReported is set, further loads and
     * reports stop, and it is also set after a normal close.
     */
    private boolean closedReported, failedReported, shownReported;
    /**
     * Set just before the ad is shown. From then on, callbacks keep running even if
     * AdHost.ready(activity) later turns false.
     */
    private boolean showRequested;
    private AdCloseController closeController;
    /**
     * Counts failures. Only the first failure can trigger a fallback load.
     */
    int errCnt = 0;

    public AdNewInter(Activity activity) {
        this.activity = activity;
        // When the host is destroyed, a "failed" event is reported unless the outcome was already
        // decided or the config has not arrived yet (show() reports it then). The flag is set and
        // the timer is cancelled, so later SDK callbacks return early.
        AdHost.watch(activity, () -> {
            if (!shownReported && !failedReported && decisionId != null) {
                AdNet.reportEvent(decisionId, "failed", currentSlot, "host_destroyed");
            }
            failedReported = true;
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        });
    }

    /** 拉取广告位配置并发起加载 */
    public void show() {
        // 拉取广告配置
        AdNet.getAdPos(AdPosConst.TT_NEW_INTER, decision -> {
            // The config fetch is asynchronous. If the host went away or a failure was already
            // recorded in the meantime, the decision is still reported as failed, but only if the
            // config arrived.
            if (failedReported || !AdHost.ready(activity)) {
                if (decision != null) {
                    AdNet.reportEvent(decision.decisionId, "failed", decision.mainPosId, "host_unavailable");
                }
                return;
            }
            // 必须要有有效的广告配置
            if (decision != null && decision.mainPosId != null) {
                this.mainPosId = decision.mainPosId;
                this.fallbackPosId = decision.fallbackPosId;
                this.decisionId = decision.decisionId;
                // If the config is null or has no main slot, nothing is loaded and nothing is
                // reported.
                loadAd(mainPosId);
            }
        });
    }

    /**
     * 根据广告位配置信息执行加载
     *
     * @param slot 广告配置
     */
    private void loadAd(AdNewConfig.AdPosId slot) {
        try {
            // Stops if the outcome is already final (failed or shown). It also stops when the host
            // is unavailable and no show has started.
            if (failedReported || (!showRequested && !shownReported && !AdHost.ready(activity)) || shownReported) {
                return;
            }
            // currentSlot must be updated before the timeout is armed. Otherwise the stale-slot
            // check in failAndTryFallback would drop this slot's own timeout.
            currentSlot = slot;
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout); // 清理超时回调
            // The lambda captures slot. If a fallback has replaced currentSlot by the time it
            // fires, the stale-slot check turns it into a no-op.
            loadTimeout = () -> failAndTryFallback(slot, "load_timeout");
            watchdog.postDelayed(loadTimeout, 8000); // 8秒超时回调
            if (slot != null) {
                if (slot.platform == 1) loadTTAd(slot);
                if (slot.platform == 2) loadQQAd(slot);
            }
        } catch (RuntimeException e) {
            // A synchronous SDK exception is handled like any other load failure, so it can still
            // fall back.
            failAndTryFallback(slot, "sdk_exception");
        }
    }

    /**
     * 处理广告加载流程中的失败，并执行相应的降级（fallback）策略
     *
     * @param slot   广告配置
     * @param reason 失败原因
     */
    private void failAndTryFallback(AdNewConfig.AdPosId slot, String reason) {
        // 出错时关闭广告
        if (closeController != null) {
            // Dismisses any open close controller before the stale-slot check, so even ignored
            // failures hide the controller.
            closeController.dismiss();
        }
        // Ignores failures after the outcome is final, and ignores failures from a slot that is no
        // longer current, such as a late main-slot error after the fallback has started.
        if (failedReported || shownReported || slot != currentSlot) {
            return;
        }
        // 清理超时回调
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        // If the host is gone, no fallback is attempted. The failure is recorded against the
        // current slot with reason "host_unavailable".
        if (!AdHost.ready(activity)) {
            failedReported = true;
            AdNet.reportEvent(decisionId, "failed", currentSlot, "host_unavailable");
            return;
        }
        Log.d("AdV3", "slot failed: " + slot.posId + ", " + reason);
        // Example: the main slot fails with errCnt 0, so the check passes, errCnt becomes 1 and
        // the fallback loads. If the fallback then fails, errCnt is 1, so the failure is reported.
        // The check also skips the fallback when the failing slot is the fallback itself or no
        // fallback is configured.
        if (errCnt++ == 0
                && fallbackPosId != null
                && slot != fallbackPosId) {
            loadAd(fallbackPosId); // 尝试降级
            return;
        }
        if (!failedReported) {
            failedReported = true;
            AdNet.reportEvent(decisionId, "failed", slot, reason);
        }
    }

    /** 在展示广告前配置关闭控制器 */
    private void prepareClose(Object ad, Runnable closeAction) {
        // Disposes the previous controller first, so only one controller is ever attached to the
        // activity.
        if (closeController != null) {
            closeController.dispose();
        }
        // Each platform supplies its own close action (closeAction). The last callback reports the
        // close for whichever slot is current when it runs.
        closeController = AdCloseController.fullscreen(
                activity,
                ad,
                closeAction,
                () -> reportClosed(currentSlot));
    }

    /**
     * Both the close controller and the SDK close callbacks reach this method. closedReported
     * makes sure the second caller does nothing.
     */
    private void reportClosed(AdNewConfig.AdPosId slot) {
        if (closedReported) return;
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        if (closeController != null) {
            closeController.dispose();
        }
        // A close that happens before any exposure counts as a failure, reported once, and is not
        // reported as "closed".
        if (!shownReported) {
            if (!failedReported) AdNet.reportEvent(decisionId, "failed", slot, "closed_before_show");
            failedReported = true;
            return;
        }
        // The close ends the decision, so failedReported is set afterwards to silence any trailing
        // callbacks.
        if (!closedReported) {
            closedReported = true;
            // 仅上报当前广告位的关闭
            if (!failedReported && currentSlot == slot) {
                AdNet.reportEvent(decisionId, "closed", slot);
            }
            failedReported = true;
        }
    }

    /** 打点广告曝光（去重 + 清理超时定时器） */
    private void reportShown(AdNewConfig.AdPosId slot) {
        // Exposure callbacks can fire more than once. Only the first is reported, and it also
        // cancels the load timeout, because a shown ad must not be failed by the watchdog.
        if (!shownReported) {
            shownReported = true;
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
            AdNet.reportEvent(decisionId, "shown", slot);
        }
    }

    /**
     * 拉取广点通广告
     */
    private void loadQQAd(final AdNewConfig.AdPosId slot) {
        // The privacy settings are applied before the GDT SDK is initialised with this slot's app
        // id.
        AdPrivacy.applyGdtPrivacy();
        GDTAdSdk.initWithoutStart(this.activity, slot.openAppId);
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                // Start success is checked twice: once here, and again after posting to the UI
                // thread, because the state can change between the two.
                if (!failedReported && (showRequested || shownReported || AdHost.ready(activity))) {
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!failedReported && (showRequested || shownReported || AdHost.ready(activity))) {
                                iad = new UnifiedInterstitialAD(activity, slot.posId, new UnifiedInterstitialADListener() {
                                    @Override
                                    public void onADReceive() {
                                        // The load is accepted only if this slot is still current,
                                        // so a late response from an abandoned slot is not shown.
                                        if (failedReported || !(showRequested || shownReported || AdHost.ready(activity)) || currentSlot != slot) {
                                            return;
                                        }
                                        AdNet.reportEvent(decisionId, "loaded", slot);
                                        // Set before show(), so the render and exposure callbacks
                                        // keep running even if AdHost.ready later turns false.
                                        showRequested = true;
                                        // When the controller triggers a close, the GDT ad is
                                        // closed and then destroyed.
                                        prepareClose(iad, () -> {
                                            iad.close();
                                            iad.destroy();
                                        });
                                        iad.show(activity);
                                    }

                                    @Override
                                    public void onVideoCached() {
                                    }

                                    @Override
                                    public void onNoAD(AdError adError) {
                                        // The GDT "no ad" callback and the SDK start failure both
                                        // go through the same fallback path.
                                        failAndTryFallback(slot, "load_failed");
                                    }

                                    @Override
                                    public void onADOpened() {
                                        if (failedReported || !(showRequested || shownReported || AdHost.ready(activity))) {
                                            return;
                                        }
                                        if (currentSlot == slot) {
                                        }
                                    }

                                    @Override
                                    public void onADExposure() {
                                        // Clicks and exposure are reported only for the current
                                        // slot, and only while the decision is still open.
                                        if (failedReported || currentSlot != slot) return;
                                        reportShown(slot);
                                    }

                                    @Override
                                    public void onADClicked() {
                                        if (failedReported || currentSlot != slot) return;
                                        AdNet.reportEvent(decisionId, "clicked", slot);
                                    }

                                    @Override
                                    public void onADLeftApplication() {
                                    }

                                    @Override
                                    public void onADClosed() {
                                        // The close callback is forwarded without slot checks.
                                        // reportClosed deduplicates it and records it only for the
                                        // current slot.
                                        reportClosed(slot);
                                    }

                                    @Override
                                    public void onRenderSuccess() {
                                        if (failedReported || !(showRequested || shownReported || AdHost.ready(activity))) {
                                            return;
                                        }
                                        if (currentSlot == slot) {
                                        }
                                    }

                                    @Override
                                    public void onRenderFail() {
                                        if (failedReported || !(showRequested || shownReported || AdHost.ready(activity))) {
                                            return;
                                        }
                                        // A render failure on the current slot triggers the
                                        // fallback just like a load failure does.
                                        if (currentSlot == slot) {
                                            failAndTryFallback(slot, "render_failed");
                                        }
                                    }
                                });
                                iad.loadAD();
                            }
                        }
                    });
                }
            }

            @Override
            public void onStartFailed(Exception e) {
                failAndTryFallback(slot, "sdk_init_failed");
            }
        });
    }

    /**
     * 拉取穿山甲广告
     */
    private void loadTTAd(final AdNewConfig.AdPosId slot) {
        // initTTSDK calls success either right away (when the SDK is already ready) or after start
        // finishes.
        initTTSDK(slot.openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // This repeats the liveness check, because initialisation can finish after the
                // host has gone or a failure has been recorded.
                if (failedReported || !(showRequested || shownReported || AdHost.ready(activity))) {
                    return;
                }
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(slot.posId) //广告位id
                        .setSupportDeepLink(true)
                        .setOrientation(1) //设置期望视频播放的方向，为TTAdConstant.HORIZONTAL或TTAdConstant.VERTICAL
                        .build();
                //请求广告，对请求回调的广告作渲染处理
                ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        failAndTryFallback(slot, "load_failed");
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        if (failedReported || !(showRequested || shownReported || AdHost.ready(activity))) {
                            return;
                        }
                        // A response for a slot that is no longer current is dropped silently. The
                        // watchdog for that slot is already a no-op.
                        if (currentSlot == slot) {
                            AdNet.reportEvent(decisionId, "loaded", slot);
                            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    if (failedReported || currentSlot != slot)
                                        return;
                                    reportShown(slot);
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                    if (failedReported || currentSlot != slot)
                                        return;
                                    AdNet.reportEvent(decisionId, "clicked", slot);
                                }

                                @Override
                                public void onAdClose() {
                                    reportClosed(slot);
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onSkippedVideo() {
                                }
                            });
                            //在获取到广告后展示
                            showRequested = true;
                            // No close action is passed for the TT ad, so the controller gets null
                            // as closeAction.
                            prepareClose(ad, null);
                            ad.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                        }
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                    }
                });
            }

            @Override
            public void fail(int code, String message) {
                failAndTryFallback(slot, "sdk_init_failed");
            }
        });
    }

    /**
     * 初始化穿山甲SDK
     */
    private void initTTSDK(String appId, TTAdSdk.InitCallback initCallback) {
        // If the SDK is already initialised, the callback runs synchronously inside loadAd, so an
        // exception from it reaches the catch there.
        if (TTAdSdk.isSdkReady()) {
            initCallback.success();
        } else {
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .customController(AdPrivacy.pangleController())
                    .appId(appId)
                    .useMediation(false)
                    .supportMultiProcess(true)
                    .appName("免费证件照拍照")
                    .build()
            );
            // Start success is forwarded only while the decision is still open. Start failure is
            // always forwarded, and failAndTryFallback then filters it.
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (!failedReported && (showRequested || shownReported || AdHost.ready(activity))) {
                        initCallback.success();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    initCallback.fail(code, msg);
                }
            });
        }
    }
}
