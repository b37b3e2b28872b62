/*
 * Drives the ID-photo editor with generated pictures written to the cache directory, passing the
 * first preset of Const.allPicList as SIZE. Results arrive only after polling, so waitFor idles
 * the main looper and sleeps until a condition holds; the tests treat an enabled btn_next as the
 * end of a pass. Helpers read the shown bitmap and backdrop colour, tap colour swatches, and
 * collect the beauty dialog's sliders. The tests cover the first result, a picture with no person,
 * backdrop colours, beauty settings, and the saved output handed to SavePicActivity.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.model.PicSize;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PicturePreviewActivityTest {

    /**
     * This preset's width and height are the expected size of every shown and saved photo.
     */
    private static final PicSize ONE_INCH = Const.allPicList.get(0);

    /**
     * open sets this field and every helper below reads it, so open must run before them.
     */
    private PicturePreviewActivity activity;

    /** Opens the editor as PhotoFragment.openPreview does: PICK_IMG = a picture file, SIZE = a preset. */
    private PicturePreviewActivity open(Bitmap picture) throws Exception {
        File file = TestImages.writePng(picture, new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicturePreviewActivity.class);
        intent.putExtra("PICK_IMG", file.getAbsolutePath());
        intent.putExtra("SIZE", ONE_INCH);
        activity = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        return activity;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Waits at most 600 rounds of 50 ms, about 30 seconds, before the final assertion fails.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle delivers anything posted after the final check before the assertion.
        ShadowLooper.idleMainLooper();
        assertTrue(done.getAsBoolean());
    }

    private View next() {
        return activity.findViewById(R.id.btn_next);
    }

    private Button beautyButton() {
        return (Button) HistoryFixture.findText(activity.findViewById(R.id.top_bar), "美颜");
    }

    private Bitmap shown() {
        // The cast expects a BitmapDrawable in the crop view; any other drawable makes it throw.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.cropImageView)).getDrawable()).getBitmap();
    }

    private int backdrop() {
        return ((ColorDrawable) activity.findViewById(R.id.cropImageView).getBackground()).getColor();
    }

    private void tapColour(int position) {
        RecyclerView colours = activity.findViewById(R.id.rv_colors);
        // Scrolling first ensures the item at that position has a bound view holder to click.
        colours.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        colours.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private PicturePreviewActivity openReady() throws Exception {
        open(TestImages.portrait(600, 800));
        waitFor(() -> next().isEnabled());
        return activity;
    }

    @Test
    public void openingMakesTheIdPhotoOverWhite() throws Exception {
        open(TestImages.portrait(600, 800));
        // The tip dialog is captured right after setup, while processing is still running, and
        // must be hidden once processing ends.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof QMUITipDialog);
        waitFor(() -> next().isEnabled());
        assertTrue(beautyButton().isEnabled());
        assertFalse(tip.isShowing());
        Bitmap photo = shown();
        assertEquals(ONE_INCH.width, photo.getWidth());
        assertEquals(ONE_INCH.height, photo.getHeight());
        // The corner pixel is fully transparent and the centre opaque, so the white seen on screen
        // comes from the view's background, not from the bitmap.
        assertEquals(0, Color.alpha(photo.getPixel(2, 2)));
        assertEquals(255, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
        assertEquals(Color.WHITE, backdrop());
    }

    @Test
    public void pictureWithoutPersonFailsAndCloses() throws Exception {
        open(TestImages.blank(600, 800));
        waitFor(() -> activity.isFinishing());
        assertEquals("图片处理失败，请重新选择照片", HistoryFixture.toast());
    }

    @Test
    public void tappingAColourPutsItBehindThePhoto() throws Exception {
        openReady();
        RecyclerView colours = activity.findViewById(R.id.rv_colors);
        // There are 15 swatches, and position 0 is marked selected before any tap.
        assertEquals(15, colours.getAdapter().getItemCount());
        View firstCheck = colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected);
        assertEquals(View.VISIBLE, firstCheck.getVisibility());

        tapColour(2);
        // Position 2 sets #EA4335 as the crop view's background, and the selection mark moves from
        // position 0 to position 2.
        assertEquals(Color.parseColor("#EA4335"), backdrop());
        assertEquals(View.VISIBLE, colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_selected).getVisibility());
        assertTrue(colours.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected).getVisibility() != View.VISIBLE);
    }

    private AlertDialog openBeautyDialog() {
        beautyButton().performClick();
        ShadowLooper.idleMainLooper();
        // The cast assumes the newest dialog is the beauty AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private List<SeekBar> sliders(AlertDialog dialog) {
        // This is a breadth-first walk: views grows while it is read, so every descendant of the
        // decor view is visited once. The bars come out in tree order, which the indices 1 and 12
        // below depend on.
        List<SeekBar> bars = new ArrayList<>();
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            if (v instanceof SeekBar) bars.add((SeekBar) v);
            if (v instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) views.add(((ViewGroup) v).getChildAt(c));
            }
        }
        return bars;
    }

    private static boolean near(int c, int d) {
        // Matches when the colour is opaque and each channel is within 19 of the reference.
        return Color.alpha(c) == 255 && Math.abs(Color.red(c) - Color.red(d)) < 20
                && Math.abs(Color.green(c) - Color.green(d)) < 20 && Math.abs(Color.blue(c) - Color.blue(d)) < 20;
    }

    private static int luma(int c) {
        // Weights red, green and blue 3:6:1 in integers. For example, (200,100,50) gives
        // (600+600+50)/10 = 125.
        return (Color.red(c) * 3 + Color.green(c) * 6 + Color.blue(c)) / 10;
    }

    @Test
    public void beautyAppliesAndTurnsOff() throws Exception {
        openReady();
        int blue = Color.parseColor("#4285F4");
        // Position 1 is the blue #4285F4 that is later looked for in the area freed around the
        // head.
        tapColour(1);
        // An immutable copy taken before any beauty pass, so later passes cannot alter this
        // reference.
        Bitmap before = shown().copy(Bitmap.Config.ARGB_8888, false);

        // Face centre: the centroid of the skin-coloured pixels.
        long sx = 0, sy = 0, n = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                if (near(before.getPixel(x, y), TestImages.SKIN)) { sx += x; sy += y; n++; }
            }
        }
        // Divides by n, so the photo must contain skin-coloured pixels or this throws
        // ArithmeticException.
        int cx = (int) (sx / n), cy = (int) (sy / n);

        AlertDialog dialog = openBeautyDialog();
        List<SeekBar> bars = sliders(dialog);
        // There are thirteen sliders; by content description, index 1 is 美白 and index 12 is 小头.
        assertEquals(13, bars.size());
        assertEquals("美白", bars.get(1).getContentDescription());
        bars.get(1).setProgress(100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click alone, before the pass's result can reach the main thread.
        for (int i = 0; i < 50 && beautyButton().isEnabled(); i++) {
            // runOneTask executes a single queued main-thread task per round, up to 50 rounds,
            // stopping once the beauty button is disabled.
            Shadows.shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Both buttons stay disabled while the pass runs and are enabled again when it ends.
        assertFalse(next().isEnabled());
        assertFalse(beautyButton().isEnabled());
        waitFor(() -> next().isEnabled());
        assertTrue(beautyButton().isEnabled());
        // Luma at the skin centroid must rise by more than 10.
        assertTrue("brighter skin", luma(shown().getPixel(cx, cy)) > luma(before.getPixel(cx, cy)) + 10);

        // The dialog reopens with the applied settings; 小头 frees area filled with the chosen colour.
        dialog = openBeautyDialog();
        bars = sliders(dialog);
        // The slider keeps the 100 from the previous apply.
        assertEquals(100, bars.get(1).getProgress());
        assertEquals("小头", bars.get(12).getContentDescription());
        bars.get(12).setProgress(100);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> next().isEnabled());
        Bitmap after = shown();
        int filled = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            for (int x = 0; x < before.getWidth(); x++) {
                // Counts pixels that were opaque photo before and are now exactly the blue
                // backdrop.
                if (Color.alpha(before.getPixel(x, y)) == 255 && after.getPixel(x, y) == blue) filled++;
            }
        }
        assertTrue("head shrank into the chosen colour", filled > 0);

        dialog = openBeautyDialog();
        // The neutral button undoes the beauty settings, and sameAs shows the pixels match the
        // pre-beauty bitmap exactly.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        waitFor(() -> next().isEnabled());
        assertTrue(before.sameAs(shown()));
    }

    @Test
    public void nextSavesThePhotoOverTheChosenColour() throws Exception {
        openReady();
        int green = Color.parseColor("#34A853");
        tapColour(3);
        // btn_next starts the save pass. Beauty is disabled during it, and btn_next is enabled
        // again when the pass finishes.
        next().performClick();
        assertFalse(beautyButton().isEnabled());
        waitFor(() -> next().isEnabled());
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SavePicActivity.class.getName(), started.getComponent().getClassName());
        PicSize size = (PicSize) started.getSerializableExtra("SIZE");
        assertEquals(ONE_INCH.title, size.title);
        Bitmap saved = BitmapFactory.decodeFile(started.getStringExtra("PICK_IMG"));
        assertEquals(ONE_INCH.width, saved.getWidth());
        assertEquals(ONE_INCH.height, saved.getHeight());
        // The saved file has the green backdrop composited in, so its corner is exactly green,
        // while the centre stays opaque and differs from green.
        assertEquals(green, saved.getPixel(2, 2));
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(255, Color.alpha(centre));
        assertTrue(centre != green);

        // Back on this screen after saving, another colour still shows behind the photo.
        tapColour(2);
        // After saving, the shown photo still has a transparent corner, so a newly tapped colour
        // again appears only as the view background.
        assertEquals(0, Color.alpha(shown().getPixel(2, 2)));
        assertEquals(Color.parseColor("#EA4335"), backdrop());
    }
}
