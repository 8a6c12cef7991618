/*
 * Runs the Twitter sign-in screen against the stub server's authorize page, starting from an
 * anonymous account. Setup waits until the WebView is shown. Each test then follows a link of that
 * page the way a user tap would, by handing its address to the screen's WebView client. Allowing
 * links the Twitter account to the existing account, while a server error or a cancel on the page
 * leaves no full account. Every path closes the screen, and the failure paths show a toast.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galvezo.AccountHost;
import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.stubserver.AccountApi;
import com.galvezo.stubserver.ReplacementServer;
import com.galvezo.stubserver.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TwitterAuthWebHostActivityTest {

    private ReplacementServer mServer;
    private State.User mAnonymous;
    private TwitterAuthWebHostActivity mActivity;
    private WebView mWebView;

    @Before
    public void setUp() throws Exception {
        mServer = AppHost.start();
        // Kept so the test can check that linking upgrades this same user rather than making a new
        // one.
        mAnonymous = AccountHost.anonymous(mServer);
        mActivity = Robolectric.buildActivity(TwitterAuthWebHostActivity.class).setup().get();
        mWebView = mActivity.findViewById(R.id.twitter_auth_web_view);
        AppHost.idleUntil("the authorize page", () -> mWebView.getVisibility() == View.VISIBLE);
    }

    /** The user taps a link of the page the WebView shows; the WebView hands the navigation to the app's client. */
    private void tap(String linkId) throws Exception {
        // Fetches the page the WebView last loaded straight from the server, because the WebView
        // under Robolectric renders nothing that could be tapped.
        String page = new String(AccountHost.fetch(shadowOf(mWebView).getLastLoadedUrl()), StandardCharsets.UTF_8);
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, link.find());
        // The href has its ampersands escaped as HTML, so they are turned back before the address
        // is handed to the client as a navigation.
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, link.group(1).replace("&amp;", "&"));
    }

    @Test
    public void authorizingLinksTheTwitterAccountToTheDevicesAccount() throws Exception {
        assertTrue(shadowOf(mWebView).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/twitter/oauth/authenticate?oauth_token="));
        tap("allow");
        AppHost.idleUntil("the activity to close", mActivity::isFinishing);

        assertEquals(View.GONE, mWebView.getVisibility());
        assertTrue(TwitterConnectHelper.hasUserAssociatedTwitterAccount());
        assertTrue(TwitterConnectHelper.getTwitterOAuthToken().startsWith("7002-"));
        assertTrue(AccountHelper.isConnectedWithFullAccount());
        // The auth id is still the anonymous user's, so the Twitter account was attached to the
        // existing account.
        assertEquals(mAnonymous.id, AccountHelper.getAuthId());
        assertEquals(mAnonymous, AccountApi.linkedUser(mServer, "7002"));
        assertEquals("Nat Newfan", mAnonymous.name);
    }

    @Test
    public void serverRefusingTheLinkToastsAndCloses() throws Exception {
        // The Twitter auth route answers with an error only while the block runs. The checked
        // exception from tap is rethrown unchecked because the block cannot throw it.
        HuddleHost.withRoute(mServer, "/auth/twitter", r -> ReplacementServer.error("Twitter account refused"), () -> {
            try {
                tap("allow");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            AppHost.idleUntil("the activity to close", mActivity::isFinishing);
        });
        // A refused link and a cancelled page end with different codes in the toast: 3 here and 2
        // below.
        assertEquals("Failed to connect to Twitter (3)", ShadowToast.getTextOfLatestToast());
        assertFalse(AccountHelper.isConnectedWithFullAccount());
    }

    @Test
    public void cancellingOnThePageToastsAndCloses() throws Exception {
        tap("cancel");
        AppHost.idleUntil("the activity to close", mActivity::isFinishing);

        assertEquals("Failed to connect to Twitter (2)", ShadowToast.getTextOfLatestToast());
        assertFalse(TwitterConnectHelper.hasUserAssociatedTwitterAccount());
        assertFalse(AccountHelper.isConnectedWithFullAccount());
    }
}
