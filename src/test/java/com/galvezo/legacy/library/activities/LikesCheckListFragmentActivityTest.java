/*
 * Tests the likes checklist screen against the replacement server. Each test signs in a seed user,
 * opens the screen for one group or, with null ids, for the user's own favourites, and waits for
 * the rows. It toggles rows by tapping, ends with done, back or up, and then checks the request
 * sent, the likes the server now stores and the activity started next. Other cases cover a load
 * error and its retry, a failed save that keeps the screen open, and a user with no likes being
 * sent to the hierarchy picker. setUp starts the app host afresh for every test.
 */
package com.galvezo.legacy.library.activities;

import static com.galvezo.LikesRows.awaitRows;
import static com.galvezo.LikesRows.describe;
import static com.galvezo.LikesRows.nextStarted;
import static com.galvezo.LikesRows.signIn;
import static com.galvezo.LikesRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LikesCheckListFragmentActivityTest {

    /**
     * Started in setUp for each test; tests read both its log of request strings and its per-user
     * like sets.
     */
    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the activity through Robolectric's setup, so it is created, started, resumed and
     * visible before the test looks at it; null group id and name open the user's own favourites,
     * shown as "My Favourites".
     */
    private ActivityController<LikesCheckListFragmentActivity> open(String groupId, String groupName) {
        return Robolectric.buildActivity(LikesCheckListFragmentActivity.class,
                LikesCheckListFragmentActivity.getIntent(mApp, groupId, groupName)).setup();
    }

    private static String text(LikesCheckListFragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A plain substring match over every logged request, so a fragment with its own delimiters
     * also fixes order and adjacency, as in "&add[]=a-bears&delete[]=a-lions&eventgroupid=".
     */
    private boolean asked(String query) {
        return mServer.requests().stream().anyMatch(r -> r.contains(query));
    }

    @Test
    public void groupAttractionsToggleAndDoneSavesThenGoesToTheRecommendedTab() {
        // LikesRows builds the token from the id, so "u-fan" signs in with "tok-fan".
        signIn("u-fan");
        LikesCheckListFragmentActivity activity = open("g-premier", "Premier League").get();
        ListView list = activity.findViewById(R.id.likes_list);
        awaitRows(list, 3);
        assertEquals("Premier League", text(activity, R.id.sub_title_text));
        // The initial checks come from the server: u-fan already likes Lions and Tigers, but not
        // Bears.
        assertEquals("Lions on, Tigers on, Bears off", describe(list));

        tap(list, "Bears");
        tap(list, "Lions");
        assertEquals("Lions off, Tigers on, Bears on", describe(list));
        shadowOf(activity).clickMenuItem(R.id.legacy_likes_toggle_done);
        // The save runs asynchronously, so the test waits for the activity to finish instead of
        // asserting right after the click.
        AppHost.idleUntil("the screen to close", activity::isFinishing);

        // Only the differences are sent: Bears is added and Lions is deleted, while Tigers,
        // unchanged, appears in neither list.
        assertTrue(asked("&add[]=a-bears&delete[]=a-lions&eventgroupid="));
        assertEquals(Set.of("a-tigers", "a-bears"), mServer.state.user("u-fan").likes);
        assertTrue(LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad);
        Intent next = nextStarted();
        assertEquals(ApplicationRootNavActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RECOMENDED", next.getStringExtra("ExtraSelectTab"));
        // Compares the whole flag set, so any extra flag on the intent would fail the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
    }

    @Test
    public void myFavouritesSelectAllNoneAndBackSavesAndTheRecommendedFeedReloads() {
        signIn("u-fan");
        SharedPreferencesUtil.savePreferences("HasLikes", true);
        ActivityController<ApplicationRootNavActivity> root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        // The list may not exist yet when setup returns, so it is null-checked before its adapter
        // is read; the wait ends once the adapter holds more than two entries.
        AppHost.idleUntil("the recommended feed", () -> root.get().findViewById(R.id.main_recommended_list) != null
                && ((ListView) root.get().findViewById(R.id.main_recommended_list)).getAdapter().getCount() > 2);
        ListView feed = root.get().findViewById(R.id.main_recommended_list);
        int before = feed.getAdapter().getCount();
        // Pausing and stopping the root, as when another screen covers it, lets the later restart
        // and resume show whether the feed reloads.
        root.pause().stop();

        LikesCheckListFragmentActivity activity = open(null, null).get();
        ListView list = activity.findViewById(R.id.likes_list);
        awaitRows(list, 2);
        assertEquals("My Favourites", text(activity, R.id.sub_title_text));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.legacy_likes_toggle_add_likes).isVisible());
        assertEquals("Lions on, Tigers on", describe(list));
        // The button reads "Select none" while every row is on; after tapping it all rows turn off
        // and it reads "Select all", and it stays "Select all" while any row is off.
        assertEquals("Select none", text(activity, R.id.fragment_likes_select_all_none_button));
        activity.findViewById(R.id.fragment_likes_select_all_none_button).performClick();
        AppHost.idle(50);
        assertEquals("Lions off, Tigers off", describe(list));
        assertEquals("Select all", text(activity, R.id.fragment_likes_select_all_none_button));
        activity.findViewById(R.id.fragment_likes_select_all_none_button).performClick();
        AppHost.idle(50);
        tap(list, "Lions");
        assertEquals("Lions off, Tigers on", describe(list));
        assertEquals("Select all", text(activity, R.id.fragment_likes_select_all_none_button));

        // Back saves the changes as well, just as done does.
        activity.onBackPressed();
        AppHost.idleUntil("the screen to close", activity::isFinishing);
        assertTrue(asked("/user/set-likes?"));
        // Compared with the server's Lions and Tigers, the end state only drops Lions, so
        // selecting all and then none in between adds nothing.
        assertFalse("select all then none left nothing to add", asked("add[]"));
        assertEquals(Set.of("a-tigers"), mServer.state.user("u-fan").likes);

        // The restart and resume must reload the feed because the likes changed: the tracker flag
        // is cleared and, with fewer likes, the feed shows fewer entries than before.
        root.restart().resume();
        AppHost.idleUntil("the recommended feed to reload",
                () -> !LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad && feed.getAdapter().getCount() < before);
        // Two first-page requests (offset=0) are expected, the first load and the reload after the
        // likes changed.
        assertEquals(2, mServer.requests().stream().filter(r -> r.startsWith("/app-api/api/1.5/news/recommended") && r.contains("&offset=0&")).count());
    }

    @Test
    public void errorViewRetriesAndUpSavesAndLeaves() {
        // A stale token makes the load fail, which shows the error view and a toast.
        AccountHelper.saveNewAuthParams("u-fan", "tok-stale");
        LikesCheckListFragmentActivity activity = open("g-test", "Test Series").get();
        View error = activity.findViewById(R.id.fragment_faves_list_error);
        AppHost.idleUntil("the error view", error::isShown);
        assertEquals("Failed to load likes", ShadowToast.getTextOfLatestToast());

        // A valid token is restored before the error view is tapped, so the retry succeeds.
        signIn("u-fan");
        error.performClick();
        ListView list = activity.findViewById(R.id.likes_list);
        awaitRows(list, 2);
        assertFalse(error.isShown());
        // The Test Series group holds Hawks and Eagles, and u-fan likes neither.
        assertEquals("Hawks off, Eagles off", describe(list));
        tap(list, "Hawks");
        // The up button also saves and finishes; likes from other groups stay, and Hawks joins
        // them.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AppHost.idleUntil("the screen to close", activity::isFinishing);
        assertEquals(Set.of("a-lions", "a-tigers", "a-hawks"), mServer.state.user("u-fan").likes);
    }

    @Test
    public void failedSaveShowsAnErrorAndTheScreenStays() {
        signIn("u-fan");
        LikesCheckListFragmentActivity activity = open("g-premier", "Premier League").get();
        ListView list = activity.findViewById(R.id.likes_list);
        awaitRows(list, 3);
        tap(list, "Bears");
        // The token goes stale only after the rows have loaded, so the load works and the save
        // fails.
        AccountHelper.saveNewAuthParams("u-fan", "tok-stale");
        shadowOf(activity).clickMenuItem(R.id.legacy_likes_toggle_done);
        // The wait also checks the message text; getMessage returns a CharSequence, and
        // String.valueOf turns it into a string to compare.
        AppHost.idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Failed to save your likes. Please try again.".equals(
                        String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // After a failed save the screen stays open and no next activity is started.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        // With the dialog closed and the token restored, tapping done again saves the pending
        // Bears change.
        dialog.dismiss();
        signIn("u-fan");
        shadowOf(activity).clickMenuItem(R.id.legacy_likes_toggle_done);
        AppHost.idleUntil("the screen to close", activity::isFinishing);
        assertEquals(Set.of("a-lions", "a-tigers", "a-bears"), mServer.state.user("u-fan").likes);
    }

    @Test
    public void noLikesShowsPickTeamsWhichOpensTheHierarchyBackToMyFaves() {
        // u-sam has no likes, so the pick-teams button shows while the Facebook and
        // select-all/none buttons stay hidden.
        signIn("u-sam");
        LikesCheckListFragmentActivity activity = open(null, null).get();
        View pickTeams = activity.findViewById(R.id.faves_list_btn_pickteams);
        AppHost.idleUntil("the pick-teams buttons", pickTeams::isShown);
        assertFalse(activity.findViewById(R.id.faves_list_btn_facebookget).isShown());
        assertFalse(activity.findViewById(R.id.fragment_likes_select_all_none_button).isShown());

        pickTeams.performClick();
        Intent next = nextStarted();
        assertEquals(LikesHierarchyFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The picker is told to return to the root nav screen with menu index 4 when it is done.
        assertEquals(ApplicationRootNavActivity.class, next.getSerializableExtra(LikesFragmentActivityBase.INTENT_EXTRA_ACTIVITY_WHEN_DONE));
        assertEquals(4, next.getIntExtra(LikesFragmentActivityBase.INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, -1));
    }
}
