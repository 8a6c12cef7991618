/*
 * Robolectric tests for the "all" news feed fragment inside the root screen, run against a fresh
 * stub server. The tests change the server's news list or point the API URL at an unreachable
 * address, open the feed and wait for rows. They then check the list, the flyer header, the
 * footer, the empty and error views, and the offsets of the requests to /news/all. In the stub
 * data, news entry 0 is the flyer shown in the list header, and the other entries become rows. A
 * first page of 20 entries therefore gives 19 rows.
 */
package com.galvezo.legacy.library.fragments;

import static com.galvezo.legacy.library.fragments.FeedScreen.requests;
import static com.galvezo.legacy.library.fragments.FeedScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.stubserver.ReplacementServer;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FeedAllListFragmentTest {

    /**
     * Port 1 on the loopback address refuses connections, so requests fail while keeping the API
     * path.
     */
    private static final String UNREACHABLE = "http://127.0.0.1:1/app-api/api/1.5";

    private ReplacementServer mServer;
    private ApplicationRootNavActivity mActivity;
    private ListView mList;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    private void openFeed() {
        mActivity = FeedScreen.open(null);
        mList = mActivity.findViewById(R.id.generic_ptr_list);
    }

    /**
     * The feed lives as a child fragment of the main fragment in the root holder. get() throws if
     * no FeedAllListFragment is present.
     */
    private FeedAllListFragment allFragment() {
        Fragment main = mActivity.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder);
        return (FeedAllListFragment) main.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FeedAllListFragment).findFirst().get();
    }

    private View view(int id) {
        return allFragment().requireView().findViewById(id);
    }

    /** The list's header or footer view at an adapter position. */
    private View fixedView(int position) {
        return mList.getAdapter().getView(position, null, mList);
    }

    /**
     * Offsets of every /news/all request in the order sent, taken from the digits after
     * "&offset=".
     */
    private List<String> offsets() {
        return requests(mServer, "/news/all").stream().map(r -> r.replaceAll(".*&offset=(\\d+).*", "$1"))
                .collect(Collectors.toList());
    }

    @Test
    public void firstLoadShowsTheRowsTheFlyerAndTheBanner() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);

        // The first request starts at offset 0 and asks for 20 entries.
        assertTrue(requests(mServer, "/news/all").get(0).contains(
                "&news-config=galvezo&offset=0&limit=20&filter-content=true&eventgroupid=4d483d20ee59a7c1f5661c6a"));
        assertTrue(text(FeedScreen.row(mList, 0)).contains("Lions & Tigers set for derby"));
        // Position 0 of the list adapter is the header, whose first child is the flyer WebView.
        WebView flyer = (WebView) ((ViewGroup) fixedView(0)).getChildAt(0);
        assertEquals(View.VISIBLE, flyer.getVisibility());
        assertTrue(shadowOf(flyer).getLastLoadDataWithBaseURL().data.contains("Lions v Tigers tonight"));
        assertTrue(((FrameLayout) view(R.id.generic_ptr_list_ad_holder)).getChildAt(0) instanceof PublisherAdView);
        assertEquals(View.GONE, view(R.id.generic_ptr_list_loading).getVisibility());
        assertEquals(View.VISIBLE, mList.getVisibility());
    }

    @Test
    public void pullToRefreshLoadsTheFeedAgainFromTheStart() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        // Removing entry 1, the derby item, from the server means row 0 shows "Lions FC" once the
        // refresh has reloaded.
        mServer.state.news.remove(1);

        allFragment().onRefresh();
        AppHost.idleUntil("the refreshed feed", () -> text(FeedScreen.row(mList, 0)).contains("Lions FC"));
        assertFalse(((SwipeRefreshLayout) view(R.id.ptr_layout)).isRefreshing());
        // The refresh must start again at offset 0 instead of continuing from the current page.
        assertEquals(List.of("0", "0"), offsets());
    }

    @Test
    public void pagingAddsTheNextPageAndStopsAtTheEndOfTheFeed() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        FeedScreen.scrollToEnd(mList);
        FeedScreen.waitForRows(mList, 29);
        // Row 19 is the first row of page two.
        assertTrue(text(FeedScreen.row(mList, 19)).contains("Ground upgrade approved"));

        FeedScreen.scrollToEnd(mList);
        AppHost.idleUntil("the third page", () -> offsets().size() >= 3);
        // Extra idle time gives any further request a chance to go out; none may, because the
        // empty third page ends paging.
        for (int i = 0; i < 20; i++) {
            AppHost.idle(50);
        }
        // The offset grows by the page size of 20, not by the number of rows received. Page two at
        // offset 20 gave only 10 rows, yet the next request is at 40.
        assertEquals(List.of("0", "20", "40"), offsets());
        assertEquals(29, FeedScreen.adapter(mList).getCount());
    }

    @Test
    public void aFirstPageOfOneRowStillAsksForTheNextPage() {
        // Nulling entries 2 to 19 leaves the flyer and one item in the first page, so one row.
        // Scrolling must still fetch offset 20, which adds 10 rows for 11.
        Collections.fill(mServer.state.news.subList(2, 20), null);
        openFeed();
        FeedScreen.waitForRows(mList, 1);
        FeedScreen.scrollToEnd(mList);
        FeedScreen.waitForRows(mList, 11);
        assertEquals(List.of("0", "20"), offsets());
    }

    @Test
    public void aFailedPageShowsTheFooterErrorWhoseTapLoadsThePage() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        String api = AppController.getInstance().getApiUrl();
        // The URL is broken only after the first page, so only the next-page request fails.
        AppController.getInstance().setApiUrl(UNREACHABLE);
        FeedScreen.scrollToEnd(mList);
        // The footer is the adapter's last position.
        View footer = fixedView(mList.getAdapter().getCount() - 1);
        AppHost.idleUntil("the footer error", () -> footer.findViewById(R.id.loading_list_footer_error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, footer.findViewById(R.id.loading_list_footer_loading).getVisibility());

        AppController.getInstance().setApiUrl(api);
        footer.performClick();
        // The tap switches the footer to its loading state at once, before the request finishes.
        assertEquals(View.VISIBLE, footer.findViewById(R.id.loading_list_footer_loading).getVisibility());
        FeedScreen.waitForRows(mList, 29);
    }

    @Test
    public void aFeedOfOnlyTheFlyerShowsTheEmptyView() {
        // Only the flyer is left: the header still shows it, but with no rows the empty view
        // appears.
        mServer.state.news.subList(1, mServer.state.news.size()).clear();
        openFeed();
        AppHost.idleUntil("the empty view", () -> view(R.id.legacy_feed_list_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, ((ViewGroup) fixedView(0)).getChildAt(0).getVisibility());
        assertEquals(0, FeedScreen.adapter(mList).getCount());
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorViewWhoseTapLoadsAgain() {
        String api = AppController.getInstance().getApiUrl();
        // Broken before the feed opens, so the very first load fails.
        AppController.getInstance().setApiUrl(UNREACHABLE);
        openFeed();
        AppHost.idleUntil("the error view", () -> view(R.id.legacy_feed_list_error).getVisibility() == View.VISIBLE);
        // On a failed first load the list is made invisible, not gone, and a toast reports the
        // failure.
        assertEquals(View.INVISIBLE, mList.getVisibility());
        assertEquals(View.GONE, view(R.id.generic_ptr_list_loading).getVisibility());
        assertEquals("Failure downloading news", ShadowToast.getTextOfLatestToast());

        AppController.getInstance().setApiUrl(api);
        view(R.id.legacy_feed_list_error).performClick();
        FeedScreen.waitForRows(mList, 19);
        assertEquals(View.GONE, view(R.id.legacy_feed_list_error).getVisibility());
        assertEquals(View.VISIBLE, mList.getVisibility());
    }

    @Test
    public void aHiddenFeedDoesNotLoadOnResume() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        // A second feed fragment is added hidden. Its resume must not load, so the only request is
        // the first feed's offset 0.
        Fragment hidden = FeedAllListFragment.createFragment(false);
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(R.id.root_nav_activity_fragment_holder, hidden).hide(hidden).commitNow();
        AppHost.idle(500);

        assertTrue(hidden.isResumed());
        assertEquals(List.of("0"), offsets());
    }

    @Test
    public void aNullItemInAPageIsSkipped() {
        // With a null at entry 1, the first page holds the flyer, the null and 18 items. The null
        // is skipped, leaving 18 rows with the derby item still first.
        mServer.state.news.add(1, null);
        openFeed();
        FeedScreen.waitForRows(mList, 18);
        assertTrue(text(FeedScreen.row(mList, 0)).contains("Lions & Tigers set for derby"));
    }

    @Test
    public void anInGameRowWithoutItsEventSaysMissingGameData() {
        // Item n-16 is the in-game goal row at position 15. Without an event id, its tap shows a
        // toast and starts nothing.
        mServer.state.newsItem("n-16").getAsJsonObject("payload").remove("eventid");
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        int position = 15 + mList.getHeaderViewsCount();
        mList.performItemClick(mList.getAdapter().getView(position, null, mList), position, 0);

        assertEquals("Missing game data", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aHuddleRowWithoutItsEventOpensTheHuddle() {
        // Item n-17 is the hosted huddle row at position 16; without an event id it still opens
        // huddle hh-1.
        mServer.state.newsItem("n-17").getAsJsonObject("payload").remove("eventid");
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        int position = 16 + mList.getHeaderViewsCount();
        mList.performItemClick(mList.getAdapter().getView(position, null, mList), position, 0);

        assertEquals("hh-1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .getStringExtra("INTENT_KEY_HUDDLE_ID"));
    }

    @Test
    public void aRefreshWithoutTheFlyerDropsItAlsoOnceTheScreenIsRecreated() {
        // The controller is kept so the screen can be recreated later in the same test.
        ActivityController<ApplicationRootNavActivity> root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        mActivity = root.get();
        mList = mActivity.findViewById(R.id.generic_ptr_list);
        FeedScreen.waitForRows(mList, 19);
        // Without the flyer, all 20 entries of the first page are items, so the refresh gives 20
        // rows.
        mServer.state.news.remove(0);
        allFragment().onRefresh();
        FeedScreen.waitForRows(mList, 20);

        mActivity = root.recreate().get();
        mList = mActivity.findViewById(R.id.generic_ptr_list);
        FeedScreen.waitForRows(mList, 20);
        // After recreation the header flyer must stay hidden, matching the last refresh.
        assertEquals(View.GONE, ((ViewGroup) fixedView(0)).getChildAt(0).getVisibility());
    }

    @Test
    public void aRefreshWhosePageAllFailsToParseReplacesTheListWithTheNextPage() {
        openFeed();
        FeedScreen.waitForRows(mList, 19);
        // The refreshed first page parses to no items. The list is replaced by page two's 10 rows,
        // starting with "Ground upgrade approved".
        Collections.fill(mServer.state.news.subList(0, 20), null);
        allFragment().onRefresh();
        FeedScreen.waitForRows(mList, 10);
        assertTrue(text(FeedScreen.row(mList, 0)).contains("Ground upgrade approved"));
    }
}
