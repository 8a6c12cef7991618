/*
 * Tests the article detail screen against the replacement server. Each test opens an article, and
 * the test waits on the state container for its loading, content or error state. It checks the
 * get-item request, the HTML loaded into the WebView, and retrying after an error. It also checks
 * that a chat link in the page opens the article's huddle list.
 */
package com.galvezo.legacy.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedScreen;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState.ViewState;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsItemHtmlFragmentActivityTest {

    private ReplacementServer mServer;
    private NewsItemHtmlFragmentActivity mActivity;
    /**
     * The detail fragment's state container; tests wait on its view state rather than on the
     * WebView.
     */
    private FrameLayoutWithState mState;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        // The article request later shows u-fan signed in with the token tok-fan.
        FeedScreen.signIn("u-fan", true);
    }

    private void open(String articleId) {
        Intent intent = NewsItemHtmlFragmentActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), articleId, "");
        mActivity = Robolectric.buildActivity(NewsItemHtmlFragmentActivity.class, intent).setup().get();
        mState = mActivity.findViewById(R.id.detailsFragment);
    }

    /**
     * Runs the looper until the container reaches the state; the state name goes into the wait
     * description.
     */
    private void waitFor(ViewState state) {
        AppHost.idleUntil("the " + state + " state", () -> mState.getViewState() == state);
    }

    private ShadowWebView webView() {
        return shadowOf((WebView) mActivity.findViewById(R.id.item_details_webview));
    }

    @Test
    public void showsLoadingThenTheArticleHtml() {
        open("n-1");
        waitFor(ViewState.CONTENT);

        // The first get-item request must carry the auth params and the item id in that order,
        // ahead of asdk.
        assertTrue(FeedScreen.requests(mServer, "/news/get-item").get(0).contains("&auth-user=u-fan&auth-token=tok-fan&itemid=n-1&asdk="));
        assertEquals("https://www.sportsfeed.example/", webView().getLastLoadDataWithBaseURL().baseUrl);
        // The page escapes the ampersand in the headline, while the title extra passed to the
        // huddle list keeps a plain one.
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("<h1>Lions &amp; Tigers set for derby</h1>"));
    }

    @Test
    public void anErrorShowsTheErrorViewWhoseTapLoadsAgain() {
        String api = AppController.getInstance().getApiUrl();
        // An unknown path under the API URL makes the load fail; the real URL is restored before
        // the tap so the retry succeeds.
        AppController.getInstance().setApiUrl(api + "/unknown");
        open("n-19");
        waitFor(ViewState.ERROR);

        AppController.getInstance().setApiUrl(api);
        mActivity.findViewById(R.id.error_root).performClick();
        // The tap switches to LOADING at once, before the looper runs again.
        assertEquals(ViewState.LOADING, mState.getViewState());
        waitFor(ViewState.CONTENT);
        assertTrue(webView().getLastLoadDataWithBaseURL().data.contains("Tigers sign new keeper"));
    }

    @Test
    public void aChatLinkOpensTheArticlesHuddleList() {
        open("n-1");
        waitFor(ViewState.CONTENT);
        WebView webView = mActivity.findViewById(R.id.item_details_webview);

        // Returning true means the WebView does not load the chat URL itself; the app starts the
        // huddle list for the article instead.
        assertTrue(webView().getWebViewClient().shouldOverrideUrlLoading(webView, "chat://huddle/n-1"));
        Intent huddles = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HuddleFilteredListActivity.class.getName(), huddles.getComponent().getClassName());
        assertEquals("n-1", huddles.getStringExtra("INTENT_KEY_ITEM_ID"));
        assertEquals("Lions & Tigers set for derby", huddles.getStringExtra("INTENT_KEY_ITEM_TITLE"));
        assertEquals("article", huddles.getStringExtra("INTENT_KEY_ITEM_TYPE"));
    }
}
