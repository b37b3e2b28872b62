/*
 * Shows one banner ad in a host container, taking a main slot and an optional fallback from AdNet
 * and loading them through TTAdSdk (platform 1) or GDTAdSdk (platform 2). show() polls on a
 * main-looper handler until the container is attached and the activity focused, fetches the
 * decision, then loadAd() starts an attempt guarded by an 8000 ms load timeout. Every SDK callback
 * first passes current(), which drops stale callbacks and ends the session once the host is gone.
 * So activeSlot, terminal and the reported flags form one shared state machine. A failed main
 * attempt retries the fallback once, and every path ends in destroy(), which reports an unfinished
 * attempt and releases the creative.
 */
package com.evrolio.zjzcamera.ad.pos;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ViewUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.ad.AdNet;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;
import com.evrolio.zjzcamera.ad.guard.AdWebViewInputGuard;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdBanner {

    private final Activity activity;
    private final ViewGroup mBannerContainer;

    /**
     * Main slot copied from the AdNet decision; it is loaded first.
     */
    AdNewConfig.AdPosId mainPosId;

    /**
     * Fallback slot from the decision; null disables the retry in failAndTryFallback().
     */
    AdNewConfig.AdPosId fallbackPosId;

    int errCnt = 0;

    /**
     * Main-looper handler that runs the 100 ms focus polls and the load timeout; removing its
     * callbacks is how pending work is cancelled.
     */
    private final Handler loadHandler = new Handler(Looper.getMainLooper());

    /**
     * Pending timeout of the current attempt; each new attempt replaces it and every ending path
     * removes it.
     */
    private Runnable loadTimeout;
    /**
     * focusWait is the pending focus poll; destroyCreative holds the release action of the live
     * SDK creative and is consumed by destroyCreative().
     */
    private Runnable focusWait, destroyCreative;
    /**
     * Slot of the attempt in progress. Callbacks compare their captured slot against it by
     * reference, so a callback from a replaced attempt is ignored; it is null between a failure
     * and the fallback load.
     */
    private AdNewConfig.AdPosId activeSlot;
    /**
     * Identifier sent with every reported event; null until the decision arrives.
     */
    private String decisionId;
    /**
     * Start of the 85,000 ms budget; set at construction and reset once the decision request is
     * sent.
     */
    private long decisionStarted = SystemClock.elapsedRealtime();
    /**
     * terminal means the session is over and no further events are sent; loadedReported and
     * closedReported are reset per attempt, shownReported is never reset, so shown fires at most
     * once per session.
     */
    private boolean contentReady, requested, terminal, loadedReported, shownReported, closedReported;
    /**
     * Ends the banner when its own activity is destroyed; other activities are ignored, and
     * destroy() unregisters it.
     */
    private final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == AdBanner.this.activity) destroy();
        }
    };

    /**
     * Teardown is tied to both activity destruction and container detachment, so removing the
     * container from its window also ends the session.
     */
    public AdBanner(Activity activity, FrameLayout mBannerContainer) {
        this.activity = activity;
        this.mBannerContainer = mBannerContainer;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycle);
        mBannerContainer.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                destroy();
            }
        });
    }

    /**
     * Full precondition for starting an attempt: a live activity with window focus, privacy
     * consent, and under 85,000 ms since decisionStarted. Example: decision sent at t=10,000 ms,
     * fallback wanted at t=96,000 ms gives 86,000 ms, so no fallback is started.
     */
    private boolean hostReady() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && activity.hasWindowFocus()
                && AdNet.hasPrivacyConsent()
                && SystemClock.elapsedRealtime() - decisionStarted < 85_000;
    }

    /**
     * Gatekeeper for every callback: false for a stale slot or a finished session. Before the ad
     * has shown it also ends the session and reports host_unavailable when the host is gone, but
     * unlike hostReady() it ignores window focus, so a temporary focus loss does not end an
     * in-flight load.
     */
    private boolean current(AdNewConfig.AdPosId id) {
        if (terminal || id != activeSlot) return false;
        // 展示前宿主不可用（不要求窗口焦点）则终止本次请求
        if (!shownReported && (activity == null || activity.isFinishing() || activity.isDestroyed()
                || !AdNet.hasPrivacyConsent() || SystemClock.elapsedRealtime() - decisionStarted >= 85_000)) {
            terminal = true;
            AdNet.reportEvent(decisionId, "failed", id, "host_unavailable");
            if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
            return false;
        }
        return true;
    }

    /**
     * Resets per-attempt state and arms the timeout. If the host is not ready the session ends
     * here, and loadAd() then stops because current() sees terminal.
     */
    private void beginAttempt(AdNewConfig.AdPosId id) {
        activeSlot = id;
        loadedReported = false;
        if (!hostReady()) {
            terminal = true;
            AdNet.reportEvent(decisionId, "failed", id, "host_unavailable");
            dismissBanner();
            return;
        }
        // The old creative is released and the container cleared before the new attempt, so two
        // SDK views never coexist in the container.
        contentReady = false;
        destroyCreative();
        dismissBanner();
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        // The timeout fails the attempt only if it is still active and nothing has shown;
        // failAndTryFallback() may then start the fallback with a fresh 8000 ms timer.
        loadTimeout = () -> {
            if (current(id) && !shownReported) failAndTryFallback(id, "load_timeout");
        };
        loadHandler.postDelayed(loadTimeout, 8000);
    }

    /**
     * Reports loaded once per attempt; stale slots are ignored.
     */
    private void loaded(AdNewConfig.AdPosId id) {
        if (!current(id) || loadedReported) return;
        loadedReported = true;
        AdNet.reportEvent(decisionId, "loaded", id);
    }

    /**
     * May run several times: after the first call terminal blocks further reports and the creative
     * cleanup is already consumed. Only an attempt abandoned before showing is reported as
     * host_unavailable; a session with no active slot reports nothing.
     */
    public void destroy() {
        if (!terminal && !shownReported && activeSlot != null)
            AdNet.reportEvent(decisionId, "failed", activeSlot, "host_unavailable");
        terminal = true;
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        if (focusWait != null) loadHandler.removeCallbacks(focusWait);
        destroyCreative();
        dismissBanner();
        activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycle);
    }

    /**
     * Only the first call has any effect.
     */
    public void show() {
        if (requested) return;
        requested = true;
        requestWhenFocused();
    }

    /**
     * Polls every 100 ms until the container is attached and the activity focused, then requests
     * the slot decision; a dead host, missing consent or an exhausted budget ends the session
     * instead.
     */
    private void requestWhenFocused() {
        if (terminal) return;
        if (activity.isFinishing() || activity.isDestroyed() || !AdNet.hasPrivacyConsent() || SystemClock.elapsedRealtime() - decisionStarted >= 85_000) {
            destroy();
            return;
        }
        if (!mBannerContainer.isAttachedToWindow() || !activity.hasWindowFocus()) {
            focusWait = this::requestWhenFocused;
            loadHandler.postDelayed(focusWait, 100);
            return;
        }
        // Restarts the budget so only time from the decision request onward limits loading; the
        // wait for focus is limited by the construction-time value.
        decisionStarted = SystemClock.elapsedRealtime();
        AdNet.getAdPos(AdPosConst.BANNER, "default", decision -> {
            // No decision means no ad; destroy() reports nothing because no slot is active yet.
            if (decision == null) {
                destroy();
                return;
            }
            // The banner was torn down while the decision was pending, so the failure is reported
            // with the decision's own ids, which were never stored in the fields.
            if (terminal) {
                AdNet.reportEvent(decision.decisionId, "failed", decision.mainPosId, "host_unavailable");
                return;
            }
            if (decision != null) {
                mainPosId = decision.mainPosId;
                fallbackPosId = decision.fallbackPosId;
                decisionId = decision.decisionId;
                loadWhenFocused(mainPosId);
            }
        });
    }

    /**
     * Same focus polling as requestWhenFocused(), applied before a slot load.
     */
    private void loadWhenFocused(AdNewConfig.AdPosId id) {
        if (terminal) return;
        // activeSlot is set before the checks so that destroy() reports the failure against this
        // slot.
        activeSlot = id;
        if (activity.isFinishing() || activity.isDestroyed() || !AdNet.hasPrivacyConsent() || SystemClock.elapsedRealtime() - decisionStarted >= 85_000) {
            activeSlot = id;
            destroy();
            return;
        }
        if (!mBannerContainer.isAttachedToWindow() || !activity.hasWindowFocus()) {
            focusWait = () -> loadWhenFocused(id);
            loadHandler.postDelayed(focusWait, 100);
            return;
        }
        // Cleared so a later destroy() has no finished poll to remove.
        focusWait = null;
        loadAd(id);
    }

    /**
     * Starts one attempt. A platform value other than 1 or 2 sends no request, and the attempt
     * then ends through the 8000 ms timeout.
     */
    private void loadAd(AdNewConfig.AdPosId id) {
        beginAttempt(id);
        if (!current(id)) return;
        if (id != null) {
            try {
                // Reset per attempt so a close of the fallback creative is still reported.
                closedReported = false;
                if (id.platform == 1) loadTTAd(id);
                if (id.platform == 2) loadQQAd(id);
            } catch (RuntimeException | LinkageError e) {
                failAndTryFallback(id, "sdk_exception");
            }
        }
    }

    /**
     * Ends the current attempt. The fallback is tried once: when it fails, failed equals
     * fallbackPosId and the session ends. A main failure that leads to the fallback is not
     * reported; only the last error is sent.
     */
    private void failAndTryFallback(AdNewConfig.AdPosId failed, String error) {
        if (!current(failed)) return;
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        // Clearing activeSlot first makes any late callback of the failed creative stale.
        activeSlot = null;
        destroyCreative();
        // Example: the main slot times out while the host is focused and consented and a fallback
        // exists, so loadAd(fallbackPosId) runs; if the fallback also times out, failed !=
        // fallbackPosId is false and load_timeout is reported for the fallback.
        if (!shownReported && hostReady() && fallbackPosId != null && failed != fallbackPosId) {
            loadAd(fallbackPosId);
            return;
        }
        AdNet.reportEvent(decisionId, "failed", failed, error);
        terminal = true;
        destroyCreative();
        dismissBanner();
    }

    /**
     * Exposure cancels the pending timeout, so a slow callback after display cannot trigger a
     * fallback.
     */
    private void reportShown(AdNewConfig.AdPosId id) {
        if (!current(id)) return;
        if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        if (!shownReported) {
            shownReported = true;
            AdNet.reportEvent(decisionId, "shown", id);
        }
    }

    /**
     * Does not consult current(), so callers gate it themselves; it ends the session and releases
     * the creative but leaves view removal to the caller.
     */
    private void reportClosed(AdNewConfig.AdPosId id) {
        if (!closedReported) {
            closedReported = true;
            AdNet.reportEvent(decisionId, "closed", id);
            terminal = true;
            destroyCreative();
            if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
        }
    }

    /**
     * Uses the measured container width once layout has happened; before that it estimates from
     * the parent width, or the screen width if the parent is unmeasured too, minus parent padding
     * and container margins. Example: 1080 px screen, unmeasured parent with 16 px padding per
     * side, no margins or container padding: 1080 - 32 = 1048 px. Never below 1.
     */
    private int getBannerWidthPx() {
        int width = mBannerContainer.getWidth();
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            if (mBannerContainer.getParent() instanceof View) {
                View parent = (View) mBannerContainer.getParent();
                if (parent.getWidth() > 0) {
                    width = parent.getWidth();
                }
                width -= parent.getPaddingLeft() + parent.getPaddingRight();
            }
            ViewGroup.LayoutParams params = mBannerContainer.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                width -= ((ViewGroup.MarginLayoutParams) params).leftMargin + ((ViewGroup.MarginLayoutParams) params).rightMargin;
            }
        }
        return Math.max(1, width - mBannerContainer.getPaddingLeft() - mBannerContainer.getPaddingRight());
    }

    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        int width = getBannerWidthPx();
        // Height is width / 6.4 rounded, e.g. 1048 px wide gives 163.75, rounded to 164 px.
        return new FrameLayout.LayoutParams(width, Math.round(width / 6.4f));
    }

    /**
     * Wraps the creative in a white frame with a 32 dp header holding the ad label at the start
     * and a close button at the end, pushing the creative down by the header height. Replaces
     * whatever the container held.
     */
    private void showBannerWithClose(View ad, ViewGroup.LayoutParams adParams, Runnable selectDislikeReason, AdNewConfig.AdPosId id) {
        if (activity.isFinishing() || ad == null) return;
        float density = activity.getResources().getDisplayMetrics().density;
        int headerHeight = Math.round(32 * density);

        FrameLayout bannerRoot = new FrameLayout(activity);
        bannerRoot.setBackgroundColor(Color.WHITE);

        // Copying the params keeps the creative's size and gravity while adding the header offset.
        FrameLayout.LayoutParams adContentParams = new FrameLayout.LayoutParams(adParams);
        adContentParams.topMargin = headerHeight;
        bannerRoot.addView(ad, adContentParams);

        TextView adLabel = new TextView(activity);
        adLabel.setText("广告");
        adLabel.setTextSize(10);
        adLabel.setTextColor(Color.rgb(0x8b, 0x95, 0xa1));
        adLabel.setGravity(Gravity.CENTER_VERTICAL);
        FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight, Gravity.TOP | Gravity.START
        );
        labelParams.setMarginStart(Math.round(12 * density));
        bannerRoot.addView(adLabel, labelParams);

        ImageButton closeAd = new ImageButton(activity);
        closeAd.setBackgroundResource(android.R.color.transparent);
        closeAd.setImageResource(R.drawable.ic_banner_dismiss);
        closeAd.setContentDescription("关闭广告");
        closeAd.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int iconPadding = Math.round(8 * density);
        closeAd.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        // A shown ad is reported as closed, an unshown one as user_cancelled, and a stale click
        // reports nothing. The finally block runs destroy() even after the early return, so every
        // click tears the banner down.
        closeAd.setOnClickListener(v -> {
            try {
                if (terminal || id != activeSlot) return;
                if (shownReported) {
                    reportClosed(id);
                } else {
                    terminal = true;
                    AdNet.reportEvent(decisionId, "failed", id, "user_cancelled");
                }
            } catch (RuntimeException | LinkageError e) {
                Log.w("AdBanner", "Banner close reporting failed", e);
            } finally {
                destroy();
            }
        });
        FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                Math.round(40 * density), headerHeight, Gravity.TOP | Gravity.END
        );
        closeParams.setMarginEnd(Math.round(4 * density));
        bannerRoot.addView(closeAd, closeParams);
        mBannerContainer.removeAllViews();
        // The GDTAdSdk banner is added before it has content, so the container stays gone until
        // onADReceive; the TTAdSdk path sets contentReady first and appears at once.
        mBannerContainer.setVisibility(contentReady ? View.VISIBLE : View.GONE);
        mBannerContainer.addView(bannerRoot, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        AdWebViewInputGuard.watchAdRoot(bannerRoot);
    }

    /**
     * Takes and clears the stored cleanup before running it, so each creative is released at most
     * once even if release throws; SDK errors are only logged.
     */
    private void destroyCreative() {
        Runnable cleanup = destroyCreative;
        destroyCreative = null;
        if (cleanup != null) try {
            cleanup.run();
        } catch (RuntimeException | LinkageError e) {
            Log.w("AdBanner", "Banner SDK destroy failed", e);
        }
    }

    /**
     * 关闭横幅广告
     */
    private void dismissBanner() {
        // Removes views only and does not release the SDK creative; ending paths pair it with
        // destroyCreative().
        mBannerContainer.removeAllViews();
        mBannerContainer.setVisibility(View.GONE);
    }

    /**
     * 加载优量汇广告
     */
    private void loadQQAd(AdNewConfig.AdPosId id) {
        // 必须先初始化但是不能初始化的时候调用 GDTAdSdk.start()，否则start()重复调用了
        GDTAdSdk.initWithoutStart(activity, id.openAppId);
        // start() runs for every attempt, and its callback may arrive later, so each step
        // re-checks current().
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                try {
                    if (!current(id)) return;
                    // 在UI线程初始化横幅广告
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the session may have ended
                            // between the start callback and this run.
                            if (!current(id)) return;
                            UnifiedBannerView banner = new UnifiedBannerView(activity, id.posId, new UnifiedBannerADListener() {
                                @Override
                                public void onNoAD(AdError error) {
                                    if (!current(id)) return;
                                    failAndTryFallback(id, "load_failed");
                                }

                                @Override
                                public void onADReceive() {
                                    if (!current(id)) return;
                                    Log.d("AdBanner", "onADReceive");
                                    // Content arrived: the timeout is cancelled and the hidden
                                    // container revealed; loaded is reported here, before
                                    // exposure.
                                    contentReady = true;
                                    if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
                                    mBannerContainer.setVisibility(View.VISIBLE);
                                    loaded(id);
                                }

                                @Override
                                public void onADExposure() {
                                    if (!current(id)) return;
                                    Log.d("AdBanner", "onADReceive");
                                    reportShown(id);
                                }

                                @Override
                                public void onADClosed() {
                                    if (!current(id)) return;
                                    reportClosed(id);
                                    dismissBanner();
                                }

                                @Override
                                public void onADClicked() {
                                    if (!current(id)) return;
                                    AdNet.reportEvent(decisionId, "clicked", id);
                                }

                                @Override
                                public void onADLeftApplication() {
                                    if (!current(id)) return;
                                }
                            });
                            // Stored before the view is shown so any teardown from here on also
                            // destroys the banner.
                            destroyCreative = banner::destroy;
                            showBannerWithClose(banner, getUnifiedBannerLayoutParams(), banner::destroy, id);
                            // 设置横幅广告的刷新参数
                            banner.setRefresh(0);
                            banner.loadAD();
                        }
                    });
                } catch (RuntimeException | LinkageError e) {
                    // A throw during setup counts as an SDK failure and may start the fallback.
                    failAndTryFallback(id, "sdk_exception");
                }
            }

            @Override
            public void onStartFailed(Exception error) {
                if (!current(id)) return;
                failAndTryFallback(id, "sdk_init_failed");
            }
        });
    }

    /**
     * 加载穿山甲广告
     */
    private void loadTTAd(AdNewConfig.AdPosId id) {
        // Initializes the SDK if needed, requests one express banner sized to the container,
        // renders it, and shows it only after render succeeds.
        initTTSDK(id.openAppId, new TTAdSdk.InitCallback() {
            @Override
            public void success() {
                try {
                    // The request width is converted from px to dp, e.g. 1048 px at density 2.75
                    // is about 381 dp; the height is fixed at 180.
                    if (!current(id)) return;
                    // 创建广告请求参数
                    AdSlot adSlot = new AdSlot.Builder()
                            // 广告代码位ID
                            .setCodeId(id.posId)
                            // 是否支持深度链接
                            .setSupportDeepLink(true)
                            // 广告数量
                            .setAdCount(1)
                            // 期望视图接受的大小(dp)，即广告视图的宽高
                            .setExpressViewAcceptedSize(getBannerWidthPx() / activity.getResources().getDisplayMetrics().density, 180)
                            // 广告封装
                            .build();
                    // 获取广告系统管理器（单例）
                    TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                    // 横幅
                    ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                        // 加载广告失败回调
                        @Override
                        public void onError(int code, String message) {
                            if (!current(id)) return;
                            failAndTryFallback(id, "load_failed");
                        }

                        // 加载广告成功回调，获得广告加载的回调，一般在加载广告成功的回调方法 `onNativeExpressAdLoad`中，进行广告加载成功后渲染广告
                        // 的逻辑
                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (!current(id)) return;
                            // A null or empty list counts as a failed attempt and may start the
                            // fallback.
                            if (ads == null || ads.size() == 0) {
                                failAndTryFallback(id, "empty_response");
                                return;
                            }
                            // Only the first ad is used; its destroy is stored so any teardown
                            // releases it.
                            TTNativeExpressAd ttNativeExpressAd = ads.get(0);
                            destroyCreative = ttNativeExpressAd::destroy;
                            // Loaded is reported before rendering, while the timeout keeps running
                            // until onRenderSuccess, so a render that stalls past 8000 ms still
                            // falls back.
                            loaded(id);
                            ttNativeExpressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onShow() {
                                    if (!current(id)) return;
                                }

                                @Override
                                public void onSelected(int index, String option, boolean enforce) {
                                    if (!current(id)) return;
                                    // Choosing a dislike reason is handled as a user close that
                                    // ends the session.
                                    reportClosed(id);
                                    ttNativeExpressAd.destroy();
                                    dismissBanner();
                                }

                                @Override
                                public void onCancel() {
                                    if (!current(id)) return;
                                }
                            });
                            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                                @Override
                                public void onAdDismiss() {
                                    if (!current(id)) return;
                                    reportClosed(id);
                                    dismissBanner();
                                }

                                @Override
                                public void onAdClicked(View view, int type) {
                                    if (!current(id)) return;
                                    AdNet.reportEvent(decisionId, "clicked", id);
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    if (!current(id)) return;
                                    reportShown(id);

                                }

                                @Override
                                public void onRenderFail(View view, String msg, int code) {
                                    if (!current(id)) return;
                                    // A render failure is handled like a load failure.
                                    failAndTryFallback(id, "render_failed");
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    if (!current(id)) return;
                                    // The rendered view fills the width and is centered;
                                    // contentReady makes showBannerWithClose() reveal the
                                    // container immediately.
                                    FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT
                                    );
                                    adParams.gravity = Gravity.CENTER;
                                    contentReady = true;
                                    if (loadTimeout != null) loadHandler.removeCallbacks(loadTimeout);
                                    showBannerWithClose(view, adParams, () -> ttNativeExpressAd.getDislikeDialog(activity).showDislikeDialog(), id);
                                }
                            });
                            ttNativeExpressAd.render();
                        }
                    });
                } catch (RuntimeException | LinkageError e) {
                    failAndTryFallback(id, "sdk_exception");
                }
            }

            @Override
            public void fail(int errCode, String errMsg) {
                if (!current(id)) return;
                failAndTryFallback(id, "sdk_init_failed");
            }
        });
    }

    /**
     * 初始化穿山甲广告SDK
     */
    private void initTTSDK(String appId, TTAdSdk.InitCallback initCallback) {
        // Captures the slot active at call time so start callbacks from an older attempt are
        // dropped. When the SDK is already ready the callback runs synchronously inside
        // loadTTAd(), otherwise after start() reports back.
        AdNewConfig.AdPosId id = activeSlot;
        if (TTAdSdk.isSdkReady()) {
            initCallback.success();
        } else {
            TTAdSdk.init(activity, new TTAdConfig.Builder()
                    .appId(appId)           // 应用id
                    .useMediation(false)    // 是否使用聚合
                    .supportMultiProcess(true)  // 是否允许在子进程中使用（仅针对穿山甲）
                    .appName(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString())   // app名称
                    .build());
            // 可以在 callback 中处理初始化成功后需执行的任务，或者使用TTAdSdk.isInitSuccess() 方法判断是否完成初始化
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                    if (!current(id)) return;
                    initCallback.success();
                }

                @Override
                public void fail(int code, String message) {
                    if (!current(id)) return;
                    initCallback.fail(code, message);
                }
            });
        }
    }
}
