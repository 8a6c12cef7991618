/*
 * Robolectric tests for the recommended feed, built from the signed-in user's likes, against a
 * fresh stub server. u-fan's feed loads four rows with the user's auth in the request. u-sam sends
 * no request and sees start buttons that open either the likes hierarchy or the check list. A last
 * test covers the reload after likes change, which waits for an online resume.
 */
package com.galvezo.legacy.library.fragments;

import static com.galvezo.legacy.library.fragments.FeedScreen.requests;
import static com.galvezo.legacy.library.fragments.FeedScreen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.EventRows;
import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FeedRecommendedListFragmentTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    @Test
    public void showsTheFeedOfTheUsersLikes() {
        FeedScreen.signIn("u-fan", true);
        ApplicationRootNavActivity activity = FeedScreen.open(null);
        ListView list = activity.findViewById(R.id.main_recommended_list);
        FeedScreen.waitForRows(list, 4);

        // The request carries the signed-in user's id and token.
        assertTrue(requests(mServer, "/news/recommended").get(0).contains("&auth-user=u-fan&auth-token=tok-fan&news-config=galvezo"));
        String[] titles = {"Lions & Tigers set for derby", "Lions FC", "Goal!", "Tigers sign new keeper"};
        for (int i = 0; i < titles.length; i++) {
            assertTrue(text(FeedScreen.row(list, i)).contains(titles[i]));
        }
        // The start buttons stay hidden once the feed has rows.
        assertEquals(View.GONE, activity.findViewById(R.id.main_recommended_list_startbuttons).getVisibility());
    }

    @Test
    public void withoutLikesThePickTeamsButtonOpensTheLikesScreens() {
        FeedScreen.signIn("u-sam", false);
        ApplicationRootNavActivity activity = FeedScreen.open(null);
        // Idle time lets any request that the screen would make reach the server.
        AppHost.idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_recommended_list_startbuttons).getVisibility());
        // An earlier test's late request may still reach the server: none may be this user's.
        assertTrue(requests(mServer, "/news/recommended").stream().noneMatch(r -> r.contains("auth-user=u-sam&")));

        View pickTeams = activity.findViewById(R.id.fragment_main_recommended_list_btn_pickteams);
        pickTeams.performClick();
        assertEquals(LikesHierarchyFragmentActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // With no sports type hierarchy, the same button opens the check list for the configured
        // group. The finally block restores the AppController setting for later tests.
        AppController.getInstance().setHasSportsTypeHierarchy(false);
        try {
            pickTeams.performClick();
        } finally {
            AppController.getInstance().setHasSportsTypeHierarchy(true);
        }
        Intent checkList = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LikesCheckListFragmentActivity.class.getName(), checkList.getComponent().getClassName());
        assertEquals("4d483d20ee59a7c1f5661c6a", checkList.getStringExtra(LikesCheckListFragmentActivity.EXTRA_GROUP_ID));
    }

    @Test
    public void changedLikesReloadAtTheFirstOnlineResumeAfterAnOfflineOne() {
        FeedScreen.signIn("u-fan", true);
        ActivityController<ApplicationRootNavActivity> root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        FeedScreen.waitForRows(root.get().findViewById(R.id.main_recommended_list), 4);
        // The static flag marks the likes as changed since the last feed load.
        LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = true;

        // The network is set to none and the previous network is kept to restore it, so the first
        // resume happens offline.
        NetworkInfo online = EventRows.network(null);
        root.pause().resume();
        EventRows.network(online);
        // The offline resume must not reload, but the next online resume does. Two offset-0
        // requests are expected: the first load and this reload.
        root.pause().resume();
        AppHost.idleUntil("the reload", () -> requests(mServer, "/news/recommended").stream()
                .filter(r -> r.contains("&offset=0&")).count() == 2);
    }
}
