/*
 * Tests the likes hierarchy screen against the replacement server. Likeable rows have a toggle,
 * and tapping them turns it on or off; rows that only have a label open another level, or the
 * checklist for a leaf group. Every intent in this chain carries the root nav screen and menu
 * index 4 as the place to go when done. Done saves group likes, finishes, and starts that target.
 * Other cases cover the error view's retry and the no-connection dialog's retry.
 */
package com.galvezo.legacy.library.activities;

import static com.galvezo.LikesRows.awaitRows;
import static com.galvezo.LikesRows.describe;
import static com.galvezo.LikesRows.nextStarted;
import static com.galvezo.LikesRows.signIn;
import static com.galvezo.LikesRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LikesHierarchyFragmentActivityTest {

    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the activity through Robolectric's setup with the given intent, so tests can follow an
     * intent recorded from an earlier screen.
     */
    private static LikesHierarchyFragmentActivity open(Intent intent) {
        return Robolectric.buildActivity(LikesHierarchyFragmentActivity.class, intent).setup().get();
    }

    /**
     * Checks the two extras each screen in the chain passes on, so the last screen can still
     * return to the root nav screen at index 4.
     */
    private static void assertWhenDone(Intent intent) {
        assertEquals(ApplicationRootNavActivity.class, intent.getSerializableExtra(LikesFragmentActivityBase.INTENT_EXTRA_ACTIVITY_WHEN_DONE));
        assertEquals(4, intent.getIntExtra(LikesFragmentActivityBase.INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, -1));
    }

    @Test
    public void levelsOpenTheNextLevelOrTheChecklistLikeableRowsToggleAndDoneGoesToTheTarget() {
        signIn("u-fan");
        LikesHierarchyFragmentActivity top = open(LikesHierarchyFragmentActivity.getIntent(mApp, ApplicationRootNavActivity.class, 4));
        ListView list = top.findViewById(R.id.addlikes_list);
        awaitRows(list, 2);
        // The top level has no parent group, so its subtitle is hidden.
        assertFalse(top.findViewById(R.id.addlikes_sub_title).isShown());
        // Football has a toggle, so it can be liked; Cricket shows only its label, so tapping it
        // opens a deeper level.
        assertEquals("Football off, Cricket", describe(list));

        tap(list, "Cricket");
        Intent level = nextStarted();
        assertEquals(LikesHierarchyFragmentActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("g-cricket", level.getStringExtra("GroupId"));
        assertWhenDone(level);
        // The recorded intent is built into a real activity to follow the chain one level down.
        LikesHierarchyFragmentActivity cricket = open(level);
        ListView cricketList = cricket.findViewById(R.id.addlikes_list);
        awaitRows(cricketList, 1);
        assertEquals("Cricket", ((TextView) cricket.findViewById(R.id.sub_title_text)).getText().toString());
        // Test Series is a leaf, so tapping it opens the checklist with that group's id and name.
        tap(cricketList, "Test Series");
        Intent checklist = nextStarted();
        assertEquals(LikesCheckListFragmentActivity.class.getName(), checklist.getComponent().getClassName());
        assertEquals("g-test", checklist.getStringExtra(LikesCheckListFragmentActivity.EXTRA_GROUP_ID));
        assertEquals("Test Series", checklist.getStringExtra(LikesCheckListFragmentActivity.EXTRA_GROUP_NAME));
        assertWhenDone(checklist);

        tap(list, "Football");
        assertEquals("Football on, Cricket", describe(list));
        shadowOf(top).clickMenuItem(R.id.legacy_likes_toggle_done);
        AppHost.idleUntil("the screen to close", top::isFinishing);
        // Group likes are sent as add-eventgroups[] and stored in the server's groupLikes, apart
        // from the user's attraction likes.
        assertTrue(mServer.requests().stream().anyMatch(r -> r.contains("&add-eventgroups[]=g-football&")));
        assertEquals(Set.of("g-football"), mServer.state.user("u-fan").groupLikes);
        Intent done = nextStarted();
        assertEquals(ApplicationRootNavActivity.class.getName(), done.getComponent().getClassName());
        // Done here sets only CLEAR_TOP, where the checklist's done also sets SINGLE_TOP.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, done.getFlags());
        assertEquals(4, done.getIntExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX", -1));
    }

    @Test
    public void errorViewRetries() {
        AccountHelper.saveNewAuthParams("u-fan", "tok-stale");
        // A bare intent without the done extras opens the top level.
        LikesHierarchyFragmentActivity activity = open(new Intent(mApp, LikesHierarchyFragmentActivity.class));
        View error = activity.findViewById(R.id.addlikes_error_getting_data);
        AppHost.idleUntil("the error view", error::isShown);
        assertEquals("Error getting data", ShadowToast.getTextOfLatestToast());

        signIn("u-fan");
        error.performClick();
        awaitRows(activity.findViewById(R.id.addlikes_list), 2);
        assertFalse(error.isShown());
    }

    @Test
    public void offlineShowsTheNoConnectionDialogWhoseRetryLoads() {
        signIn("u-fan");
        // Seeding the server's state directly makes Football show as on once the rows load.
        mServer.state.user("u-fan").groupLikes.add("g-football");
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LikesHierarchyFragmentActivity activity = open(new Intent(mApp, LikesHierarchyFragmentActivity.class));
        // The dialog is already showing when setup returns, before any request has been made, so
        // the request log is still empty.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(mServer.requests().isEmpty());

        // Its neutral button retries the load, which now runs normally.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ListView list = activity.findViewById(R.id.addlikes_list);
        awaitRows(list, 2);
        assertEquals("Football on, Cricket", describe(list));
    }
}
