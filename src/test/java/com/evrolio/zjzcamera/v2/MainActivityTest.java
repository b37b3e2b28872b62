/*
 * Robolectric checks of the launcher start of MainActivity. One test checks that the home screen
 * opens with its three bottom tabs and that no toast appears after a period of idling. The other
 * drives the exit confirmation dialog on back press through both of its buttons. Each test calls
 * the private launch helper so that both begin from the same fully resumed activity.
 */
package com.evrolio.zjzcamera.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.v2.fragment.HomeFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Starts MainActivity with the same MAIN/LAUNCHER intent a home screen would send. setup()
     * takes it through create, start and resume. The main looper is then drained so that work
     * posted during startup has run before any assertion.
     */
    private MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void launcherShowsHomeWithTabBar() throws InterruptedException {
        MainActivity activity = launch();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        TabLayout tabs = activity.findViewById(R.id.home_tabs);
        // The middle tab's label comes from a string resource, while the outer two are compared
        // against literal text.
        assertEquals(3, tabs.getTabCount());
        assertEquals("证件照", tabs.getTabAt(0).getText());
        assertEquals(activity.getString(R.string.tab_news), tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());
        // Idling on the home screen: the analytics SDK's init finds its companion package, no error toast.
        for (int i = 0; i < 20; i++) {
            // Each of the 20 rounds advances the simulated main-looper clock by 100 ms and also
            // sleeps 100 ms of real time. Delayed main-thread tasks and work on other threads
            // therefore both get about two seconds to post a toast before the check.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOnHomeAsksBeforeExit() {
        MainActivity activity = launch();
        // Back on the home screen does not finish at once; it shows an AlertDialog whose message
        // asks for confirmation.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("确定要退出么？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses, so the activity must still be running afterwards.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
