package com.galvezo.shared.fragments;

import static com.galvezo.legacy.library.fragments.FeedScreen.row;
import static com.galvezo.legacy.library.fragments.FeedScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedScreen;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedListByGroupIdFragmentTest {

    @Test
    public void aLeafOfTheVideoHierarchyShowsThatGroupsVideoFeed() {
        ReplacementServer server = AppHost.start();
        ApplicationRootNavActivity activity = EventGroupHierarchyFragmentTest.showMenuEntry(FragmentFactory.FragmentType.ASTRO_VIDEO);
        for (String group : new String[] {"Football", "Premier League"}) {
            ListView groups = activity.findViewById(R.id.fragment_event_hierarchy_list);
            AppHost.idleUntil("the video groups", () -> groups.getAdapter().getCount() > 0);
            assertTrue(text(groups.getAdapter().getView(0, null, groups)).contains(group));
            groups.getAdapter().getView(0, null, groups).performClick();
            AppHost.idle(500);
        }
        assertEquals(1, FeedScreen.requests(server, "/static/custom/partner-iphone/video-eventgroups.json").size());

        Fragment feed = activity.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder);
        assertEquals(FeedListByGroupIdFragment.class, feed.getClass());
        ListView list = feed.requireView().findViewById(R.id.generic_ptr_list);
        FeedScreen.waitForRows(list, 4);
        String[] titles = {"Match preview", "Top ten saves", "Training ground tour", "Goal of the month"};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(text(row(list, i)).contains(titles[i]));
        }
        String request = FeedScreen.requests(server, "/news/all").get(0);
        assertTrue(request.contains("&news-config=galvezo-video&offset=0&limit=20&filter-content=true&eventgroupid=g-premier"));
    }
}
