/*
 * Launches MainActivity from a launcher intent under Robolectric while a NewsServer runs, then
 * records the home screen two ways: its on-screen texts go to standard output and its drawn decor
 * view goes to a PNG file. start wraps launch between the server's start and stop, so the server
 * is stopped even when launching or drawing throws. printTexts walks the view tree depth-first
 * from the decor view.
 */
package com.evrolio.zjzcamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrolio.zjzcamera.v2.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import newsserver.NewsServer;

/**
 * Starts the app as the launcher would (README's start command), under Robolectric as the host,
 * with the stand-in news server (stubs/server) running: prints the visible texts of the home screen
 * and writes a PNG of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        NewsServer news = NewsServer.start();
        try {
            launch();
        } finally {
            news.stop();
        }
    }

    private void launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        // setup() takes the activity through create, start and resume; idling the main looper
        // afterwards runs work posted during those steps, so the texts and layout read below
        // include it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        View window = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + ": visible texts ==");
        printTexts(window);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if the width or
        // height is zero.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so a target folder must
        // already exist there or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== window written to target/home.png ==");
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped whole, children included.
        if (!view.isShown()) return;
        // Only TextViews with non-empty text and some area inside the window are printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
