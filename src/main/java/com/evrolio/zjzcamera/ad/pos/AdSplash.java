/*
 * Drives a one-shot splash ad. It asks AdNet for a placement decision for the splash position,
 * then loads the main slot through the TT SDK (platform 1) or the QQ/GDT SDK (platform 2). If that
 * slot fails or a 5-second watchdog fires, it tries the fallback slot once before sending the user
 * on through enterMain. Every SDK callback goes through failAndTryFallback, reportShown and
 * reportClosed, which share the shown, failed and closed flags and the activeSlot field, so each
 * event is reported at most once and callbacks from an abandoned slot are ignored. failedReported
 * also acts as a terminal stop flag: the host watcher, the close controller and destroy all set
 * it, after which every pending callback returns early. Callers build the object, call showSplash
 * once, and call destroy when the hosting screen goes away.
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
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.evrolio.zjzcamera.ad.AdHost;
import com.evrolio.zjzcamera.ad.AdNet;
import com.evrolio.zjzcamera.ad.AdPrivacy;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;
import com.evrolio.zjzcamera.ad.guard.AdCloseController;
import com.evrolio.zjzcamera.ad.tool.UIUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.concurrent.atomic.AtomicInteger;

public class AdSplash {
    private static final String TAG = "AdSplash";
    private Activity context;
    private SplashLister splashLister;
    private ViewGroup adContainer;
    private AtomicInteger errCnt = new AtomicInteger(0); //控制错误尝试打开备用广告计数
    /**
     * Set by the first showSplash call so that later calls return at once and never start a second
     * decision request.
     */
    private boolean requested;
    private boolean shownReported;
    /**
     * Besides recording that a failure event was sent, this is the global stop flag: once it is
     * true, every load step and SDK callback below returns at its guard.
     */
    private boolean failedReported;
    private boolean closedReported;
    /**
     * Set just before the ad view is handed to the container. Once it is true, the guards no
     * longer require AdHost.ready, so an ad that is already being displayed can still report its
     * events.
     */
    private boolean showRequested;
    private AdCloseController closeController;
    private AdNewConfig.AdPosId mainPosId;
    private AdNewConfig.AdPosId fallbackPosId;
    /**
     * The slot whose load is in flight. Callbacks compare their own slot to it by reference, so
     * after a switch to the fallback, late callbacks from the main slot are dropped.
     */
    private AdNewConfig.AdPosId activeSlot;
    private String decisionId;
    /**
     * The pending watchdog task for activeSlot. It is kept so it can be cancelled when the slot is
     * shown, fails, or is replaced by a new load.
     */
    private Runnable loadTimeout;
    /**
     * Bound to the main looper, so the timeout task runs failAndTryFallback on the UI thread.
     */
    private final Handler watchdog = new Handler(Looper.getMainLooper());
    /**
     * Passed to the TT loadSplashAd call as that SDK's own timeout. It is separate from the 5000
     * ms watchdog posted for each slot.
     */
    private static final int SPLASH_AD_TIMEOUT_MS = 3000;

    public AdSplash(Activity context, SplashLister splashLister, ViewGroup adContainer) {
        this.context = context;
        this.splashLister = splashLister;
        this.adContainer = adContainer;
        // Registers a callback with AdHost. If it runs after the decision arrived and before any
        // show or failure, a failure with reason host_destroyed is reported. Either way
        // failedReported is set and the watchdog is cancelled, so all later callbacks stop.
        AdHost.watch(context, () -> {
            if (!shownReported && !failedReported && decisionId != null) AdNet.reportEvent(decisionId, "failed", activeSlot, "host_destroyed");
            failedReported = true;
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        });
    }

    /**
     * Callbacks to the host screen. onADDismissed comes only from the QQ ad's own dismiss.
     * enterMain is the exit used on every failure, on a missing decision, and on TT or
     * close-controller closes.
     */
    public interface SplashLister {
        void onADDismissed();
        void enterMain();
    }

    public void showSplash() {
        if (requested) return;
        requested = true;
        // With no usable host, the ad is skipped entirely and the user goes straight on.
        if (!AdHost.ready(context)) {
            splashLister.enterMain();
            return;
        }
        // The placement decision arrives asynchronously, so the host state is checked again inside
        // the callback.
        AdNet.getAdPos(AdPosConst.SPLASH, decision -> {
            // If the screen went away or a failure was already reported in the meantime, the
            // decision is only logged as failed against its main slot. enterMain is not called on
            // this path.
            if (failedReported || !AdHost.ready(context)) {
                if (decision != null) AdNet.reportEvent(
                        decision.decisionId,
                        "failed",
                        decision.mainPosId,
                        "host_unavailable"
                );
                return;
            }
            // A decision is usable only if its main slot carries a posId. The fallback slot may be
            // null.
            if (decision != null && decision.mainPosId != null && decision.mainPosId.posId != null) {
                mainPosId = decision.mainPosId;
                fallbackPosId = decision.fallbackPosId;
                decisionId = decision.decisionId;
                loadAd();
            } else {
                splashLister.enterMain();
            }
        });
    }

    private void loadAd() {
        // Platform 1 loads through the TT SDK and platform 2 through the QQ SDK. A
        // RuntimeException thrown from either load path is treated as a failure of the main slot.
        try {
            if (mainPosId != null) {
                if (mainPosId.platform == 1) loadTTAd(mainPosId, false);
                if (mainPosId.platform == 2) loadQQAd(mainPosId,false);
            } else {
                splashLister.enterMain();
            }
        } catch (RuntimeException e) {
            failAndTryFallback(mainPosId, "sdk_exception", false);
        }
    }

    private void loadAdFailBack() {
        // Reached at most once, from failAndTryFallback. With no fallback slot the user goes
        // straight on.
        if (fallbackPosId != null) {
            if (fallbackPosId.platform == 1) loadTTAd(fallbackPosId, true);
            if (fallbackPosId.platform == 2) loadQQAd(fallbackPosId,true);
        } else {
            splashLister.enterMain();
        }
    }

    private void failAndTryFallback(AdNewConfig.AdPosId slot, String reason, boolean isActiveFallback) {
        // Ignores failures after a terminal state and failures from a slot that is no longer
        // active, for example a late onNoAD from the main slot after the fallback has taken over.
        if (failedReported || shownReported || activeSlot != slot) return;
        // Cancels this slot's watchdog so it cannot fire a second failure for the same slot.
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        if (!AdHost.ready(context)) {
            failedReported = true;
            AdNet.reportEvent(decisionId, "failed", activeSlot, "host_unavailable");
            return;
        }
        Log.d("AdV3", "slot failed: " + slot.posId + ", " + reason);
        // The fallback is tried only for a main-slot failure, and only once. On the first failure
        // errCnt goes from 0 to 1, so loadAdFailBack runs with isActiveFallback true. When that
        // fallback slot then fails, control takes the else branch, reports failed once and calls
        // enterMain.
        if (!isActiveFallback && errCnt.getAndIncrement() == 0 && fallbackPosId != null) {
            loadAdFailBack();
        } else {
            if (!failedReported) {
                failedReported = true;
                AdNet.reportEvent(decisionId, "failed", slot, reason);
            }
            if (splashLister != null) splashLister.enterMain();
        }
    }

    private void reportShown(AdNewConfig.AdPosId slot) {
        // Shown is reported only once and only for the active slot. The load watchdog is then
        // cancelled so an ad already on screen is not timed out.
        if (failedReported || activeSlot != slot || shownReported) return;
        shownReported = true;
        // The close callback calls reportClosed before setting failedReported, because
        // reportClosed returns early once failedReported is true. Setting the flag afterwards
        // stops every other pending callback; the code then clears the whole watchdog queue and
        // removes the ad view before leaving.
        closeController = AdCloseController.embedded(context, adContainer, () -> {
            if (failedReported || closedReported || splashLister == null) return;
            reportClosed(slot);
            failedReported = true;
            watchdog.removeCallbacksAndMessages(null);
            if (adContainer != null) adContainer.removeAllViews();
            splashLister.enterMain();
        });
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        AdNet.reportEvent(decisionId, "shown", slot);
    }

    private void reportClosed(AdNewConfig.AdPosId slot) {
        // The controller is disposed on every call, even when the closed event itself is skipped
        // below.
        if (closeController != null) closeController.dispose();
        if (failedReported || activeSlot != slot || closedReported) return;
        closedReported = true;
        AdNet.reportEvent(decisionId, "closed", slot);
    }

    private void loadQQAd(AdNewConfig.AdPosId slot, boolean isActiveFallback){
        // Because && binds tighter than ||, this reads: stop if a failure was reported, or if
        // nothing is showing and the host is not ready.
        if (failedReported || !showRequested && !shownReported && !AdHost.ready(context)) return;
        if (shownReported) return;
        // Claims this slot as active and restarts the 5000 ms watchdog, so a load that never calls
        // back still ends up in failAndTryFallback.
        activeSlot = slot;
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        loadTimeout = () -> failAndTryFallback(slot, "load_timeout", isActiveFallback);
        watchdog.postDelayed(loadTimeout, 5000);

        if (context == null || context.isFinishing()) {
            Log.e(TAG, "Context is null or finishing");
            splashLister.enterMain();
            return;
        }
        // Privacy settings are applied before the SDK is initialized and started.
        AdPrivacy.applyGdtPrivacy();
        // Initialize SDK, but not start it
        GDTAdSdk.initWithoutStart(context, slot.openAppId);
        // start reports back asynchronously. Its success path re-checks the stop flags and the
        // active slot, since the host may be gone or a fallback may have taken over by then.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context))) return;
                if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                // SDK init successfully
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context))) return;
                        // 广告容器和上下文检查
                        if (context == null || context.isFinishing() || adContainer == null) {
                            Log.e(TAG, "Context or adContainer is null in QQ ad callback");
                            splashLister.enterMain();
                            return;
                        }
                        // 数组持有广告对象，以便在其回调中引用
                        final SplashAD[] splashAD = new SplashAD[1];
                        splashAD[0] = new SplashAD(context, slot.posId, new SplashADListener() {

                            @Override
                            public void onADDismissed() {
                                reportClosed(slot);
                                if (splashLister != null) splashLister.onADDismissed();
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                Log.e(TAG, "QQ ad failed to load: " + (adError != null ? adError.toString() : "unknown error"));
                                // Hands the error to the shared failure path, which may start the
                                // fallback slot.
                                failAndTryFallback(slot, "load_failed", isActiveFallback);
                            }

                            @Override
                            public void onADPresent() {
                                if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                                Log.d(TAG, "QQ ad present");
                            }

                            @Override
                            public void onADClicked() {
                                AdNet.reportEvent(decisionId, "clicked", slot);
                                Log.d(TAG, "QQ ad clicked");
                            }

                            @Override
                            public void onADTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onADExposure() {
                                // Exposure is the point at which a QQ ad counts as shown.
                                if (failedReported || activeSlot != slot) return;
                                reportShown(slot);
                                Log.d(TAG, "QQ ad exposure");
                            }

                            @Override
                            public void onADLoaded(long expireTimestamp) {
                                // onADLoaded only fetches the ad. Display happens on the UI
                                // thread, and only when the activity is alive and focused and
                                // privacy consent was given. Otherwise nothing is shown, and the
                                // 5000 ms watchdog later reports load_timeout and may try the
                                // fallback.
                                if (context == null) return;
                                context.runOnUiThread(() -> {
                                    if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                                    AdNet.reportEvent(decisionId, "loaded", slot);
                                    Log.d(TAG, "QQ ad loaded");
                                    // 检查活动是否有效、窗口状态及隐私授权
                                    if (context != null && !context.isFinishing() && !context.isDestroyed()
                                            && context.hasWindowFocus() && AdNet.hasPrivacyConsent()) {
                                        // Set before showing so that later callbacks for this ad
                                        // pass the guards even if the host readiness check fails.
                                        showRequested = true;
                                        splashAD[0].showFullScreenAd(adContainer);
                                    }
                                });
                            }
                        });
                        // Fetches without showing; display is deferred to onADLoaded.
                        splashAD[0].fetchFullScreenAdOnly();
                    }
                });
            }

            @Override
            public void onStartFailed(Exception e) {
                Log.e(TAG, "QQ SDK initialization failed", e);
                failAndTryFallback(slot, "sdk_init_failed", isActiveFallback);
            }

        });
    }

    private void loadTTAd(AdNewConfig.AdPosId slot, boolean isActiveFallback) {
        if (failedReported || !showRequested && !shownReported && !AdHost.ready(context)) return;
        if (shownReported) return;
        activeSlot = slot;
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        loadTimeout = () -> failAndTryFallback(slot, "load_timeout", isActiveFallback);
        watchdog.postDelayed(loadTimeout, 5000);

        if (context == null || context.isFinishing()) {
            Log.e(TAG, "Context is null or finishing");
            splashLister.enterMain();
            return;
        }
        // The container's measured size is used once it is laid out, otherwise the screen size.
        // These pixel sizes are divided by display density below to convert them to dp; for
        // example, a 1080 x 2340 px container at density 3.0 becomes 360 x 780.
        final int splashWidthPx = adContainer.getWidth() > 0 ? adContainer.getWidth() : UIUtils.getScreenWidthInPx(context);
        final int splashHeightPx = adContainer.getHeight() > 0 ? adContainer.getHeight() : UIUtils.getScreenHeight(context);
        // initTTSDK may call success synchronously when the SDK is already ready, so the same
        // checks run on both paths.
        initTTSDK(slot.openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                // Skips loading when stopped, or when another slot became active while the SDK was
                // starting.
                if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                ViewUtils.runOnUiThread(() -> {
                    // 检查活动是否有效
                    if (context == null || context.isFinishing() || adContainer == null) {
                        Log.e(TAG, "Context or adContainer is null in TT ad callback");
                        if (splashLister != null) splashLister.enterMain();
                        return;
                    }
                    // 成功则创建TTAdNative对象，并加载广告
                    TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(
                                    // 创建开屏广告请求参数 AdSlot
                                    new AdSlot.Builder()
                                            .setCodeId(slot.posId)
                                            .setExpressViewAcceptedSize(
                                                    splashWidthPx / context.getResources().getDisplayMetrics().density,
                                                    splashHeightPx / context.getResources().getDisplayMetrics().density
                                            )
                                            .build(),
                                    // 广告加载回调
                                    new TTAdNative.CSJSplashAdListener() {
                                        @Override
                                        public void onSplashRenderSuccess(CSJSplashAd ad) {
                                            // Render success is where the TT ad becomes
                                            // displayable. The same stop and active-slot checks
                                            // run before the container is touched.
                                            if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                                            if (context == null || context.isFinishing() || adContainer == null) {
                                                Log.e(TAG, "Context or adContainer is null in TT render success");
                                                if (splashLister != null) splashLister.enterMain();
                                                return;
                                            }
                                            if (ad != null) {
                                                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                                                    @Override
                                                    public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                                        // The show callback is the point at which a TT ad
                                                        // counts as shown.
                                                        if (failedReported || activeSlot != slot) return;
                                                        reportShown(slot);
                                                        Log.d(TAG, "TT splash ad show");
                                                    }

                                                    @Override
                                                    public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                                                        // Closing a TT ad reports closed and leaves through
                                                        // enterMain rather than onADDismissed.
                                                        reportClosed(slot);
                                                        if (splashLister != null) splashLister.enterMain();
                                                    }

                                                    @Override
                                                    public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                                        AdNet.reportEvent(decisionId, "clicked", slot);
                                                        Log.d(TAG, "TT splash ad click");
                                                    }
                                                });
                                                View splashView = ad.getSplashView();
                                                if (splashView != null) {
                                                    // The container is cleared and the view is detached
                                                    // from any old parent first, because Android throws
                                                    // when a view that still has a parent is added.
                                                    adContainer.removeAllViews();
                                                    UIUtils.removeFromParent(splashView);
                                                    showRequested = true;
                                                    adContainer.addView(splashView);
                                                } else {
                                                    Log.e(TAG, "TT splash view is null");
                                                    // Ends the decision without a fallback: reports it
                                                    // failed, disarms the watchdog and enters main.
                                                    failAndTryFallback(slot, "render_failed", true);
                                                }
                                            } else {
                                                Log.e(TAG, "TT splash ad is null");
                                                failAndTryFallback(slot, "render_failed", true);
                                            }
                                        }

                                        @Override
                                        public void onSplashRenderFail(CSJSplashAd ad, CSJAdError adError) {
                                            Log.e(TAG, "TT splash render fail: " + (adError != null ? adError.toString() : "unknown error"));
                                            failAndTryFallback(slot, "render_failed", isActiveFallback);
                                        }

                                        @Override
                                        public void onSplashLoadSuccess(CSJSplashAd ad) {
                                            // Load success is only reported here; display waits
                                            // for render success.
                                            if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context)) || activeSlot != slot) return;
                                            AdNet.reportEvent(decisionId, "loaded", slot);
                                            Log.d(TAG, "TT splash ad load success");
                                        }

                                        @Override
                                        public void onSplashLoadFail(CSJAdError adError) {
                                            Log.e(TAG, "TT splash ad load fail: " + (adError != null ? adError.toString() : "unknown error"));
                                            // Routed through the shared failure path, which may
                                            // start the fallback slot.
                                            failAndTryFallback(slot, "load_failed", isActiveFallback);
                                        }
                                    },SPLASH_AD_TIMEOUT_MS
                            );
                });
            }

            @Override
            public void fail(int code, String message) {
                Log.e(TAG, "TT SDK initialization failed: " + message + " (code: " + code + ")");
                failAndTryFallback(slot, "sdk_init_failed", isActiveFallback);
            }
        });
    }

    private void initTTSDK(String openAppId, TTAdSdk.InitCallback initCallback) {
        // When the SDK is already ready, the callback runs synchronously on the caller's thread.
        // Otherwise init configures the SDK and start reports back asynchronously.
        if(TTAdSdk.isSdkReady()) {
            initCallback.success();
        } else {
            //初始化SDK
            TTAdSdk.init(context, new TTAdConfig.Builder()
                    .customController(AdPrivacy.pangleController())
                    .appId(openAppId)
                    .useMediation(false)
                    .supportMultiProcess(true)
                    .appName("免费证件照拍照")
                    .build());

            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    // Re-checks the stop flags because starting may finish after the host is gone.
                    // In that case initCallback is never called.
                    if (failedReported || (!showRequested && !shownReported && !AdHost.ready(context))) return;
                    initCallback.success();
                }

                @Override
                public void fail(int code, String message) {
                    Log.e(TAG, "TT SDK init failed: " + message + " (code: " + code + ")");
                    // The failure is passed on so that loadTTAd's fail handler routes it to
                    // failAndTryFallback.
                    initCallback.fail(code, message);
                }
            });
        }
    }

    public static void dismissLoadingDialogOnDetectionComplete() {
    }

    public void destroy() {
        if (closeController != null) closeController.dispose();
        // Failed is reported only if neither shown nor failed was reported yet, using whichever
        // slot was last active.
        if (!failedReported && !shownReported) AdNet.reportEvent(decisionId, "failed", activeSlot, "splash_timeout_or_cancelled");
        // Setting the stop flag, cancelling the watchdog and clearing the listener make SDK
        // callbacks still in flight return at their guards.
        failedReported = true;
        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        if (adContainer != null) adContainer.removeAllViews();
        splashLister = null;
    }
}
