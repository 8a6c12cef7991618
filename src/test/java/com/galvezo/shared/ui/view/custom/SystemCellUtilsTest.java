/*
 * Opens the feed, takes the web view of its first row (the flyer) and passes URLs straight to that
 * web view's WebViewClient. Each test then reads the next activity that the application started,
 * through Robolectric. The tests check which screen, or which browser intent, each kind of link
 * opens. They also check that a link nothing can handle starts nothing.
 */
package com.galvezo.shared.ui.view.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedScreen;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links tapped in the feed's flyer. */
@RunWith(RobolectricTestRunner.class)
public class SystemCellUtilsTest {

    private WebView mFlyer;

    @Before
    public void setUp() {
        AppHost.start();
        ListView list = FeedScreen.open(null).findViewById(R.id.generic_ptr_list);
        // The flyer is built as row 0 with no view to reuse, and the WebView is that row's first
        // child.
        FeedScreen.waitForRows(list, 19);
        mFlyer = (WebView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
    }

    private Intent tap(String url) {
        // Every link tapped here must be consumed, even the ones that start nothing.
        assertTrue(shadowOf(mFlyer).getWebViewClient().shouldOverrideUrlLoading(mFlyer, url));
        // This is null when no activity was started, which the last two tests rely on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eventArticleAndMenuLinksOpenTheirScreens() {
        // The web form and the app-scheme form of an event link must both give the same intent.
        for (String url : new String[] {"http://app.scorehub.example/event/ev-1", "galvezo://eventid/ev-1"}) {
            Intent event = tap(url);
            assertEquals(EventDetailActivity.class.getName(), event.getComponent().getClassName());
            assertEquals("ev-1", event.getStringExtra("INTENT_EXTRA_EVENT_ITEM_ID"));
        }
        Intent article = tap("http://app.scorehub.example/article/n-19");
        assertEquals(NewsItemHtmlFragmentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("n-19", article.getStringExtra(NewsItemHtmlFragmentActivity.EXTRA_ITEM_DETAIL_ARTICLE_ID));
        String[] entries = {"results", "trending", "mycheckins", "video"};
        // The menu index for each entry, in the same order as the entries; the default of -1 makes
        // a missing extra fail the test.
        int[] indexes = {2, 6, 8, 9};
        for (int i = 0; i < entries.length; i++) {
            Intent entry = tap("http://app.scorehub.example/menu/" + entries[i]);
            assertEquals(ApplicationRootNavActivity.class.getName(), entry.getComponent().getClassName());
            assertEquals(indexes[i], entry.getIntExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX", -1));
        }
    }

    @Test
    public void externalAndOverlayLinksGoToTheBrowserOverHttpOrHttps() {
        String[][] links = {{"galvezo-external://news.example/a", "http://news.example/a"},
                {"galvezo-externals://news.example/b", "https://news.example/b"},
                {"galvezo-overlay://news.example/c", "http://news.example/c"},
                {"galvezo-overlays://news.example/d", "https://news.example/d"}};
        for (String[] link : links) {
            Intent browser = tap(link[0]);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(link[1], browser.getDataString());
        }
    }

    @Test
    public void anExternalLinkNoInstalledAppCanOpenIsConsumedQuietly() {
        // With this set, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, so the link must be consumed and the exception must not reach the
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap("galvezo-externals://news.example/b"));
    }

    @Test
    public void aMenuLinkToAnEntryTheAppLacksIsIgnored() {
        // "epg" is not one of the menu entries listed above, so nothing is started.
        assertNull(tap("http://app.scorehub.example/menu/epg"));
    }
}
