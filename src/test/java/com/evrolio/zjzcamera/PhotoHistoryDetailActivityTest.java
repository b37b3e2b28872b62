/*
 * Tests the history detail screen opened by history_id. It covers the text fields for layout and
 * electronic records, file-size units, favouriting, saving to the media store, sharing through the
 * FileProvider, delete with confirmation, and the missing-id case. MediaStoreFake is registered
 * under the media authority so saved images land as files the test can decode. setUp resets the
 * singletons and the FileProvider cache before each test adds its records. The delete test opens
 * the detail screen from the intent ShopListActivity starts, then feeds RESULT_OK back to that
 * list to check that it empties.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.model.PicSize;
import com.evrolio.zjzcamera.v2.ShopListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PhotoHistoryDetailActivityTest {

    /** The device's media store, which 保存 writes to: each inserted image is a file under the app's external files. */
    public static class MediaStoreFake extends ContentProvider {
        /**
         * Index i holds the file for id i+1. Each insert appends, so ids start at 1 and grow by
         * one, and file(uri) maps an id back by subtracting 1.
         */
        final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Nothing is written here: the file comes into existence when openFile is called with
            // a write mode, since parseMode("w") includes create and truncate.
            files.add(new File(getContext().getExternalFilesDir("DCIM"), values.getAsString("_display_name")));
            // Example: on the second insert files.size() is 2, so the returned uri ends in /2.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
            } catch (Exception e) {
                // openFile declares no checked exception here, so open failures are wrapped in an
                // unchecked one.
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets one _data row holding the file's path, whatever projection,
            // selection or order is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        private File file(Uri uri) {
            // An id that insert never returned, such as 0, gives an index outside the list and
            // throws IndexOutOfBoundsException.
            return files.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // update reports one changed row but stores nothing; delete removes nothing and
            // getType gives no type.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        HistoryFixture.reset();
    }

    /**
     * Builds the activity through create, start and resume, then idles the main looper so posted
     * loading has run before the caller reads views.
     */
    private static PhotoHistoryDetailActivity open(Intent intent) {
        PhotoHistoryDetailActivity activity =
                Robolectric.buildActivity(PhotoHistoryDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static PhotoHistoryDetailActivity open(int id) {
        return open(new Intent(Intent.ACTION_VIEW).setClassName("com.evrolio.zjzcamera",
                PhotoHistoryDetailActivity.class.getName()).putExtra("history_id", id));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id that Robolectric's shadow recorded for the ImageView's drawable, so
     * tests can compare it with R.drawable ids.
     */
    private static int favoriteIcon(Activity activity) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(R.id.iv_favorite)).getDrawable())
                .getCreatedFromResId();
    }

    private static void confirm(String action) {
        // Finds the button by its exact text in the newest dialog. If the text is missing,
        // findText returns null and performClick throws NullPointerException.
        View button = HistoryFixture.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        button.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void showsLayoutRecord() throws Exception {
        PhotoHistory history = HistoryFixture.add("photo-1", 1, "二寸");
        PhotoHistoryDetailActivity activity = open(history.getId());
        assertEquals("二寸", text(activity, R.id.tv_title));
        // 295x413 comes from the PicSize that HistoryFixture.add stores.
        assertEquals("295x413", text(activity, R.id.tv_size));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(history.getCreateTime()), text(activity, R.id.tv_time));
        assertEquals("排版照", text(activity, R.id.tv_type));
        // The fixture passes "6 inch" and true, which appear here as the paper line with the
        // crop-line note.
        assertEquals("相纸规格：6 inch (含裁剪线)", text(activity, R.id.tv_paper_size));
        // The expected text uses the KB format, so the bounds first check that the fixture PNG's
        // length falls between 1 KB and 1 MB.
        long length = new File(history.getPhotoPath()).length();
        assertTrue(length >= 1024 && length < 1024 * 1024);
        assertEquals(String.format(Locale.getDefault(), "文件大小：%.1f KB", length / 1024.0),
                text(activity, R.id.tv_file_size));
    }

    @Test
    public void electronicRecordAndFileSizeUnits() throws Exception {
        // There is one case per unit: 500 bytes stays in B, 1536/1024 = 1.5 KB, and
        // 2621440/1048576 = 2.5 MB.
        long[] sizes = {500, 1536, 2621440};
        String[] shown = {"文件大小：500 B", "文件大小：1.5 KB", "文件大小：2.5 MB"};
        for (int i = 0; i < sizes.length; i++) {
            HistoryFixture.reset();
            File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "photo-" + i + ".png");
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength gives a file of exactly sizes[i] bytes with no image content; only its
                // length is shown.
                out.setLength(sizes[i]);
            }
            // Type 0 with null paper and false is the electronic case, for which the paper line is
            // hidden.
            assertTrue(HistoryFixture.manager().addPhotoHistory(file.getPath(), 0,
                    new PicSize(295, 413, "一寸", ""), null, false));
            PhotoHistoryDetailActivity activity = open(HistoryFixture.manager().getAllHistory().get(0).getId());
            assertEquals(shown[i], text(activity, R.id.tv_file_size));
            assertEquals("电子照", text(activity, R.id.tv_type));
            assertEquals(View.GONE, activity.findViewById(R.id.tv_paper_size).getVisibility());
        }
    }

    @Test
    public void favouriteSaveAndShare() throws Exception {
        // Registers the fake under the media authority that MediaStore content uris use, so the
        // app's inserts reach it.
        MediaStoreFake media = Robolectric.setupContentProvider(MediaStoreFake.class, "media");
        PhotoHistory history = HistoryFixture.add("photo-1", 0, "一寸");
        PhotoHistoryDetailActivity activity = open(history.getId());
        // The icon is the outline first, filled after a tap, and still filled in a freshly opened
        // activity, so the flag is stored and not just drawn.
        assertEquals(R.drawable.ic_favorite_outline, favoriteIcon(activity));
        activity.findViewById(R.id.iv_favorite).performClick();
        assertEquals(R.drawable.ic_favorite_filled, favoriteIcon(activity));
        assertEquals(R.drawable.ic_favorite_filled, favoriteIcon(open(history.getId())));

        activity.findViewById(R.id.btn_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("保存成功", HistoryFixture.toast());
        // One save makes one insert, and the decoded width of 295 shows that the fixture PNG's
        // pixels were copied in.
        assertEquals(1, media.files.size());
        assertEquals(295, BitmapFactory.decodeFile(media.files.get(0).getPath()).getWidth());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The expected uri combines the FileProvider authority, the history path segment and the
        // file name. HistoryFixture.reset cleared FileProvider's path cache, so the roots come
        // from this test's application.
        assertEquals("content://com.evrolio.zjzcamera.fileprovider/history/photo-1.png", uri.toString());
        // Opening the uri checks that the FileProvider resolves it to the stored file.
        assertNotNull(activity.getContentResolver().openInputStream(uri));
    }

    @Test
    public void deleteAfterConfirmLeavesTheList() throws Exception {
        PhotoHistory history = HistoryFixture.add("photo-1", 0, "一寸");
        ShopListActivity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView rv = list.findViewById(R.id.rv_history);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        // The list is laid out first so position 0 has a view holder. Tapping the row starts the
        // detail screen, and that one intent is used both to open it and to return the result.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detailIntent = Shadows.shadowOf(list).getNextStartedActivity();

        PhotoHistoryDetailActivity detail = open(detailIntent);
        detail.findViewById(R.id.btn_delete).performClick();
        confirm("取消");
        // Pressing 取消 keeps the activity open and the record stored.
        assertFalse(detail.isFinishing());
        detail.findViewById(R.id.btn_delete).performClick();
        confirm("删除");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
        assertNull(HistoryFixture.manager().getPhotoHistoryById(history.getId()));
        // Deleting also removes the PNG from disk.
        assertFalse(new File(history.getPhotoPath()).exists());

        // Delivering RESULT_OK for the same intent leaves the list empty, with tv_empty visible.
        Shadows.shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void withoutHistoryIdSaysParameterErrorAndCloses() {
        PhotoHistoryDetailActivity activity = open(new Intent(Intent.ACTION_VIEW)
                .setClassName("com.evrolio.zjzcamera", PhotoHistoryDetailActivity.class.getName()));
        assertEquals("参数错误", HistoryFixture.toast());
        assertTrue(activity.isFinishing());
    }
}
