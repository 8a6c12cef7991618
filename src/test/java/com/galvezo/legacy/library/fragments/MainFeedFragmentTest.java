/*
 * Drives the root activity with the main feed through Robolectric against the stub server that
 * AppHost starts, checking which feed tab opens first and when the app config is fetched. Each tab
 * test signs a seed user in through FeedScreen, which stores the auth params and the has-likes
 * flag, then opens the activity and idles so the pager and its tabs settle before asserting. The
 * starting tab comes from that stored flag or from an intent extra, and the app config call is
 * read back from the server's request log.
 */
package com.galvezo.legacy.library.fragments;

import static com.galvezo.legacy.library.fragments.FeedScreen.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainFeedFragmentTest {

    /**
     * Stub server returned by setUp; its request log shows which API paths the screen called.
     */
    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    /**
     * Plain launch intent for the root activity, to which tests add their extras.
     */
    private static Intent root() {
        return new Intent(RuntimeEnvironment.getApplication(), ApplicationRootNavActivity.class);
    }

    /**
     * Opens the root activity, idles 100 ms so the feed fragment can build its pager, and returns
     * the pager; the pager's parent view holds the tab views.
     */
    private static ViewPager openPager(Intent intent) {
        ApplicationRootNavActivity activity = FeedScreen.open(intent);
        AppHost.idle(100);
        return activity.findViewById(R.id.main_list_viewpager);
    }

    @Test
    public void opensOnAllWithoutLikesOnRecommendedWithThemAndTheTabsSwitchPages() {
        // A user without likes opens on page 0, the all tab; a user with likes opens on page 1,
        // the recommended feed.
        FeedScreen.signIn("u-sam", false);
        ViewPager pager = openPager(null);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((android.view.View) pager.getParent()).findViewById(R.id.main_list_custom_tab_all).isSelected());

        FeedScreen.signIn("u-fan", true);
        pager = openPager(null);
        assertEquals(1, pager.getCurrentItem());
        android.view.View tabs = (android.view.View) pager.getParent();
        assertTrue(tabs.findViewById(R.id.main_list_custom_tab_feed).isSelected());
        // Clicking the all tab must move the pager to page 0 and clear the feed tab's selected
        // state.
        tabs.findViewById(R.id.main_list_custom_tab_all).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(tabs.findViewById(R.id.main_list_custom_tab_feed).isSelected());
    }

    @Test
    public void extraSelectTabOpensTheRecommendedTab() {
        FeedScreen.signIn("u-sam", false);
        // The extra wins over the stored flag: a user without likes still opens on page 1.
        ViewPager pager = openPager(root().putExtra(MainFeedFragment.EXTRA_SELECT_TAB, MainFeedFragment.TAB_RECOMENDED));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theAppConfigIsFetchedOnlyWhenStartedFromTheSplash() {
        // Without the splash extra the log must hold no config call; with it the test waits until
        // the call appears rather than checking at once.
        openPager(null);
        assertTrue(requests(mServer, "/static/app-config/android/galvezo-android/3.2.json").isEmpty());

        openPager(root().putExtra(MainFeedFragment.INTENT_EXTRA_STARTING_FROM_SPLASH, true));
        AppHost.idleUntil("the app config call", () -> mServer.requests().contains(
                ReplacementServer.API + "/static/app-config/android/galvezo-android/3.2.json"));
    }
}
