/*
 * Exercises the app's ad positions: banner, interstitial, native and feed ads, plus slot fallback
 * and host teardown. Each test reads what happened through events(), which turns the AdNet log
 * into "event slot" strings. Ad views are found by their "广告" label and by the close control's
 * content description. setUp gives a focused bare Activity with a full-width, wrap-content
 * container. The shared AdNewConfig table is copied when the instance is built and restored after
 * each test.
 */
package com.evrolio.zjzcamera.ad.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.evrolio.zjzcamera.HistoryFixture;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.ad.AdSdk;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;
import com.evrolio.zjzcamera.v2.MainActivity;
import com.evrolio.zjzcamera.v2.news.NewsActivity;
import com.evrolio.zjzcamera.v2.news.NewsListAdapter;
import com.evrolio.zjzcamera.v2.news.VHThree;
import com.evrolio.zjzcamera.v2.news.model.News;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdPosTest {
    private final Map<String, AdNewConfig.AdPosId[]> saved = new HashMap<>(AdNewConfig.TABLE);
    private ActivityController<Activity> host;
    private FrameLayout container;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        FrameLayout root = new FrameLayout(host.get());
        container = new FrameLayout(host.get());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the container is as wide as the root and
        // only as tall as its ad.
        root.addView(container, new FrameLayout.LayoutParams(-1, -2));
        host.get().setContentView(root);
        // Runs layout and queued start-up work so each test begins with an idle looper.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void restoreTable() {
        AdNewConfig.TABLE.clear();
        AdNewConfig.TABLE.putAll(saved);
    }

    /** AdNet's reports, "event slot [reason]" without the decision id. */
    static List<String> events() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdNet")) {
            // Drops everything up to the first space, so a message such as "x loaded
            // banner-main@1" becomes "loaded banner-main@1"; messages that then start with
            // "decided" are left out.
            String msg = item.msg.substring(item.msg.indexOf(' ') + 1);
            if (!msg.startsWith("decided")) out.add(msg);
        }
        return out;
    }

    /**
     * Content-description matching is a case-insensitive substring match; the null result lets
     * tests assert that a close control is gone.
     */
    static View findByDescription(View v, String text) {
        ArrayList<View> out = new ArrayList<>();
        v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.isEmpty() ? null : out.get(0);
    }

    @Test
    public void bannerShowsUnderHeaderAndCloses() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().windowFocusChanged(true).get();
        // A launcher intent opens the home screen as the app icon does; ten 100 ms idles give the
        // banner one second of looper time to load and show.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        FrameLayout banner = home.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(HistoryFixture.findText(banner, "广告").isShown());
        View close = findByDescription(banner, "关闭广告");
        assertTrue(close.isShown());
        close.performClick();
        // Closing removes the ad view from the container entirely; only banner-main events are
        // compared because the home screen can report other slots too.
        assertEquals(0, banner.getChildCount());
        List<String> reported = events();
        reported.removeIf(e -> !e.contains("banner-main"));
        assertEquals(List.of("loaded banner-main@1", "shown banner-main@1", "closed banner-main@1"), reported);
    }

    @Test
    public void interstitialShowsOnceAndClosesOnTap() {
        AdSdk.getInstance().showNewInter(host.get());
        ShadowLooper.idleMainLooper();
        View content = host.get().findViewById(android.R.id.content);
        // The interstitial is added into the activity's content view; closing it removes both the
        // label and the close control, and the log shows one load, one show and one close.
        assertTrue(HistoryFixture.findText(content, "广告").isShown());
        findByDescription(content, "关闭广告").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(HistoryFixture.findText(content, "广告"));
        assertNull(findByDescription(content, "关闭广告"));
        assertEquals(List.of("loaded inter-main@1", "shown inter-main@1", "closed inter-main@1"), events());
    }

    @Test
    public void unknownPlatformTimesOutToFallback() {
        // The first slot names an unknown platform, so nothing is reported at first; eight seconds
        // of looper time pass the decision timeout and the fallback slot loads and shows.
        AdNewConfig.TABLE.put(AdPosConst.BANNER, new AdNewConfig.AdPosId[]{
                new AdNewConfig.AdPosId("other", 3, "x"), new AdNewConfig.AdPosId("gdt-banner", 2, "gdt-app")});
        new AdBanner(host.get(), container).show();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), events());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals(List.of("loaded gdt-banner@2", "shown gdt-banner@2"), events());
        assertTrue(HistoryFixture.findText(container, "广告").isShown());

        // A fallback that fails too ends the decision with one failure.
        ShadowLog.clear();
        // Both slots fail here: the unknown one reports nothing, and the fallback's empty id gives
        // a single failure with an empty name before "@2".
        AdNewConfig.TABLE.put(AdPosConst.TT_NEW_INTER, new AdNewConfig.AdPosId[]{
                new AdNewConfig.AdPosId("other", 3, "x"), new AdNewConfig.AdPosId("", 2, "gdt-app")});
        AdSdk.getInstance().showNewInter(host.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("failed @2 load_failed"), events());
    }

    @Test
    public void hostDestroyedBeforeShowReportsFailedAndShowsNothing() {
        AdSdk.getInstance().showNewInter(host.get());
        // One queued task runs before the host is destroyed; the request then ends in a
        // host_destroyed failure and nothing is added to the window.
        shadowOf(Looper.getMainLooper()).runOneTask();
        host.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("failed inter-main@1 host_destroyed"), events());
        assertNull(HistoryFixture.findText(host.get().getWindow().getDecorView(), "广告"));

        // Destroyed while the decision is on its way: one failure, under that decision.
        ShadowLog.clear();
        ActivityController<Activity> early = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        // Here the host is destroyed before any task runs, and the single failure is reported as
        // host_unavailable instead.
        AdSdk.getInstance().showNewInter(early.get());
        early.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("failed inter-main@1 host_unavailable"), events());
    }

    @Test
    public void feedAdNeverReleasedIsNotKeptAlive() throws Exception {
        // Only weak references to the delivered ad are kept, so the check fails if the feed loader
        // or its listener still holds the ad strongly.
        List<WeakReference<Object>> loaded = new ArrayList<>();
        new AdFeed(host.get(), 1, new AdFeed.OnAdListInterface() {
            @Override
            public void onTTAd(List<TTNativeExpressAd> ads) {
                loaded.add(new WeakReference<>(ads.get(0)));
            }

            @Override
            public void onQQAd(List<NativeExpressADView> ads) {
                loaded.add(new WeakReference<>(ads.get(0)));
            }
        }).loadFeed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, loaded.size());
        // System.gc is only a request, so it is retried up to 50 times with 20 ms pauses.
        for (int i = 0; i < 50 && loaded.get(0).get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertNull(loaded.get(0).get());
    }

    @Test
    public void nativeAdInNewsPageAndFeedAdInThirdRowSlot() {
        // The news page, given a URL extra, shows a native ad in its ad container after one looper
        // idle.
        Intent intent = new Intent().putExtra(NewsActivity.NEWS_URL, "http://api.example:8085/page");
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().windowFocusChanged(true).get();
        ShadowLooper.idleMainLooper();
        assertTrue(HistoryFixture.findText(news.findViewById(R.id.news_new_ad_container), "广告").isShown());

        // The news list's adapter with three-picture rows at 0 and 3.
        RecyclerView list = new RecyclerView(host.get());
        list.setLayoutManager(new LinearLayoutManager(host.get()));
        NewsListAdapter adapter = new NewsListAdapter(host.get());
        list.setAdapter(adapter);
        host.get().setContentView(list);
        List<News> items = new ArrayList<>();
        // i % 3 == 0 holds for i = 0 and 3, so only those two rows get a non-null fourth field.
        for (int i = 0; i < 6; i++) items.add(new News("n" + i, "u", "a", i % 3 == 0 ? "b" : null, "c"));
        adapter.setData(items, false);
        // Requests one feed ad with the adapter as listener; that single ad fills row 0's slot and
        // row 3's stays empty.
        new AdFeed(host.get(), 1, adapter).loadFeed();
        // Twenty 100 ms idles give two seconds of looper time for the feed ad to arrive and bind.
        for (int i = 0; i < 20; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(HistoryFixture.findText(((VHThree) list.findViewHolderForAdapterPosition(0)).getAd(), "广告").isShown());
        assertEquals(0, ((VHThree) list.findViewHolderForAdapterPosition(3)).getAd().getChildCount());
        assertTrue(events().containsAll(List.of("shown native-main@2", "shown feed-main@1")));
    }
}
