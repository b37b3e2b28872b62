/*
 * Runs the beauty engine under Robolectric on a drawn portrait whose background has been made
 * transparent. It changes one setting at a time and compares probe pixels before and after: skin
 * at (150, 170), hair at (150, 70) and the corner (5, 5). The engine is initialised with the
 * application context before create(), and that one instance serves every call.
 */
package com.gartavan.sdk.zjzcamera.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.evrolio.zjzcamera.TestImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The beauty engine's job: each setting changes the pixels as named, the cut-out's alpha stays. */
@RunWith(RobolectricTestRunner.class)
public class ZJZBeautyTest {

    @Test
    public void beautySettingsChangeThePixelsAsNamed() throws Exception {
        ZJZBeauty.init(ApplicationProvider.getApplicationContext());
        ZJZBeauty beauty = ZJZBeauty.create();
        Bitmap cutOut = cutOut(TestImages.portrait(300, 400));
        // With every setting off, the very same Bitmap instance comes back, so no copy is made.
        assertSame(cutOut, beauty.processBlocking(cutOut, BeautyParams.OFF));

        // Later checks read the original cut-out again, so they expect processing to leave its
        // input unchanged.
        int skin = cutOut.getPixel(150, 170);
        // process is a suspend function, and runBlocking supplies the continuation c so Java can
        // call it. Contrast and saturation are passed as 1 here, as in every other call that does
        // not test them.
        Bitmap whiter = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> beauty.process(cutOut, new BeautyParams(0f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0), c));
        assertTrue(Color.blue(whiter.getPixel(150, 170)) > Color.blue(skin) + 20);
        assertEquals(0, Color.alpha(whiter.getPixel(5, 5)));
        assertEquals(255, Color.alpha(whiter.getPixel(150, 170)));

        Bitmap brighter = beauty.processBlocking(cutOut, params(0, 0, 0.2f, 1, 1));
        assertTrue(Color.green(brighter.getPixel(150, 170)) > Color.green(skin) + 20);
        Bitmap contrast = beauty.processBlocking(cutOut, params(0, 0, 0, 2, 1));
        assertTrue(Color.red(contrast.getPixel(150, 170)) > Color.red(skin));
        // Contrast 2 must raise the skin's red yet lower the hair's, so the two move apart.
        assertTrue(Color.red(contrast.getPixel(150, 70)) < Color.red(cutOut.getPixel(150, 70))); // hair
        Bitmap saturated = beauty.processBlocking(cutOut, params(0, 0, 0, 1, 2));
        // Saturation 2 must widen the gap between the strongest and weakest channel by more than
        // 10.
        assertTrue(spread(saturated.getPixel(150, 170)) > spread(skin) + 10);
        // Smoothing blurs the eye (x 129, y 152, radius 5) into the skin beside it.
        Bitmap smooth = beauty.processBlocking(cutOut, params(1, 0, 0, 1, 1));
        assertTrue(Color.red(smooth.getPixel(135, 152)) < Color.red(cutOut.getPixel(135, 152)) - 20);

        Bitmap reshaped = beauty.processBlocking(cutOut, new BeautyParams(0f, 0f, 0f, 1f, 1f, 0.5f, 0.5f, -0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0f, 0));
        assertEquals(300, reshaped.getWidth());
        assertEquals(0, Color.alpha(reshaped.getPixel(5, 5)));

        // A smaller head leaves room at its rim, filled with the given colour.
        Bitmap small = beauty.processBlocking(cutOut, new BeautyParams(0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 1f, Color.RED));
        int[] px = new int[300 * 400];
        small.getPixels(px, 0, 300, 0, 0, 300, 400);
        int red = 0;
        for (int p : px) {
            if (p == Color.RED) red++;
        }
        // Only exact Color.RED pixels are counted, and more than 100 of the 120000 are required.
        assertTrue("red " + red, red > 100);
        assertEquals(0, Color.alpha(small.getPixel(5, 5)));
    }

    /**
     * Fills the nine settings after saturation with zero, so only the five passed values vary.
     */
    private static BeautyParams params(float smooth, float whiten, float exposure, float contrast, float saturation) {
        return new BeautyParams(smooth, whiten, exposure, contrast, saturation, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0);
    }

    /**
     * Max channel minus min channel: for example, (200, 150, 120) gives 80.
     */
    private static int spread(int c) {
        return Math.max(Color.red(c), Math.max(Color.green(c), Color.blue(c))) - Math.min(Color.red(c), Math.min(Color.green(c), Color.blue(c)));
    }

    /** The portrait with its plain background made transparent, as the matting gives it. */
    private static Bitmap cutOut(Bitmap photo) {
        int w = photo.getWidth();
        int h = photo.getHeight();
        int[] px = new int[w * h];
        photo.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            // Only pixels exactly equal to TestImages.BACKGROUND become transparent; every other
            // pixel keeps its colour and alpha.
            if (px[i] == TestImages.BACKGROUND) px[i] = Color.TRANSPARENT;
        }
        // ARGB_8888 keeps the alpha channel, and the photo passed in is left unchanged.
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }
}
