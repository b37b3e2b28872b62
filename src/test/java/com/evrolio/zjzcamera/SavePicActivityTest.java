/*
 * Drives the ID-photo save screen in Robolectric. Each test opens it with a drawn 295×413 portrait
 * and the first entry of Const.picSizeList, then checks what its two pages show and how paper and
 * crop-line choices regenerate the layout sheet and survive a relaunch. It also checks what save
 * and share write, and how a photo that isn't ready or can't be decoded is refused. Every test
 * opens the screen through launch, which keeps the controller so a test can destroy the screen and
 * open it again. Background rendering is waited on with await, which alternates idling the main
 * looper with sleeping. Paper preferences are reset around each test so a stored choice never
 * leaks between tests.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.evrolio.zjzcamera.model.PaperPresetConfig;
import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.utils.PaperSizePreferences;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The save page as the editor opens it: PICK_IMG = the opaque ID photo it wrote, SIZE = the chosen size. */
@RunWith(RobolectricTestRunner.class)
public class SavePicActivityTest {
    private final Context app = ApplicationProvider.getApplicationContext();
    /**
     * Set by launch and replaced on every call, so a test that relaunches must destroy the earlier
     * screen through this controller first.
     */
    private ActivityController<SavePicActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Clears the history fixture and the stored paper choices before each test; tearDown
        // repeats the preference reset so the 4R choice left by the relaunch test does not carry
        // into other test classes.
        HistoryFixture.reset();
        PaperSizePreferences.getInstance(app).resetAll();
    }

    @After
    public void tearDown() {
        PaperSizePreferences.getInstance(app).resetAll();
    }

    /**
     * Builds the intent and runs the activity through create, start, resume and visible; the
     * returned instance belongs to the controller just stored.
     */
    private SavePicActivity launch(String path) {
        Intent it = new Intent(app, SavePicActivity.class)
                .putExtra("PICK_IMG", path)
                .putExtra("SIZE", Const.picSizeList.get(0));
        // Shown and focused, as an opened screen is.
        controller = Robolectric.buildActivity(SavePicActivity.class, it).setup().windowFocusChanged(true);
        return controller.get();
    }

    /**
     * Writes a fresh 295×413 portrait PNG into the app's files directory; every call overwrites
     * the same preview.png, so a relaunch reads identical pixels.
     */
    private String photo() throws Exception {
        return TestImages.writePng(TestImages.portrait(295, 413), new File(app.getFilesDir(), "preview.png")).getPath();
    }

    /**
     * Finds a pager page by the tag FragmentPagerAdapter gives its fragments, "android:switcher:"
     * plus the pager id plus the position; the result is null if that page has not been created
     * yet.
     */
    private static SinglePicFragment page(SavePicActivity a, int position) {
        return (SinglePicFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pic_viewpager + ":" + position);
    }

    /**
     * Returns the bitmap behind the page's crop_image; tests compare these by identity to tell
     * that a new sheet was rendered, because some papers give the same dimensions.
     */
    private static Bitmap shown(SinglePicFragment page) {
        ImageView image = page.getView().findViewById(R.id.crop_image);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /**
     * Polls up to 200 rounds, each advancing the main looper's clock 20 ms and sleeping 30 ms of
     * real time so background threads can post results; that allows about 4 s of looper time and 6
     * s of wall time before the final assertion fails.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void tabsShowThePhotoAndTheSixInchLayout() throws Exception {
        SavePicActivity a = launch(photo());
        QMUITabSegment tabs = a.findViewById(R.id.tab_segment);
        // Two tabs, the electronic photo first and the print layout second, in the same order as
        // the pager positions used by page().
        assertEquals(2, tabs.getTabCount());
        assertEquals("电子照", tabs.getTab(0).getText().toString());
        assertEquals("排版照", tabs.getTab(1).getText().toString());
        // Page 0 shows the photo at its own 295×413 size, unscaled.
        Bitmap electronic = shown(page(a, 0));
        assertEquals(295, electronic.getWidth());
        assertEquals(413, electronic.getHeight());

        SinglePicFragment layout = page(a, 1);
        // The layout page renders asynchronously, so its sheet is read only once isReadyForExport
        // is true; with no stored choice it uses 6-inch paper, a 1795×1205 sheet.
        await(layout::isReadyForExport);
        assertEquals(1795, shown(layout).getWidth());
        assertEquals(1205, shown(layout).getHeight());
        assertEquals("当前选择：6寸 (152×102mm)",
                ((TextView) layout.getView().findViewById(R.id.tv_paper_size_info)).getText().toString());
        // The tab selection reaches the pager only after the main looper runs.
        tabs.selectTab(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.pic_viewpager)).getCurrentItem());
    }

    @Test
    public void eachPaperAndTheCropLineMakeANewSheetAndTheChoiceIsKept() throws Exception {
        SavePicActivity a = launch(photo());
        ViewPager pager = a.findViewById(R.id.pic_viewpager);
        // Switches to the layout page without animation so the change takes effect at once.
        pager.setCurrentItem(1, false);
        SinglePicFragment layout = page(a, 1);
        await(layout::isReadyForExport);
        RecyclerView papers = layout.getView().findViewById(R.id.rv_paper_sizes);
        // A4, 5寸, 3R, 4R (6寸 is the first sheet)
        int[][] sheets = {{3508, 2479}, {1500, 1051}, {1500, 1051}, {1795, 1205}};
        // Adapter position i is checked against sheets[i - 1]; for example i = 3 picks 3R,
        // expected 1500×1051, the same size as the 5-inch sheet before it.
        for (int i = 1; i <= 4; i++) {
            Bitmap before = shown(layout);
            int position = i;
            // An item may be off-screen and have no holder, so it is scrolled into view and its
            // holder awaited before the click.
            papers.scrollToPosition(position);
            await(() -> papers.findViewHolderForAdapterPosition(position) != null);
            papers.findViewHolderForAdapterPosition(position).itemView.performClick();
            // Waiting for a different bitmap object, not a different size, is what proves a new
            // sheet, since 5-inch to 3R keeps 1500×1051.
            await(() -> layout.isReadyForExport() && shown(layout) != before);
            assertEquals(sheets[i - 1][0], shown(layout).getWidth());
            assertEquals(sheets[i - 1][1], shown(layout).getHeight());
        }
        Bitmap withoutLines = shown(layout);
        Switch cropLine = layout.getView().findViewById(R.id.crop_line_switch);
        // Turning crop lines on redraws the current 4R sheet; sameAs compares pixels, so the check
        // fails if the new bitmap matches the one without lines.
        cropLine.performClick();
        await(() -> layout.isReadyForExport() && shown(layout) != withoutLines);
        assertFalse(withoutLines.sameAs(shown(layout)));

        // Back on the photo page, then the screen is left and opened again.
        pager.setCurrentItem(0, false);
        // The first screen is fully destroyed before relaunch, so the paper and crop-line choices
        // below must come back from stored preferences.
        controller.pause().stop().destroy();
        SavePicActivity again = launch(photo());
        SinglePicFragment kept = page(again, 1);
        await(kept::isReadyForExport);
        // The relaunched layout page restores 4R with crop lines on; its label lists 102×152 mm
        // where 6-inch is listed as 152×102 mm, yet both sheets are 1795 wide.
        assertEquals("4R", kept.getCurrentPaperSize());
        assertTrue(((Switch) kept.getView().findViewById(R.id.crop_line_switch)).isChecked());
        assertEquals("当前选择：4R (102×152mm)",
                ((TextView) kept.getView().findViewById(R.id.tv_paper_size_info)).getText().toString());
        assertEquals(1795, shown(kept).getWidth());
    }

    /** The saving ad flow shows an interstitial; the user closes it with the app's close control. */
    private static void closeAd(SavePicActivity a) throws InterruptedException {
        // Repeats the content-description search through await until the interstitial has been
        // added to the window, then clicks the first match.
        ArrayList<View> close = new ArrayList<>();
        await(() -> {
            a.getWindow().getDecorView().findViewsWithText(close, "关闭广告", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            return !close.isEmpty();
        });
        close.get(0).performClick();
    }

    @Test
    public void saveOnEitherPageAfterTheAdWritesAlbumExportAndHistory() throws Exception {
        SavePicActivity a = launch(photo());
        ViewPager pager = a.findViewById(R.id.pic_viewpager);
        // Waits for the layout sheet first so the save on page 1 has something to export.
        await(page(a, 1)::isReadyForExport);
        // Position 0 saves the photo and position 1 the layout sheet; each save waits behind the
        // ad, which must be closed before the success toast appears.
        for (int position = 0; position < 2; position++) {
            pager.setCurrentItem(position, false);
            a.findViewById(R.id.btn_save).performClick();
            closeAd(a);
            await(() -> "已保存到相册".equals(HistoryFixture.toast()));
            // Clears Robolectric's recorded toasts so the second round has to wait for its own
            // save's message.
            ShadowToast.reset();
        }

        // Each save inserts one MediaStore row; the second row's relative path shows the album
        // folder the copy goes to.
        List<ShadowContentResolver.InsertStatement> album = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(2, album.size());
        assertEquals("Pictures/IDPhoto", album.get(1).getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // Each save also leaves a private copy in idphoto-export-history, which the history rows
        // below point to.
        assertEquals(2, new File(app.getFilesDir(), "idphoto-export-history").listFiles().length);
        // History rows can land after the toast, so their count is awaited rather than read at
        // once.
        await(() -> HistoryFixture.manager().getAllHistory().size() == 2);
        for (PhotoHistory row : HistoryFixture.manager().getAllHistory()) {
            File file = new File(row.getPhotoPath());
            assertEquals(new File(app.getFilesDir(), "idphoto-export-history"), file.getParentFile());
            assertEquals(file.length(), row.getFileSize());
            assertTrue(new File(row.getThumbnailPath()).isFile());
            Bitmap saved = BitmapFactory.decodeFile(row.getPhotoPath());
            // Type 0 rows are the plain photo with no paper size; type 1 rows record the layout
            // paper as "6 inch", the spelling the layout services accept, not the label shown on
            // screen.
            if (row.getPhotoType() == 0) {
                assertNull(row.getPaperSize());
                assertEquals(295, saved.getWidth());
            } else {
                assertEquals(1, row.getPhotoType());
                assertEquals("6 inch", row.getPaperSize());
                assertFalse(row.isWithCropLine());
                assertEquals(1795, saved.getWidth());
            }
        }
    }

    @Test
    public void shareOffersAJpegThroughTheFileProvider() throws Exception {
        // A device with one app that takes shared pictures.
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.example.chat";
        target.activityInfo.name = "com.example.chat.ShareActivity";
        // Registers a single activity that accepts image/jpeg sends, so the share intent resolves
        // on the shadow package manager.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target);
        SavePicActivity a = launch(photo());
        // Share runs on page 0, the pager's initial item, so the photo rather than a layout sheet
        // is shared.
        a.findViewById(R.id.btn_share).performClick();

        // The screen starts a chooser that wraps the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is passed as a content URI under the app's FileProvider authority, not as a
        // file path.
        assertEquals("content", uri.getScheme());
        assertEquals("com.evrolio.zjzcamera.fileprovider", uri.getAuthority());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reading through the content resolver decodes a 295-wide image, and outMimeType confirms
        // the shared bytes are JPEG although the source was a PNG.
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(295, BitmapFactory.decodeStream(in, null, options).getWidth());
        }
        assertEquals("image/jpeg", options.outMimeType);
        // Exactly one file is staged in the external cache's share folder.
        assertEquals(1, new File(app.getExternalCacheDir(), "share").listFiles().length);
    }

    @Test
    public void saveWhileTheLayoutIsMadeAndAnUnreadablePhoto() throws Exception {
        SavePicActivity a = launch(photo());
        ((ViewPager) a.findViewById(R.id.pic_viewpager)).setCurrentItem(1, false);
        SinglePicFragment layout = page(a, 1);
        await(layout::isReadyForExport);
        RecyclerView papers = layout.getView().findViewById(R.id.rv_paper_sizes);
        await(() -> papers.findViewHolderForAdapterPosition(1) != null);
        papers.findViewHolderForAdapterPosition(1).itemView.performClick(); // A4: a new sheet is being made
        // Save is pressed before the looper runs, while the A4 sheet is still being made, so the
        // screen refuses with a not-ready toast and leaves the button enabled for a retry.
        a.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("当前照片尚未准备好，请等待生成或点照片区域重试", HistoryFixture.toast());
        assertTrue(a.findViewById(R.id.btn_save).isEnabled());

        // A file holding plain text cannot be decoded, so launching with it shows an expired-photo
        // toast and the screen finishes itself.
        File broken = new File(app.getFilesDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        SavePicActivity closed = launch(broken.getPath());
        ShadowLooper.idleMainLooper();
        assertEquals("照片信息已失效，请返回重新制作", HistoryFixture.toast());
        assertTrue(closed.isFinishing());

        // A layout page whose photo no longer decodes keeps the stored paper choice when paused.
        PaperSizePreferences prefs = PaperSizePreferences.getInstance(app);
        // Stores a 4R choice, then pauses a bare host holding a page built on the undecodable
        // file; the stored paper must still read 4R afterwards, so the pause does not overwrite
        // it.
        prefs.saveLastConfig(new PaperPresetConfig("4R", "4R", true, ""));
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SinglePicFragment.newInstance(2, broken.getPath(), Const.picSizeList.get(0))).commitNow();
        host.pause();
        assertEquals("4R", prefs.getLastConfig().getPaperSize());
    }
}
