/*
 * Each test first starts the news server, clears the news page held in NewsNewFragment's
 * companion, launches MainActivity and selects its second tab. Lists are then read through the
 * companion's fragment list, one fragment per category. Network loading is asynchronous, so every
 * check waits through await, which advances the main looper and sleeps until a condition holds.
 * The tests cover category tabs and row kinds with their thumbnail colours, a fresh page after a
 * restart, refresh and load-more with the server up and down, and tapping rows into NewsActivity.
 */
package com.evrolio.zjzcamera.v2.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrolio.zjzcamera.R;
import com.evrolio.zjzcamera.v2.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;

/** The home page's news tab against the stand-in news server, and the news page it opens. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * Stopped in tearDown unless a test has already stopped it and set it to null.
     */
    private NewsServer server;
    private ActivityController<MainActivity> home;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = NewsServer.start();
        // Clears the static news page so this test builds its own and does not reuse one from an
        // earlier test.
        NewsNewFragment.Companion.setFragment(null);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        home = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = home.get();
        TabLayout homeTabs = activity.findViewById(R.id.home_tabs);
        // Selecting the second home tab is what brings up the news page used by every test.
        homeTabs.getTabAt(1).select();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            // Up to 300 rounds, each advancing the main looper's clock by 50 ms and sleeping 10 ms
            // of real time for network threads. The final assertion fails the test if the
            // condition never became true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private RecyclerView list(int page) {
        // One fragment per category, indexed like the category tabs. requireView throws if that
        // page's view has not been created.
        return NewsNewFragment.Companion.getInstance().getFragmentList().get(page).requireView()
                .findViewById(R.id.news_list);
    }

    private String title(RecyclerView list, int row) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // Only VHOne and VHThree rows are expected; any other holder type would fail the cast.
        return (holder instanceof VHOne ? ((VHOne) holder).getTitle() : ((VHThree) holder).getTitle())
                .getText().toString();
    }

    /** The top-left pixel of the picture a thumbnail shows, 0 while it shows none. */
    private static int thumbnail(ImageView view) {
        // A picture whose top-left pixel is 0 cannot be told apart from no picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    @Test
    public void newsTabShowsEachCategoryFromServer() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.news_tab_layout);
        // Ten categories, from 头条 first to 时尚 at index 9.
        assertEquals(10, tabs.getTabCount());
        assertEquals("头条", tabs.getTabAt(0).getText());
        assertEquals("时尚", tabs.getTabAt(9).getText());

        RecyclerView top = list(0);
        // The first page holds 30 rows. The wait also needs row 2 bound so that its holder can be
        // read.
        await(() -> top.getAdapter().getItemCount() == 30 && top.findViewHolderForAdapterPosition(2) != null);
        assertTrue(top.findViewHolderForAdapterPosition(0) instanceof VHThree); // three thumbnails
        assertTrue(top.findViewHolderForAdapterPosition(1) instanceof VHOne);   // one thumbnail
        assertTrue(top.findViewHolderForAdapterPosition(2) instanceof VHOne);   // none
        assertEquals("头条 1：志愿者清理河岸垃圾", title(top, 0));
        // The thumbnails are the server's plain-colour pictures (stubs/server/img); a row without one shows none.
        VHThree three = (VHThree) top.findViewHolderForAdapterPosition(0);
        VHOne one = (VHOne) top.findViewHolderForAdapterPosition(1);
        // Images load after the rows bind, so the colours are read only once all four views have a
        // bitmap.
        await(() -> thumbnail(three.getImg1()) != 0 && thumbnail(three.getImg2()) != 0
                && thumbnail(three.getImg3()) != 0 && thumbnail(one.getImg()) != 0);
        assertEquals(Color.rgb(52, 120, 200), thumbnail(three.getImg1()));
        assertEquals(Color.rgb(60, 160, 90), thumbnail(three.getImg2()));
        assertEquals(Color.rgb(230, 140, 40), thumbnail(three.getImg3()));
        assertEquals(Color.rgb(52, 120, 200), thumbnail(one.getImg()));
        // The third row has no thumbnail, so it shows no bitmap.
        assertEquals(0, thumbnail(((VHOne) top.findViewHolderForAdapterPosition(2)).getImg()));

        tabs.getTabAt(7).select();
        // Selecting tab 7 loads that category, which has 4 rows.
        await(() -> list(7).getAdapter().getItemCount() == 4 && list(7).findViewHolderForAdapterPosition(0) != null);
        assertTrue(title(list(7), 0).startsWith("科技 1"));
    }

    @Test
    public void newsTabComesBackWhenTheAppIsStartedAgain() {
        // The news page is kept in a static: a second start of the app must not reuse the first one's.
        home.pause().stop().destroy();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.evrolio.zjzcamera");
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ((TabLayout) again.findViewById(R.id.home_tabs)).getTabAt(1).select();
        assertEquals(10, ((TabLayout) again.findViewById(R.id.news_tab_layout)).getTabCount());
        // The new instance in the companion again holds all ten category fragments.
        assertEquals(10, NewsNewFragment.Companion.getInstance().getFragmentList().size());
    }

    @Test
    public void refreshReloadsLoadMoreAppendsAndServerDownEndsBoth() throws Exception {
        RecyclerView top = list(0);
        SmartRefreshLayout refresh = NewsNewFragment.Companion.getInstance().getFragmentList().get(0)
                .requireView().findViewById(R.id.news_list_refresh_layout);
        await(() -> top.getAdapter().getItemCount() == 30);

        refresh.autoLoadMore();
        // Load-more appends 3 rows, giving 33 in all. Index 30 is the 31st item, which the title
        // numbering confirms.
        await(() -> top.getAdapter().getItemCount() == 33 && refresh.getState() == RefreshState.None);
        top.scrollToPosition(30);
        await(() -> top.findViewHolderForAdapterPosition(30) != null);
        assertTrue(title(top, 30).startsWith("头条 31："));

        refresh.autoRefresh();
        // Refresh replaces the list with the first 30 rows rather than adding to it.
        await(() -> top.getAdapter().getItemCount() == 30 && refresh.getState() == RefreshState.None);
        top.scrollToPosition(0);
        await(() -> top.findViewHolderForAdapterPosition(0) != null);
        assertEquals("头条 1：志愿者清理河岸垃圾", title(top, 0));

        // With the server stopped, refresh and load-more must each leave the idle state and later
        // return to it.
        server.stop();
        server = null;
        refresh.autoRefresh();
        // Checked right after the call, before any waiting, so the request has actually started.
        assertNotEquals(RefreshState.None, refresh.getState());
        await(() -> refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        assertNotEquals(RefreshState.None, refresh.getState());
        // A failed load never reads as done.
        TextView footer = ((View) refresh.getRefreshFooter()).findViewById(R.id.srl_classics_title);
        List<String> said = new ArrayList<>();
        // List.add always returns true, so the condition depends only on the state. Meanwhile, the
        // footer text seen on each poll is recorded, which catches a finish message shown at any
        // point.
        await(() -> said.add(footer.getText().toString()) && refresh.getState() == RefreshState.None);
        assertFalse(said.contains(activity.getString(R.string.srl_footer_finish)));
        // The failed load leaves the 30 rows already shown.
        assertEquals(30, top.getAdapter().getItemCount());
    }

    @Test
    public void tappingRowOpensNewsPageOrSaysNoAddress() throws Exception {
        RecyclerView top = list(0);
        await(() -> top.findViewHolderForAdapterPosition(2) != null);

        ((VHOne) top.findViewHolderForAdapterPosition(2)).getItem1().performClick();
        assertEquals("未能获取到新闻地址", ShadowToast.getTextOfLatestToast());

        ((VHThree) top.findViewHolderForAdapterPosition(0)).getItem3().performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, opened).setup().get();
        WebView web = (WebView) ((FrameLayout) news.findViewById(R.id.news_new_container)).getChildAt(0);
        assertEquals("http://api.example:8085/news/page/top/1", shadowOf(web).getLastLoadedUrl());

        // The page title reported by the WebChromeClient becomes the toolbar title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "头条 1：志愿者清理河岸垃圾");
        QMUITopBarLayout toolbar = news.findViewById(R.id.news_new_toolbar);
        assertEquals("头条 1：志愿者清理河岸垃圾", toolbar.getTitleView().getText().toString());
    }
}
