/*
 * Calls the app's on-device ID-photo services through their managers and singletons with drawn
 * portraits. It checks output sizes, background transparency, paper-name parsing and error
 * messages. Every call goes through await, which passes an Events recorder as the callback and
 * idles the main looper until "complete" arrives or a minute passes. Events prefixes any callback
 * that arrives off the main thread, so the exact-list assertions also check threading and the
 * start, success or error, complete order.
 */
package com.evrolio.zjzcamera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.evrolio.zjzcamera.TestImages;
import com.evrolio.zjzcamera.model.NewFaceDetectData;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.service.callback.ApiCallback;
import com.evrolio.zjzcamera.service.mgr.FaceDetectManager;
import com.evrolio.zjzcamera.service.mgr.IdPhotoManager;
import com.evrolio.zjzcamera.v2.MainActivity;
import com.gartavan.sdk.zjzcamera.beauty.BeautyParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** The app's service path: each call gives onStart, then onSuccess or onError, then onComplete, on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class OnDeviceIdPhotoServiceTest {
    /**
     * The one-inch size used throughout; the services are expected to produce 295×413 output for
     * it.
     */
    private static final PicSize ONE_INCH = new PicSize(295, 413, "一寸", "");

    @Test
    public void servicesRouteToTheDeviceAndAnswerOnTheMainThread() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        String photo = TestImages.writePng(TestImages.portrait(300, 400), new File(app.getCacheDir(), "p.png")).getPath();
        String blank = TestImages.writePng(TestImages.blank(300, 400), new File(app.getCacheDir(), "b.png")).getPath();

        Events<Bitmap> id = await(cb -> IdPhotoManager.getInstance().generateIdPhotoWithFallback(app, photo, ONE_INCH, cb));
        assertEquals(Arrays.asList("start", "success", "complete"), id.log);
        // The ID photo keeps the requested 295 width, and the pixel at (3, 3) near the corner is
        // fully transparent, so the background was removed rather than filled.
        assertEquals(295, id.result.getWidth());
        assertEquals(0, Color.alpha(id.result.getPixel(3, 3)));
        // A picture with only background fails face detection, and the error still comes between
        // start and complete. The cast fixes T to Bitmap: inside assertEquals there is no target
        // type, so T would otherwise be inferred as Object and the lambda's callback would not fit
        // processIdPhoto's ApiCallback<Bitmap> parameter.
        assertEquals(Arrays.asList("start", "error:未检测到人脸，请换一张正脸照片", "complete"),
                await((Consumer<ApiCallback<Bitmap>>) cb -> LocalImageProcessingService.getInstance().processIdPhoto(blank, ONE_INCH, cb)).log);

        // savePreview writes the ID photo to a file and reports its path, which then feeds the
        // layout call; the one-inch layout is 1795 wide, matching the 6-inch sheet on the save
        // screen.
        Events<String> saved = await(cb -> OnDeviceIdPhotoService.getInstance(app).savePreview(id.result, cb));
        assertNotNull(BitmapFactory.decodeFile(saved.result));
        assertEquals(1795, await((Consumer<ApiCallback<Bitmap>>) cb -> LayoutPhotoService.getInstance().generateLayoutPhoto(saved.result, ONE_INCH, cb)).result.getWidth());
        assertEquals(413, await((Consumer<ApiCallback<Bitmap>>) cb -> LocalImageProcessingService.getInstance().formatImage(photo, ONE_INCH, null, 0, 0, cb)).result.getHeight());
        // Beauty processing leaves the 295 width unchanged.
        Bitmap beauty = await((Consumer<ApiCallback<Bitmap>>) cb -> OnDeviceIdPhotoService.getInstance(app).applyBeauty(id.result, BeautyParams.MILD, cb)).result;
        assertEquals(295, beauty.getWidth());

        // Face detection accepts the drawn portrait and echoes the source path in image_path.
        Events<NewFaceDetectData> face = await(cb -> IdPhotoManager.getInstance().detectFace(app, photo, cb));
        assertTrue(face.result.isValid());
        assertEquals(photo, face.result.image_path);
    }

    @Test
    public void layoutPaperNamesAndLooseForms() throws Exception {
        Context app = ApplicationProvider.getApplicationContext();
        String photo = TestImages.writePng(TestImages.portrait(59, 83), new File(app.getCacheDir(), "s.png")).getPath();
        // names[i] must render widths[i]; the loose spellings after the first five map to the same
        // sheets, for example "a-4" to A4's 3508 and "r3" to 3R's 1500.
        String[] names = {"6 inch", "A4", "5 inch", "3R", "4R", "6Inch", "a-4", "5_inch", "r3", "4 r"};
        int[] widths = {1795, 3508, 1500, 1500, 1795, 1795, 3508, 1500, 1500, 1795};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            Events<Bitmap> e = await(cb -> IdPhotoManager.getInstance().generateLayoutPhotoWithPaperSize(photo, ONE_INCH, name, true, cb));
            // The name is the assertion message, so a failure shows which spelling went wrong.
            assertEquals(name, widths[i], e.result.getWidth());
        }
        // This service takes the crop-line flag before the paper name, the reverse of the manager
        // call above; an unknown paper gives an error and no sheet.
        assertEquals(Arrays.asList("start", "error:不支持的相纸规格，请重新选择", "complete"),
                await((Consumer<ApiCallback<Bitmap>>) cb -> LayoutPhotoService.getInstance().generateLayoutPhotoWithPaperSize(photo, ONE_INCH, false, "7 inch", cb)).log);
    }

    @Test
    public void faceDetectManagerPassesADrawnPortrait() throws Exception {
        // FaceDetectManager is built around an Activity, so MainActivity is launched here just to
        // host it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        String photo = TestImages.writePng(TestImages.portrait(600, 800), new File(activity.getCacheDir(), "f.png")).getPath();
        List<String> back = new ArrayList<>();
        new FaceDetectManager(activity, photo).startWithFallback(new FaceDetectManager.DetectBack() {
            @Override public void onFail(String msg) { back.add("fail:" + msg); }
            @Override public void onSuccess(String filePath) { back.add("ok"); }
        });
        // Loops until a callback arrives or 60 s of wall time pass, idling the looper so results
        // posted to the main thread are delivered; exactly one "ok" is expected.
        for (long end = System.currentTimeMillis() + 60_000; back.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("ok"), back);
    }

    /**
     * Starts the call with a fresh recorder and waits up to 60 s; on timeout it returns the
     * partial log, which then fails the caller's assertions.
     */
    private static <T> Events<T> await(Consumer<ApiCallback<T>> call) throws InterruptedException {
        Events<T> events = new Events<>();
        call.accept(events);
        for (long end = System.currentTimeMillis() + 60_000; !events.log.contains("complete") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        return events;
    }

    /** Records the events, marking any that arrives off the main thread. */
    private static final class Events<T> implements ApiCallback<T> {
        final List<String> log = new ArrayList<>();
        /**
         * Holds the value passed to onSuccess; stays null when the call ends in an error.
         */
        T result;

        private void add(String event) {
            log.add(Looper.myLooper() == Looper.getMainLooper() ? event : "off-main " + event);
        }

        @Override public void onStart() { add("start"); }
        @Override public void onSuccess(T r) { result = r; add("success"); }
        @Override public void onError(String error) { add("error:" + error); }
        @Override public void onComplete() { add("complete"); }
    }
}
