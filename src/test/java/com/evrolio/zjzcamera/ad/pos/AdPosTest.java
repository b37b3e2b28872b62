package com.evrolio.zjzcamera.ad.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrolio.zjzcamera.ad.AdSdk;
import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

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
        root.addView(container, new FrameLayout.LayoutParams(-1, -2));
        host.get().setContentView(root);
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
            String msg = item.msg.substring(item.msg.indexOf(' ') + 1);
            if (!msg.startsWith("decided")) out.add(msg);
        }
        return out;
    }

    static View findByText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findByText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static View findByDescription(View v, String text) {
        ArrayList<View> out = new ArrayList<>();
        v.findViewsWithText(out, text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return out.isEmpty() ? null : out.get(0);
    }

    @Test
    public void bannerShowsUnderHeaderAndCloses() {
        new AdBanner(host.get(), container).show();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertTrue(findByText(container, "广告").isShown());
        View close = findByDescription(container, "关闭广告");
        assertTrue(close.isShown());
        close.performClick();
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("loaded banner-main@1", "shown banner-main@1", "closed banner-main@1"), events());
    }

    @Test
    public void interstitialShowsOnceAndClosesOnTap() {
        AdSdk.getInstance().showNewInter(host.get());
        ShadowLooper.idleMainLooper();
        View content = host.get().findViewById(android.R.id.content);
        assertTrue(findByText(content, "广告").isShown());
        findByDescription(content, "关闭广告").performClick();
        ShadowLooper.idleMainLooper();
        assertNull(findByText(content, "广告"));
        assertNull(findByDescription(content, "关闭广告"));
        assertEquals(List.of("loaded inter-main@1", "shown inter-main@1", "closed inter-main@1"), events());
    }

    @Test
    public void unknownPlatformTimesOutToFallback() {
        AdNewConfig.TABLE.put(AdPosConst.BANNER, new AdNewConfig.AdPosId[]{
                new AdNewConfig.AdPosId("other", 3, "x"), new AdNewConfig.AdPosId("gdt-banner", 2, "gdt-app")});
        new AdBanner(host.get(), container).show();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), events());
        ShadowLooper.idleFor(Duration.ofSeconds(8));
        assertEquals(List.of("loaded gdt-banner@2", "shown gdt-banner@2"), events());
        assertTrue(findByText(container, "广告").isShown());

        // A fallback that fails too ends the decision with one failure.
        ShadowLog.clear();
        AdNewConfig.TABLE.put(AdPosConst.TT_NEW_INTER, new AdNewConfig.AdPosId[]{
                new AdNewConfig.AdPosId("other", 3, "x"), new AdNewConfig.AdPosId("", 2, "gdt-app")});
        AdSdk.getInstance().showNewInter(host.get());
        ShadowLooper.idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("failed @2 load_failed"), events());
    }

    @Test
    public void hostDestroyedBeforeShowReportsFailedAndShowsNothing() {
        AdSdk.getInstance().showNewInter(host.get());
        shadowOf(Looper.getMainLooper()).runOneTask();
        host.pause().stop().destroy();
        ShadowLooper.idleFor(Duration.ofSeconds(30));
        assertEquals(List.of("failed inter-main@1 host_destroyed"), events());
        assertNull(findByText(host.get().getWindow().getDecorView(), "广告"));
    }
}
