package com.galvezo.shared.fragments;

import static com.galvezo.EventRows.awaitList;
import static com.galvezo.EventRows.network;
import static com.galvezo.EventRows.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventGroupHierarchyFragmentTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        signIn(mServer, "u-fan");
    }

    /** Starts the root screen on the menu entry of that type, as its menu row or a flyer link does. */
    static ApplicationRootNavActivity showMenuEntry(FragmentFactory.FragmentType type) {
        // A finger, not a keyboard: lists select no row.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent().putExtra(ApplicationRootNavActivity.INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX,
                AppController.getInstance().getFragmentMenuIndex(type));
        return Robolectric.buildActivity(ApplicationRootNavActivity.class, intent).setup().get();
    }

    static Fragment content(ApplicationRootNavActivity root) {
        return root.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder);
    }

    /** Waits for the level on screen to show those group names, then taps the named one. */
    static void tap(ApplicationRootNavActivity root, String names, String name) {
        AppHost.idleUntil("groups " + names, () -> names.equals(String.join(", ", groups(root))));
        ListView list = content(root).getView().findViewById(R.id.fragment_event_hierarchy_list);
        list.getChildAt(groups(root).indexOf(name)).performClick();
        AppHost.idle(100);
    }

    static List<String> groups(ApplicationRootNavActivity root) {
        List<String> names = new ArrayList<>();
        View view = content(root).getView();
        ListView list = view == null ? null : view.findViewById(R.id.fragment_event_hierarchy_list);
        for (int i = 0; list != null && list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.label)).getText().toString());
        }
        return names;
    }

    /** Opens the menu entry offline, then taps its error view online while the server answers no groups. */
    static void retryAfterOfflineErrorShowsOnlyTheEmptyView(ReplacementServer server, FragmentFactory.FragmentType type,
            String path) throws Exception {
        NetworkInfo online = network(null);
        View view = content(showMenuEntry(type)).getView();
        View error = view.findViewById(R.id.fragment_event_hierarchy_list_error);
        View empty = view.findViewById(R.id.fragment_event_hierarchy_list_empty);
        assertTrue(error.isShown());
        network(online);
        HuddleHost.withRoute(server, path, r -> ReplacementServer.ok(new JsonArray()), () -> {
            error.performClick();
            AppHost.idleUntil("the empty view", empty::isShown);
        });
        assertFalse(error.isShown());
    }

    @Test
    public void retryAfterAnOfflineErrorThatFindsNoGroupsHidesTheError() throws Exception {
        retryAfterOfflineErrorShowsOnlyTheEmptyView(mServer, FragmentFactory.FragmentType.LIVE_SCORES, "/eventgroup/events");
    }

    @Test
    public void levelsLeadToTheEventsResultsAndVideosOfAGroup() {
        ApplicationRootNavActivity root = showMenuEntry(FragmentFactory.FragmentType.LIVE_SCORES);
        tap(root, "Football, Cricket", "Football");
        tap(root, "Premier League", "Premier League");
        assertEquals(UpcomingEventsByGroupIdFragment.class, content(root).getClass());
        awaitList(content(root));
        assertTrue(mServer.requests().stream().anyMatch(r -> r.contains("/events/by-eventgroup?") && r.contains("eventgroupid=g-premier&")));
        root.onBackPressed();
        tap(root, "Premier League", "Premier League");
        assertEquals(UpcomingEventsByGroupIdFragment.class, content(root).getClass());

        root = showMenuEntry(FragmentFactory.FragmentType.RESULTS);
        tap(root, "Football", "Football");
        tap(root, "Premier League", "Premier League");
        assertEquals(EventResultsByGroupIdFragment.class, content(root).getClass());
        awaitList(content(root));

        root = showMenuEntry(FragmentFactory.FragmentType.ASTRO_VIDEO);
        tap(root, "Football, Cricket", "Cricket");
        tap(root, "Test Series", "Test Series");
        assertEquals(FeedListByGroupIdFragment.class, content(root).getClass());
        assertTrue(mServer.requests().stream().anyMatch(r -> r.startsWith(ReplacementServer.API + "/eventgroup/events?")
                && r.contains("eventgroupid=4d483d20ee59a7c1f5661c6a")));
    }
}
