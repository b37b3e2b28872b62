/*
 * Checks that SavingAdFlow disables the save button while an interstitial runs. It also checks
 * that the save action runs exactly once, whether the ad is closed, fails to load or is not
 * configured at all. The ad table is a shared static map, so the test copies it when the instance
 * is built and restores it afterwards.
 */
package com.evrolio.zjzcamera.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.evrolio.zjzcamera.ad.cfg.AdNewConfig;
import com.evrolio.zjzcamera.ad.cfg.AdPosConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SavingAdFlowTest {
    /**
     * JUnit builds a new instance for each test, so this copy is taken just before each test runs.
     */
    private final Map<String, AdNewConfig.AdPosId[]> saved = new HashMap<>(AdNewConfig.TABLE);

    @After
    public void restoreTable() {
        AdNewConfig.TABLE.clear();
        AdNewConfig.TABLE.putAll(saved);
    }

    @Test
    public void actionRunsOnceWhenAdClosesFailsOrIsMissing() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
        Button save = new Button(host);
        host.setContentView(save);
        int[] saves = new int[1];

        // During the ad the button is disabled and the action has not run; clicking the close
        // control runs it once and re-enables the button.
        SavingAdFlow.run(host, save, () -> saves[0]++);
        ShadowLooper.idleMainLooper();
        assertFalse(save.isEnabled());
        assertEquals(0, saves[0]);
        ArrayList<View> close = new ArrayList<>();
        host.getWindow().getDecorView().findViewsWithText(close, "关闭广告", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        close.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, saves[0]);
        assertTrue(save.isEnabled());

        // The ad fails (a slot without id, no fallback).
        AdNewConfig.TABLE.put(AdPosConst.TT_NEW_INTER, new AdNewConfig.AdPosId[]{new AdNewConfig.AdPosId("", 2, "gdt-app"), null});
        SavingAdFlow.run(host, save, () -> saves[0]++);
        ShadowLooper.idleMainLooper();
        assertEquals(2, saves[0]);

        // No ad configured: no decision comes.
        AdNewConfig.TABLE.remove(AdPosConst.TT_NEW_INTER);
        // With the slot removed the action runs synchronously, before any looping, and a minute of
        // idle looper time brings no second call from a late timeout.
        SavingAdFlow.run(host, save, () -> saves[0]++);
        assertEquals(3, saves[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(3, saves[0]);
        assertTrue(save.isEnabled());
    }
}
