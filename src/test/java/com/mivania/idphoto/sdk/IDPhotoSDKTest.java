package com.mivania.idphoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import com.evrolio.zjzcamera.TestImages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The photo engine's jobs on a drawn portrait: ID photo, matting, backgrounds, crop, detection, layouts. */
@RunWith(RobolectricTestRunner.class)
public class IDPhotoSDKTest {
    private IDPhotoSDK sdk;

    @Before
    public void setUp() throws Exception {
        sdk = IDPhotoSDK.create(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() {
        sdk.close();
    }

    @Test
    public void idphotoCutsOutOnePersonAtTheRequestedSize() throws Exception {
        IDPhotoResult r = sdk.idphoto(TestImages.portrait(600, 800), 413, 295);
        assertTrue(r.getSuccess());
        Bitmap standard = r.getStandard();
        assertEquals(295, standard.getWidth());
        assertEquals(413, standard.getHeight());
        assertEquals(0, Color.alpha(standard.getPixel(5, 5)));
        assertEquals(255, Color.alpha(standard.getPixel(147, 300)));
        FaceRect f = r.getFacePosition();
        assertTrue(f.getX() >= 0 && f.getY() >= 0 && f.getX() + f.getWidth() <= 600 && f.getY() + f.getHeight() <= 800);
        assertTrue(Math.min(r.getHd().getWidth(), r.getHd().getHeight()) >= 600);

        IDPhotoResult none = sdk.idphoto(TestImages.blank(600, 800), 413, 295);
        assertFalse(none.getSuccess());
        assertEquals("Expected exactly 1 face", none.getErrorMessage());
    }

    @Test
    public void detectFacesFindsOneFaceOrNone() {
        FaceDetectionResult r = sdk.detectFaces(TestImages.portrait(600, 800));
        System.out.println("faces " + r);
        assertTrue(r.getStatus());
        assertEquals(1, r.getFaceCount());
        Face face = r.getFaces().get(0);
        assertTrue(face.getArea() > 0 && face.getConfidence() > 0);
        assertNotNull(face.getLandmarks());

        FaceDetectionResult none = sdk.detectFaces(TestImages.blank(600, 800));
        assertFalse(none.getStatus());
        assertEquals("no face detected", none.getMsg());
    }
}
