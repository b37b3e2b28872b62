/*
 * Opens the in-app web page screen with a title and a link extra and checks the result through
 * Robolectric's WebView shadow. The title is shown and the link is loaded. The back control steps
 * through page history before it closes the screen, and the close control finishes the screen at
 * once.
 */
package com.evrolio.zjzcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    private static final String LINK = "http://api.example:8085/news/page/top/1";

    private WebPage open() {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebPage.class)
                .putExtra(WebPage.TITLE, "头条").putExtra(WebPage.LINK, LINK);
        return Robolectric.buildActivity(WebPage.class, intent).setup().get();
    }

    @Test
    public void showsTitleLoadsLinkAndBackWalksHistoryThenCloses() {
        WebPage page = open();
        assertEquals("头条", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        WebView web = page.findViewById(R.id.web);
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());

        // With two history entries the first back press makes one goBack call on the WebView and
        // keeps the screen open; the second press is expected to finish the activity instead.
        shadowOf(web).pushEntryToHistory(LINK);
        shadowOf(web).pushEntryToHistory("http://api.example:8085/news/page/top/2");
        page.findViewById(R.id.back).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeCloses() {
        WebPage page = open();
        page.findViewById(R.id.close).performClick();
        assertTrue(page.isFinishing());
    }
}
