/*
 * Follows a shot from the home screen to the photo editor. The test clicks the second child of the
 * home content, picks 拍照 in the dialog that opens, and replays the resulting intent into a real
 * CameraActivity. It then hands that activity a captured bitmap directly. Finally it checks that
 * the preview intent carries a file under the cache's photo-inputs folder and the same SIZE object
 * as the camera intent.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.ViewGroup;

import com.evrolio.zjzcamera.v2.MainActivity;
import com.evrolio.zjzcamera.v2.fragment.PhotoFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void cameraActionOpensCameraWhoseShotReachesTheEditor() throws Exception {
        // The camera permission is granted before launch, so the camera path runs with the
        // permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) home.findViewById(R.id.content)).getChildAt(1).performClick();
        PhotoFragmentTest.clickText(PhotoFragmentTest.latestDialog(), "拍照");
        Intent cameraIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());
        // assertSame checks identity, so the preset object itself travels in the extras rather
        // than an equal copy.
        assertSame(Const.picSizeList.get(1), cameraIntent.getSerializableExtra("SIZE"));

        // CameraView gets no camera frames under Robolectric: the shot enters as the captured bitmap.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.onCaptured(TestImages.portrait(600, 800));
        // The preview intent is read through PhotoFragmentTest.awaitStarted instead of right after
        // onCaptured. It must be non-null for the path and size checks below.
        Intent preview = PhotoFragmentTest.awaitStarted(camera, PicturePreviewActivity.class);
        assertNotNull(preview);
        assertTrue(preview.getStringExtra("PICK_IMG").startsWith(new File(camera.getCacheDir(), "photo-inputs").getPath()));
        assertSame(Const.picSizeList.get(1), preview.getSerializableExtra("SIZE"));
    }
}
