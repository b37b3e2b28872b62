/*
 * Robolectric checks of the home page's photo-size flow: the size rows, the chooser dialog, album
 * picks handed through PictureSelector, face-check outcomes, permission denials, and the banner
 * route through the guide to the spec list. Tests launch MainActivity into the home field and then
 * drive it with shared static helpers. These helpers find and click views by their visible text,
 * read toasts that use a custom view, and poll with real sleeps until a started activity or a
 * dialog appears. The album path does not run PictureSelector's UI; it calls PictureSelector's
 * registered result listener directly with a chosen file.
 */
package com.evrolio.zjzcamera.v2.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.Const;
import com.evrolio.zjzcamera.PicturePreviewActivity;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.TestImages;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.v2.GuideActivity;
import com.evrolio.zjzcamera.v2.MainActivity;
import com.evrolio.zjzcamera.v2.SpecListActivity;
import com.evrolio.zjzcamera.view.HomeItemView;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PhotoFragmentTest {

    /**
     * Set by launchHome, and read by pickFromHome and the tests afterwards.
     */
    private MainActivity home;

    /**
     * Returns the content layout whose children are the home size rows, indexed by the tests.
     */
    private LinearLayout launchHome() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return home.findViewById(R.id.content);
    }

    /** Clicks the view (or its nearest clickable ancestor) showing exactly this text. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        // Climbs from the matched text view to the first ancestor with a click listener. A QMUI
        // dialog menu row ends the climb even without a listener, because its own performClick
        // carries the action. The climb assumes that some ancestor qualifies.
        while (!v.hasOnClickListeners() && !(v instanceof QMUIDialogMenuItemView)) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Drains the main looper so that dialogs or intents posted by the click exist before the
        // caller checks.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order; it returns the first TextView whose full text equals the
     * string exactly, or null.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Text of the latest toast, also when it shows a custom view (blankj's ToastUtils). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        // Plain toasts report their text through the shadow. A toast built with a custom view
        // returns null here, so the text is read from the first TextView inside that view.
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        View found = findFirstText(toast.getView());
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /**
     * Depth-first search that returns the first TextView found, or null when the tree has none.
     */
    private static View findFirstText(View v) {
        if (v instanceof TextView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findFirstText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View latestDialog() {
        // Returns the decor view so that find and clickText can search the whole dialog. This
        // throws if no dialog has been shown yet.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits (bounded) for the app to start an activity of the given class. */
    public static Intent awaitStarted(Activity from, Class<?> target) throws InterruptedException {
        // Up to 600 rounds with a 50 ms sleep each, about 30 seconds, which leaves room for work
        // on background threads. Only the head of the started-activity queue is examined, and it
        // is consumed only when its class matches. Returns null when the time runs out.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(from).peekNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(target.getName())) {
                return shadowOf(from).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Waits (bounded) for a dialog showing this text. */
    static View awaitDialogText(String text) throws InterruptedException {
        // Same 600 × 50 ms bound. Only the most recent dialog is checked, and it must be showing
        // and contain the exact text.
        for (int i = 0; i < 600; i++) {
            ShadowLooper.idleMainLooper();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null) {
                return d.getWindow().getDecorView();
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Home page: taps a size row, then the chooser's album action, and hands the file to PictureSelector. */
    private void pickFromHome(int row, File picked) throws Exception {
        // PictureSelector ignores a second open within 600 ms of its last one (a static clock mark).
        Field mark = DoubleUtils.class.getDeclaredField("lastClickTime");
        mark.setAccessible(true);
        // Setting the static mark to -1000 makes the current time minus the mark at least 1000 ms,
        // which is above the 600 ms window. Repeated picks within one test are therefore not
        // ignored.
        mark.setLong(null, -1000);
        ((ViewGroup) home.findViewById(R.id.content)).getChildAt(row).performClick();
        // The row click opens a chooser dialog; its album entry starts PictureSelector's activity,
        // which the next assertion consumes.
        clickText(latestDialog(), "从相册选择");
        assertEquals(PictureSelectorSupporterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        LocalMedia media = LocalMedia.create();
        media.setPath(picked.getAbsolutePath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Stands in for the user finishing the selection by calling the selector config's result
        // listener with a single LocalMedia that points at the file.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    private static File picture(Bitmap bitmap, String name) throws Exception {
        // Writes the bitmap as a PNG into the app's files directory and returns that file.
        return TestImages.writePng(bitmap, new File(RuntimeEnvironment.getApplication().getFilesDir(), name));
    }

    private void grantAndLaunch(String permission) {
        // The permission is granted before launch, so the album path does not stop for a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        launchHome();
    }

    @Test
    public void homeListsCommonSizesAndSpecListListsAll() {
        LinearLayout content = launchHome();
        // Six rows, the first of which is a HomeItemView showing the name and the pixel size with
        // its uses.
        assertEquals(6, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof HomeItemView);
        assertEquals("一寸", ((TextView) content.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("295×413px  适用：学生证、简历照、工作证",
                ((TextView) content.getChildAt(0).findViewById(R.id.tv_size)).getText().toString());

        // The section header opens the spec list without ENTER_TYPE, while cell1 and cell2 pass 0
        // and 1 respectively.
        home.findViewById(R.id.section_view).performClick();
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals(SpecListActivity.class.getName(), all.getComponent().getClassName());
        assertFalse(all.hasExtra("ENTER_TYPE"));
        home.findViewById(R.id.cell1).performClick();
        assertEquals(0, shadowOf(home).getNextStartedActivity().getIntExtra("ENTER_TYPE", -1));
        home.findViewById(R.id.cell2).performClick();
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("ENTER_TYPE", -1));

        SpecListActivity list = Robolectric.buildActivity(SpecListActivity.class, all).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_list);
        // The spec list shows every entry of Const.allPicList, and tapping a row opens the same
        // chooser that offers taking a photo.
        assertEquals(Const.allPicList.size(), rv.getAdapter().getItemCount());
        rv.getChildAt(1).performClick();
        assertNotNull(find(latestDialog(), "拍照"));
    }

    @Test
    public void albumPickOpensEditorWithPreparedFileAndSize() throws Exception {
        grantAndLaunch(Manifest.permission.READ_MEDIA_IMAGES);
        pickFromHome(2, picture(TestImages.portrait(600, 800), "portrait.png"));
        Intent preview = awaitStarted(home, PicturePreviewActivity.class);
        assertNotNull(preview);
        String path = preview.getStringExtra("PICK_IMG");
        // The editor receives a prepared, non-empty copy under the cache directory's photo-inputs
        // folder, not the picked path itself.
        assertTrue(path, path.startsWith(new File(home.getCacheDir(), "photo-inputs").getPath()));
        assertTrue(new File(path).length() > 0);
        // The SIZE extra is the same PicSize instance as entry 2 of Const.picSizeList, matching
        // the tapped row 2.
        assertSame(Const.picSizeList.get(2), (PicSize) preview.getSerializableExtra("SIZE"));
    }

    @Test
    public void pictureWithoutFaceStopsAndFaceAtEdgeAsks() throws Exception {
        grantAndLaunch(Manifest.permission.READ_MEDIA_IMAGES);
        pickFromHome(0, picture(TestImages.blank(600, 800), "blank.png"));
        // A picture with no face starts no editor within the wait and shows a plain toast instead.
        assertNull(awaitStarted(home, PicturePreviewActivity.class));
        assertEquals("没有检测到人脸", ShadowToast.getTextOfLatestToast());

        Bitmap edge = TestImages.blank(700, 800);
        // The 600-px portrait is drawn 170 px to the left on a 700-px canvas, so it spans x from
        // -170 to 430 and its left part is cut off.
        new Canvas(edge).drawBitmap(TestImages.portrait(600, 800), -170, 0, null);
        File edgeFile = picture(edge, "edge.png");
        pickFromHome(0, edgeFile);
        View askView = awaitDialogText("是");
        Dialog ask = ShadowDialog.getLatestDialog();
        // Answering 是 closes the question and starts nothing.
        clickText(askView, "是");
        assertFalse(ask.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        pickFromHome(0, edgeFile);
        // The same picture answered with 否 goes on to the editor.
        clickText(awaitDialogText("否"), "否");
        assertNotNull(awaitStarted(home, PicturePreviewActivity.class));
    }

    @Test
    public void deniedPermissionsShowTheirToasts() {
        // Camera path: row 0, then 拍照, then 确定 on the dialog that leads to the permission request.
        // The denial is delivered with the request code the shadow recorded.
        launchHome().getChildAt(0).performClick();
        clickText(latestDialog(), "拍照");
        clickText(latestDialog(), "确定");
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        // latestToast is used because these messages may be shown in a custom toast view.
        assertEquals("请打开相机权限", latestToast());

        ((ViewGroup) home.findViewById(R.id.content)).getChildAt(1).performClick();
        clickText(latestDialog(), "从相册选择");
        clickText(latestDialog(), "允许");
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertEquals("请允许获取相关授权", latestToast());
    }

    @Test
    public void bannerLeadsThroughGuideToSpecList() {
        launchHome();
        // The banner opens GuideActivity, and the guide's photo button leads on to
        // SpecListActivity.
        home.findViewById(R.id.banner).performClick();
        Intent guideIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        guide.findViewById(R.id.btn_photo).performClick();
        assertEquals(SpecListActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
