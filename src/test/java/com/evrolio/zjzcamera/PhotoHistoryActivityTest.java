/*
 * Exercises the history list screen over three fixture records: two electronic ones, the first
 * also a favourite, and one layout record. setUp resets the singletons before adding records. It
 * builds the activity only after the records and the favourite flag are stored, so the list loads
 * them on start. shownOnTab switches tabs and counts what the list shows, cell lays out the list
 * so view holders exist, and dialogAction presses a button in the newest dialog. The two tests use
 * these helpers to drive clearing per tab, deleting, unfavouriting and opening a preview.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.model.PhotoHistory;
import com.evrolio.zjzcamera.model.PicSize;
import com.qmuiteam.qmui.widget.QMUITabSegment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhotoHistoryActivityTest {

    private PhotoHistory electronic1;
    private PhotoHistory layout;
    private PhotoHistory electronic2;
    private PhotoHistoryActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // This must run first, so the fixture's records are stored through a fresh manager and
        // database for this test's application.
        HistoryFixture.reset();
        electronic1 = HistoryFixture.add("photo-1", 0, "一寸");
        layout = HistoryFixture.add("photo-2", 1, "二寸");
        electronic2 = HistoryFixture.add("photo-3", 0, "小一寸");
        // The flag is set before the activity is built, so tab 3 starts with one record.
        HistoryFixture.manager().updateFavoriteStatus(electronic1.getId(), true);
        activity = Robolectric.buildActivity(PhotoHistoryActivity.class, new Intent(Intent.ACTION_VIEW)
                .setClassName("com.evrolio.zjzcamera", PhotoHistoryActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.rv_history);
    }

    /**
     * Returns 0 when the list is hidden and the adapter's count otherwise. Idling first runs work
     * queued by the tab selection.
     */
    private int shownOnTab(int tab) {
        ((QMUITabSegment) activity.findViewById(R.id.tab_segment)).selectTab(tab);
        ShadowLooper.idleMainLooper();
        return list.getVisibility() == View.VISIBLE ? list.getAdapter().getItemCount() : 0;
    }

    /**
     * Measures and lays out the list at a fixed 1080x1920 so the RecyclerView binds view holders.
     * Without layout, findViewHolderForAdapterPosition returns null and the chained call throws.
     */
    private View cell(int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void dialogAction(String action) {
        HistoryFixture.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String emptyText() {
        return ((TextView) activity.findViewById(R.id.tv_empty)).getText().toString();
    }

    @Test
    public void tabsFilterAndClearOnlyTheirOwnRecords() {
        // Tab 0 shows all three records, tabs 1 and 2 split them by type (2 electronic, 1 layout),
        // and tab 3 shows the one favourite.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, shownOnTab(1));
        assertEquals(1, shownOnTab(2));
        assertEquals(1, shownOnTab(3));

        // Clearing on the favourites tab removes electronic1 from the store entirely, not just its
        // flag, so tab 1 then drops from 2 to 1.
        HistoryFixture.findText(activity.findViewById(R.id.top_bar), "清空").performClick();
        dialogAction("清空");
        assertEquals(0, shownOnTab(3));
        assertEquals("还没有收藏的照片", emptyText());
        assertNull(HistoryFixture.manager().getPhotoHistoryById(electronic1.getId()));
        assertEquals(1, shownOnTab(1));
        // Clearing on tab 1 leaves the layout record, so tab 0 still shows 1.
        HistoryFixture.findText(activity.findViewById(R.id.top_bar), "清空").performClick();
        dialogAction("清空");
        assertEquals("还没有电子照历史记录", emptyText());
        assertEquals(1, shownOnTab(0));
        assertNotNull(HistoryFixture.manager().getPhotoHistoryById(layout.getId()));

        // On tab 0 the clear removes every remaining record and shows the general empty message.
        HistoryFixture.findText(activity.findViewById(R.id.top_bar), "清空").performClick();
        dialogAction("清空");
        assertEquals(0, HistoryFixture.manager().getAllHistory().size());
        assertEquals("还没有历史记录\n快去制作你的第一张证件照吧！", emptyText());
        assertEquals("清空成功", HistoryFixture.toast());
    }

    @Test
    public void deleteAsksFirstUnfavouriteLeavesFavouritesAndTapOpensPreview() {
        // Position 0 is electronic2, the last record added, which the later lookup confirms; the
        // list therefore shows newest first. Pressing 取消 leaves all three records.
        cell(0, R.id.iv_delete).performClick();
        dialogAction("取消");
        assertEquals(3, list.getAdapter().getItemCount());
        cell(0, R.id.iv_delete).performClick();
        dialogAction("删除");
        assertEquals("删除成功", HistoryFixture.toast());
        assertNull(HistoryFixture.manager().getPhotoHistoryById(electronic2.getId()));
        assertEquals(2, list.getAdapter().getItemCount());

        assertEquals(1, shownOnTab(3));
        // On tab 3, position 0 is electronic1. Tapping its heart unfavourites it without deleting
        // it, since the later lookup still finds the record.
        cell(0, R.id.iv_favorite).performClick();
        assertEquals("已取消收藏", HistoryFixture.toast());
        assertEquals(0, shownOnTab(3));
        assertFalse(HistoryFixture.manager().getPhotoHistoryById(electronic1.getId()).isFavorite());

        // Tab 2 holds only the layout record. The click goes to the thumbnail's parent, and the
        // preview receives a PicSize rebuilt from the stored width, height, title and description.
        shownOnTab(2);
        ((View) cell(0, R.id.iv_thumbnail).getParent()).performClick();
        Intent preview = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(layout.getPhotoPath(), preview.getStringExtra("PICK_IMG"));
        PicSize size = (PicSize) preview.getSerializableExtra("SIZE");
        assertEquals(295, size.width);
        assertEquals(413, size.height);
        assertEquals("二寸", size.title);
        assertEquals("二寸说明", size.desc);
    }
}
