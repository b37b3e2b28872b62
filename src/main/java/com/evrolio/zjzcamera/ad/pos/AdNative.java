/*
 * Loads one express native ad from the platform-2 SDK into a FrameLayout given by the caller, with
 * one fallback slot and an 8-second watchdog. show hides the container and fetches a QQ_NATIVE
 * decision. loadNativeAd loads a single view, adds it to the container and renders it, and the
 * container becomes visible only on render success. Every failure path ends in failAndTryFallback,
 * which retries once and otherwise sends one "failed" event and clears and hides the container.
 * The flags and currentSlot turn late callbacks from a replaced slot or a torn-down host into
 * no-ops.
 */
package com.evrolio.zjzcamera.ad.pos;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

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

import java.util.List;

public class AdNative {

    /**
     * The view currently placed in the container; it is destroyed before a new slot loads, on a
     * final failure and on host teardown.
     */
    private NativeExpressADView activeView;
    private Activity activity;
    private FrameLayout adContainer;

    //container广告位容器，qq广告
    public AdNative(Activity activity, FrameLayout adContainer) {
        this.activity = activity;
        this.adContainer = adContainer;
        AdHost.watch(activity, () -> {//Watched host’s lifecycle
            if (!shownReported && !failedReported && decisionId != null)
                AdNet.reportEvent(decisionId, "failed", currentSlot, "host_destroyed");
            failedReported = true;
            if (activeView != null) {
                activeView.destroy();
                activeView = null;
            }
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        });
    }

    private String decisionId;
    private AdNewConfig.AdPosId fallbackPosId;
    /**
     * Only the first counted failure, seen as 0, may start the fallback, so at most two slots are
     * tried.
     */
    private int errCnt = 0;

    private final Handler watchdog = new Handler(Looper.getMainLooper());
    private Runnable loadTimeout;
    private boolean failedReported;
    private boolean shownReported;
    private AdNewConfig.AdPosId currentSlot;

    /**
     * The container is hidden first so nothing shows until a render succeeds; a decision without a
     * main slot is dropped without a report.
     */
    public void show() {
        adContainer.setVisibility(View.GONE);
        AdNet.getAdPos(AdPosConst.QQ_NATIVE, decision -> {
            if ((!failedReported) && AdHost.ready(activity)) {
                if (decision != null && decision.mainPosId != null) {
                    fallbackPosId = decision.fallbackPosId;
                    decisionId = decision.decisionId;
                    loadNativeAd(decision.mainPosId);
                }
            } else {
                if (decision != null)
                    AdNet.reportEvent(decision.decisionId, "failed", decision.mainPosId, "host_unavailable");
            }
        });
    }

    /**
     * Reused for the fallback. Destroying the previous view first keeps the main slot's ad from
     * lingering while the fallback loads.
     */
    private void loadNativeAd(final AdNewConfig.AdPosId slot) {
        try {
            if (failedReported) return;
            if (shownReported || AdHost.ready(activity)) {//guard
                if (shownReported) return;

                if (activeView != null) {
                    activeView.destroy();
                    activeView = null;
                }
                currentSlot = slot;
                if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
                loadTimeout = () -> {//watchdog
                    failAndTryFallback(slot, "load_timeout");
                };
                watchdog.postDelayed(loadTimeout, 8_000L);

                // 2: 广点通
                if (slot.platform == 2) {
                    AdPrivacy.applyGdtPrivacy();//隐私
                    GDTAdSdk.initWithoutStart(activity, slot.openAppId);
                    GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
                                       @Override
                                       public void onStartSuccess() {//开始
                                           if (failedReported || (!shownReported && !AdHost.ready(activity)))
                                               return;
                                           if (failedReported)
                                               return;
                                           if (currentSlot != slot) return;

                                           NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
                                                   slot.posId, new NativeExpressAD.NativeExpressADListener() {
                                               @Override
                                               public void onADLoaded(List<NativeExpressADView> list) {
                                                   if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != slot)
                                                       return;
                                                   // Only the first view is used, which matches the
                                                   // request for one ad; it replaces whatever the
                                                   // container held and is rendered right away.
                                                   if (list != null && list.size() > 0) {
                                                       AdNet.reportEvent(decisionId, "loaded", slot);
                                                       adContainer.removeAllViews();
                                                       activeView = list.get(0);
                                                       adContainer.addView(activeView);
                                                       activeView.render();
                                                   } else {
                                                       failAndTryFallback(slot, "empty_response");
                                                   }
                                               }

                                               @Override
                                               public void onRenderFail(NativeExpressADView nativeExpressADView) {
                                                   if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != slot)
                                                       return;
                                                   failAndTryFallback(slot, "render_failed");
                                               }

                                               @Override
                                               public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                                                   // A late render for an ended decision or a
                                                   // replaced slot leaves the container hidden.
                                                   if (failedReported || (!shownReported && !AdHost.ready(activity)) || currentSlot != slot)
                                                       return;
                                                   adContainer.setVisibility(View.VISIBLE);
                                               }

                                               @Override
                                               public void onADExposure(NativeExpressADView nativeExpressADView) {
                                                   // This is the inline form of a shown report: the
                                                   // first exposure sets shownReported and cancels the
                                                   // timeout, so later failures are ignored.
                                                   if (failedReported || currentSlot != slot || shownReported)
                                                       return;
                                                   shownReported = true;
                                                   if (loadTimeout != null)
                                                       watchdog.removeCallbacks(loadTimeout);
                                                   AdNet.reportEvent(decisionId, "shown", slot);
                                               }

                                               @Override
                                               public void onADClicked(NativeExpressADView nativeExpressADView) {
                                                   if (failedReported || currentSlot != slot)
                                                       return;
                                                   AdNet.reportEvent(decisionId, "clicked", slot);
                                               }

                                               @Override
                                               public void onADClosed(NativeExpressADView nativeExpressADView) {
                                                   // Closing destroys the view and hides the emptied
                                                   // container; the close event is reported only for
                                                   // the current slot and only while no failure has
                                                   // been reported.
                                                   if (!failedReported && currentSlot == slot)
                                                       AdNet.reportEvent(decisionId, "closed", slot);
                                                   nativeExpressADView.destroy();
                                                   adContainer.removeAllViews();
                                                   adContainer.setVisibility(View.GONE);
                                               }

                                               @Override
                                               public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

                                               }

                                               @Override
                                               public void onNoAD(AdError adError) {
                                                   failAndTryFallback(slot, "load_failed");
                                               }
                                           });
                                           // Requests exactly one ad.
                                           nativeExpressAD.loadAD(1);
                                       }

                                       @Override
                                       public void onStartFailed(Exception e) {
                                           failAndTryFallback(slot, "sdk_init_failed");
                                       }
                                   }
                    );
                } else {
                    failAndTryFallback(slot, "unsupported_provider");
                }
            }
        } catch (RuntimeException e) {
            failAndTryFallback(slot, "sdk_exception");
        }
    }

    /**
     * Same rules as the feed loader, plus UI cleanup. Example: the main slot times out, errCnt
     * goes from 0 to 1 and loadNativeAd starts the fallback; a second failure destroys the view,
     * hides the container and reports "failed" with the fallback slot.
     */
    private void failAndTryFallback(AdNewConfig.AdPosId slot, String reason) {
        if (failedReported || shownReported || slot != currentSlot) return;

        if (loadTimeout != null) watchdog.removeCallbacks(loadTimeout);
        // A gone host ends the cycle with host_unavailable and skips the fallback; the container
        // is cleared by the teardown watcher instead.
        if (!AdHost.ready(activity)) {
            failedReported = true;
            AdNet.reportEvent(decisionId, "failed", currentSlot, "host_unavailable");
            return;
        }
        Log.d("AdV3", "slot failed: " + slot.posId + ", " + reason);
        if (errCnt++ == 0 && fallbackPosId != null && slot != fallbackPosId) {
            loadNativeAd(fallbackPosId);
            return;
        }
        failedReported = true;
        if (activeView != null) {
            activeView.destroy();
            activeView = null;
        }
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
        AdNet.reportEvent(decisionId, "failed", slot, reason);
        adContainer.removeAllViews();
    }

}
