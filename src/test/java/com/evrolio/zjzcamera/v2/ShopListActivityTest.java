/*
 * Robolectric checks of the photo history list, both as a standalone ShopListActivity and as the
 * third tab of MainActivity. HistoryFixture seeds and reads the stored records, and it is reset
 * before each test so every test starts with no history. Rows are reached through the cell helper,
 * which forces a layout pass and then reads views from the bound view holders. The first test
 * walks through ordering, the favourite toggle, deletion with its files, and opening the detail
 * page. The second checks that the empty state switches to the list once a record exists and the
 * activity resumes.
 */
package com.evrolio.zjzcamera.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrolio.zjzcamera.HistoryFixture;
import com.evrolio.zjzcamera.PhotoHistoryDetailActivity;
import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.model.PhotoHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShopListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears the records stored by the previous test; the empty-state assertions depend on
        // this.
        HistoryFixture.reset();
    }

    /**
     * Measures and lays out the list at an exact 1080×1920 so the RecyclerView binds its view
     * holders. Without a layout pass, findViewHolderForAdapterPosition has nothing to return. It
     * is called again after each click so the row is re-read from whatever holder is bound after
     * the adapter rebinds.
     */
    private static View cell(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * Reads the resource id that Robolectric's shadow records for the drawable, which lets the
     * test tell the outline heart from the filled one.
     */
    private static int iconRes(View favorite) {
        return Shadows.shadowOf(((android.widget.ImageView) favorite).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsNewestFirstTogglesFavouriteDeletesAndOpensDetail() throws Exception {
        PhotoHistory older = HistoryFixture.add("photo-1", 0, "一寸");
        // The record added second appears at adapter position 0, and the first one at position 1.
        PhotoHistory newer = HistoryFixture.add("photo-2", 1, "二寸");
        ShopListActivity activity = Robolectric.buildActivity(ShopListActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName("com.evrolio.zjzcamera",
                        ShopListActivity.class.getName())).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.rv_history);
        // A two-column grid layout manager.
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("二寸", ((TextView) cell(list, 0, R.id.tv_title)).getText().toString());
        assertEquals("一寸", ((TextView) cell(list, 1, R.id.tv_title)).getText().toString());

        View favorite = cell(list, 1, R.id.iv_favorite);
        assertEquals(R.drawable.ic_favorite_outline, iconRes(favorite));
        // A click stores the favourite flag in the manager and swaps the icon. The second click
        // below turns it back off.
        favorite.performClick();
        assertTrue(HistoryFixture.manager().getPhotoHistoryById(older.getId()).isFavorite());
        // The cell is fetched again because the click rebinds the row, and the earlier view
        // reference may no longer be the one shown.
        assertEquals(R.drawable.ic_favorite_filled, iconRes(cell(list, 1, R.id.iv_favorite)));
        cell(list, 1, R.id.iv_favorite).performClick();
        assertFalse(HistoryFixture.manager().getPhotoHistoryById(older.getId()).isFavorite());

        // Deleting the top row removes that record and both of its files, leaves the other
        // record's files in place, and shrinks the adapter to one row.
        cell(list, 0, R.id.iv_delete).performClick();
        assertNull(HistoryFixture.manager().getPhotoHistoryById(newer.getId()));
        assertFalse(new File(newer.getPhotoPath()).exists());
        assertFalse(new File(newer.getThumbnailPath()).exists());
        assertTrue(new File(older.getThumbnailPath()).exists());
        assertEquals(1, list.getAdapter().getItemCount());

        ((View) cell(list, 0, R.id.iv_thumbnail).getParent()).performClick();
        Intent detail = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(older.getId(), detail.getIntExtra("history_id", -1));
    }

    @Test
    public void mineTabShowsEmptyStateThenNewRecordsOnReturn() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage("com.evrolio.zjzcamera")).setup();
        ShadowLooper.idleMainLooper();
        MainActivity activity = controller.get();
        ((ViewPager) activity.findViewById(R.id.home_pager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        TextView empty = activity.findViewById(R.id.tv_empty);
        RecyclerView list = activity.findViewById(R.id.rv_history);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // The empty-state text must be visible with the list hidden while the reset fixture holds
        // no records.
        assertEquals("还没有历史记录\n快去制作你的第一张证件照吧！", empty.getText().toString());
        assertEquals("历史记录", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        HistoryFixture.add("photo-1", 0, "一寸");
        // A record added while the tab is showing appears only after a pause and resume, so the
        // reload is tied to resuming. The same view references then show the list and hide the
        // empty text.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
