/*
 * Exercises the photo engine under Robolectric on drawn portraits and blank images: ID photo
 * cropping, matting, background fills, cropping an existing cut-out, face detection and print
 * layouts. Each test gets a fresh engine from setUp, which tearDown closes. Sizes are passed
 * height first, so idphoto(photo, 413, 295) must yield a photo 295 wide and 413 tall. Layout
 * checks compare the engine's sheet with the positions LayoutComposer computes for the same input.
 */
package com.mivania.idphoto.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.test.core.app.ApplicationProvider;

import com.evrolio.zjzcamera.TestImages;
import com.mivania.idphoto.sdk.internal.LayoutComposer;
import com.mivania.idphoto.sdk.internal.PhotoAdjuster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        IDPhotoResult r = sdk.idphoto(TestImages.portrait(300, 400), 413, 295);
        assertTrue(r.getSuccess());
        Bitmap standard = r.getStandard();
        assertEquals(295, standard.getWidth());
        assertEquals(413, standard.getHeight());
        assertEquals(0, Color.alpha(standard.getPixel(5, 5)));
        // The corner must be transparent, and (147, 300), low in the middle of the 295-wide
        // output, must be opaque.
        assertEquals(255, Color.alpha(standard.getPixel(147, 300)));
        FaceRect f = r.getFacePosition();
        // The face box is in the 300x400 input's coordinates, not the output's.
        assertTrue(f.getX() >= 0 && f.getY() >= 0 && f.getX() + f.getWidth() <= 300 && f.getY() + f.getHeight() <= 400);
        assertTrue(Math.min(r.getHd().getWidth(), r.getHd().getHeight()) >= 600);

        // A blank image has no face, so the call reports failure with this exact message instead
        // of throwing.
        IDPhotoResult none = sdk.idphoto(TestImages.blank(300, 400), 413, 295);
        assertFalse(none.getSuccess());
        assertEquals("Expected exactly 1 face", none.getErrorMessage());
    }

    /** Rule: the face box fits the drawn face (oval x 0.32-0.68, y 0.2-0.62), so the crop keeps the whole head. */
    @Test
    public void faceBoxFitsTheFaceAndTheHeadStaysWhole() throws Exception {
        IDPhotoResult r = sdk.idphoto(TestImages.portrait(720, 960), 550, 390);
        FaceRect f = r.getFacePosition();
        // On 720x960 the oval spans x 0.32*720=230.4 to 0.68*720=489.6 and y 0.2*960=192 to
        // 0.62*960=595.2; the box may miss by 26 px across and 40 px down.
        assertEquals(230, f.getX(), 26);
        assertEquals(490, f.getX() + f.getWidth(), 26);
        assertEquals(192, f.getY(), 40);
        assertEquals(595, f.getY() + f.getHeight(), 40);
        Bitmap standard = r.getStandard();
        // A gap above the hair, and down to the middle both edges are background: no part of the head is cut.
        int top = firstOpaqueRow(standard);
        // For height 550 the gap must lie between 16.5 and 66 rows.
        assertTrue("gap " + top, top >= 0.03f * 550 && top <= 0.12f * 550);
        // Rows 0 to 274 are the upper half of 550, and columns 0 and 389 are the two edges of the
        // 390-wide photo; an alpha sum of 0 means both are transparent.
        for (int y = 0; y < 275; y++) {
            assertEquals(0, Color.alpha(standard.getPixel(0, y)) + Color.alpha(standard.getPixel(389, y)));
        }
    }

    @Test
    public void mattingBackgroundsAndCropOfAnExistingCutOut() throws Exception {
        Bitmap matting = sdk.humanMatting(TestImages.portrait(300, 400)).getImage();
        assertEquals(0, Color.alpha(matting.getPixel(5, 5)));
        assertEquals(255, Color.alpha(matting.getPixel(150, 170)));

        // The colour is a hex string without '#'. The skin pixel must come through exactly, so
        // opaque pixels are left as they were.
        Bitmap pure = sdk.addBackground(matting, "FF0000", BackgroundRender.PURE_COLOR);
        assertEquals(Color.RED, pure.getPixel(5, 5));
        assertEquals(TestImages.SKIN, pure.getPixel(150, 170));
        Bitmap upDown = sdk.addBackground(matting, "FF0000", BackgroundRender.UPDOWN_GRADIENT);
        // The up-down gradient is opaque at y 240 and near pure red at the top (green under 10),
        // while at y 240 its green is over 100 higher.
        assertEquals(255, Color.alpha(upDown.getPixel(5, 240)));
        assertTrue(Color.green(upDown.getPixel(5, 5)) < 10);
        assertTrue(Color.green(upDown.getPixel(5, 240)) > Color.green(upDown.getPixel(5, 5)) + 100);
        assertEquals(TestImages.SKIN, upDown.getPixel(150, 170));
        Bitmap centre = sdk.addBackground(matting, "FF0000", BackgroundRender.CENTER_GRADIENT);
        // The centre gradient is lighter at the top middle than at the corner, whose red stays 255
        // with green under 30.
        assertTrue(Color.green(centre.getPixel(150, 5)) > Color.green(centre.getPixel(5, 5)) + 30);
        assertTrue(Color.red(centre.getPixel(5, 5)) == 255 && Color.green(centre.getPixel(5, 5)) < 30);

        IDPhotoResult crop = sdk.idphotoCrop(matting, 413, 295);
        assertTrue(crop.getSuccess());
        assertEquals(295, crop.getStandard().getWidth());
        assertEquals(413, crop.getStandard().getHeight());
        assertNull(crop.getMatting());
    }

    @Test
    public void detectFacesFindsOneFaceOrNone() {
        FaceDetectionResult r = sdk.detectFaces(TestImages.portrait(600, 800));
        assertTrue(r.getStatus());
        assertEquals(1, r.getFaceCount());
        Face face = r.getFaces().get(0);
        assertTrue(face.getArea() > 0 && face.getConfidence() > 0);
        assertTrue(face.getCenterX() > 200 && face.getCenterX() < 400 && face.getCenterY() > 200 && face.getCenterY() < 500);
        assertNotNull(face.getLandmarks());

        FaceDetectionResult none = sdk.detectFaces(TestImages.blank(600, 800));
        assertFalse(none.getStatus());
        assertEquals("no face detected", none.getMsg());
    }

    @Test
    public void layoutsForEveryPaperSizeWithAndWithoutCropLines() {
        Bitmap photo = TestImages.portrait(295, 413);
        for (PaperSize paper : PaperSize.values()) {
            for (boolean cropLine : new boolean[]{false, true}) {
                // Each paper size is tried with and without crop lines, and the sheet must match
                // the paper's pixel size.
                LayoutResult r = sdk.generateLayoutPhotos(photo, 413, 295, paper, cropLine);
                assertTrue(r.getStatus());
                assertEquals(paper.getWidthPx(), r.getImage().getWidth());
                assertEquals(paper.getHeightPx(), r.getImage().getHeight());
                // compose returns a pair whose second part holds the copy rectangles. Their count
                // must match photoCount, each must lie on the paper, and no two may overlap; p ==
                // q skips the self-comparison.
                List<Rect> at = LayoutComposer.INSTANCE.compose(photo, 413, 295, paper.getWidthPx(), paper.getHeightPx(), cropLine)
                        .getSecond().getPositions();
                assertEquals(r.getPhotoCount(), at.size());
                for (Rect p : at) {
                    assertTrue(new Rect(0, 0, paper.getWidthPx(), paper.getHeightPx()).contains(p));
                    for (Rect q : at) assertTrue(p == q || !Rect.intersects(p, q));
                }
                // A crop line runs through the top margin along the first copy's left edge.
                int margin = r.getImage().getPixel(at.get(0).left - 1, 5);
                assertEquals(cropLine, margin != Color.WHITE);
            }
        }
    }

    /** Rule: as many copies as fit inside the margins, per paper size. */
    @Test
    public void layoutCountPerPaperSize() {
        Bitmap photo = TestImages.portrait(295, 413);
        // The table is indexed by ordinal, so its order must follow the enum's declaration order
        // as listed; adding or reordering PaperSize entries breaks it.
        int[] oneInch = {10, 8, 50, 8, 10}; // SIX_INCH, FIVE_INCH, A4, R3, R4
        for (PaperSize paper : PaperSize.values()) {
            assertEquals(paper.name(), oneInch[paper.ordinal()], sdk.generateLayoutPhotos(photo, 413, 295, paper, false).getPhotoCount());
        }
        // The same photo at 579x413 fits 4 times on six-inch paper, and at 1300x900 not at all.
        assertEquals(4, sdk.generateLayoutPhotos(photo, 579, 413, PaperSize.SIX_INCH, false).getPhotoCount());
        assertEquals(0, sdk.generateLayoutPhotos(photo, 1300, 900, PaperSize.SIX_INCH, false).getPhotoCount());
    }

    /** Rule: the gap above the head ends near the allowed range, whatever the face box's height. */
    @Test
    public void photoAdjusterKeepsTheTopGap() throws Exception {
        Bitmap matting = sdk.humanMatting(TestImages.portrait(300, 400)).getImage();
        // Two face tops, 60 and 120, with all else equal, must both leave a gap of 0.03 to 0.12 of
        // 413, about 12 to 50 rows.
        for (int faceTop : new int[]{60, 120}) {
            Bitmap standard = PhotoAdjuster.INSTANCE.adjust(matting, new PhotoAdjuster.FaceRect(96, faceTop, 108, 168),
                    413, 295, 0.2f, 0.35f, 0.08f, 0.06f).getStandard();
            float gap = firstOpaqueRow(standard) / 413f;
            assertTrue("gap " + gap, gap >= 0.03f && gap <= 0.12f);
        }
        // Raising the last two arguments to 0.3 and 0.25 must widen the gap to at least 0.15 of
        // 413, about 62 rows.
        Bitmap wide = PhotoAdjuster.INSTANCE.adjust(matting, new PhotoAdjuster.FaceRect(96, 80, 108, 168),
                413, 295, 0.2f, 0.35f, 0.3f, 0.25f).getStandard();
        assertTrue(firstOpaqueRow(wide) / 413f >= 0.15f);
    }

    /**
     * Scans rows top-down and returns the first with any pixel of alpha above 127; a fully
     * transparent image gives -1, which makes the gap checks fail.
     */
    private static int firstOpaqueRow(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                if (Color.alpha(b.getPixel(x, y)) > 127) return y;
            }
        }
        return -1;
    }
}
