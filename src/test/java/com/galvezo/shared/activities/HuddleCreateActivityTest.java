/*
 * Exercises HuddleCreateActivity, where the signed-in u-fan picks friends to start a private
 * huddle about an event or an article, under Robolectric with a fresh ReplacementServer. The
 * helper open builds the screen and waits for the friend list. createWith ticks one friend,
 * chooses the create menu item and returns the intent of the chat the screen starts. newestHuddle
 * reads the last huddle id the server lists. Tests cover friend grouping, the empty-selection
 * toast, the stored huddle, a screen destroyed mid-create, and a title containing query
 * characters.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.stubserver.HuddleApi;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuddleCreateActivityTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
    }

    private static HuddleCreateActivity open(String id, String title, String type) {
        HuddleCreateActivity create = Robolectric.buildActivity(HuddleCreateActivity.class,
                HuddleCreateActivity.getIntent(RuntimeEnvironment.getApplication(), id, title, type)).setup().get();
        ListView list = create.findViewById(R.id.huddle_create_list);
        // Friends load after setup, so the wait ends on the first adapter row of any kind.
        AppHost.idleUntil("the friends", () -> list.getAdapter().getCount() > 0);
        return create;
    }

    /** Ticks the friend's first row, creates the huddle and returns the chat it opens. */
    private static Intent createWith(HuddleCreateActivity create, String friend) {
        ListView list = create.findViewById(R.id.huddle_create_list);
        // indexOf returns the first match, and names repeat under All, so the earlier group's row
        // is chosen; for Sam Striker in the event list this is row 3 under Checked in, not row 9.
        // If no row starts with the name, findFirst().get() throws.
        int row = HuddleHost.rows(list).indexOf(HuddleHost.rows(list).stream().filter(r -> r.startsWith(friend)).findFirst().get());
        list.getAdapter().getView(row, null, list).performClick();
        create.onOptionsItemSelected(new RoboMenuItem(R.id.huddle_create));
        // peek waits without consuming the intent; the get below then takes it.
        AppHost.idleUntil("the new chat", () -> shadowOf(create).peekNextStartedActivity() != null);
        return shadowOf(create).getNextStartedActivity();
    }

    private JsonObject newestHuddle() {
        List<String> ids = HuddleApi.huddleIds(mServer);
        // The last id listed is taken as the huddle just created.
        return HuddleApi.huddle(mServer, ids.get(ids.size() - 1));
    }

    @Test
    public void friendsAreGroupedAndTheNewHuddleOpens() throws Exception {
        // Checking Sam in to ev-1 through the API puts Sam in the Checked in group.
        HuddleHost.get(ReplacementServer.API + "/event/checkin?eventid=ev-1&auth-user=u-sam&auth-token=tok-sam");
        HuddleCreateActivity create = open("ev-1", "Lions v Tigers", "event");
        // Section headers sit between friends: Recommended shows Lee with the team he likes,
        // Checked in shows Sam, Other galvezo shows Kim, and All lists Kim, Lee and Sam.
        assertEquals(Arrays.asList("Recommended", "Lee Winger | Likes Tigers", "Checked in", "Sam Striker",
                "Other galvezo", "Kim Keeper", "All", "Kim Keeper", "Lee Winger", "Sam Striker"),
                HuddleHost.rows((ListView) create.findViewById(R.id.huddle_create_list)));

        create.onOptionsItemSelected(new RoboMenuItem(R.id.huddle_create));
        // With nothing ticked, create shows a toast and starts no activity.
        assertEquals("You must select at least one user to huddle with!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).peekNextStartedActivity());

        Intent chat = createWith(create, "Sam Striker");
        JsonObject huddle = newestHuddle();
        assertEquals(HuddleChatPrivateActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(huddle.get("_id").getAsString(), chat.getStringExtra("INTENT_KEY_HUDDLE_ID"));
        // users holds the creator first, then the chosen friend.
        assertEquals("[\"u-fan\",\"u-sam\"]", huddle.get("users").toString());
        assertEquals("event", huddle.get("type").getAsString());
        assertEquals("ev-1", huddle.get("eventid").getAsString());
        assertTrue(create.isFinishing());
    }

    @Test
    public void screenRecreatedWhileCreatingLeavesTheAnswerAlone() {
        ActivityController<HuddleCreateActivity> controller = Robolectric.buildActivity(HuddleCreateActivity.class,
                HuddleCreateActivity.getIntent(RuntimeEnvironment.getApplication(), "n-1", "Derby preview", "article")).setup();
        HuddleCreateActivity create = controller.get();
        ListView list = create.findViewById(R.id.huddle_create_list);
        AppHost.idleUntil("the friends", () -> list.getAdapter().getCount() > 0);
        // Counted before creating, so the wait below ends only when the new huddle exists.
        int huddles = HuddleApi.huddleIds(mServer).size();
        list.getAdapter().getView(HuddleHost.rows(list).indexOf("Lee Winger"), null, list).performClick();
        create.onOptionsItemSelected(new RoboMenuItem(R.id.huddle_create));
        // The screen is destroyed right after choosing create, before the server answers.
        controller.pause().stop().destroy();
        AppHost.idleUntil("the new huddle", () -> HuddleApi.huddleIds(mServer).size() > huddles);
        AppHost.idle(500);
        // After a further idle, the destroyed screen must still have started no chat.
        assertNull(shadowOf(create).peekNextStartedActivity());
    }

    @Test
    public void titleWithQueryCharactersArrivesWhole() {
        HuddleCreateActivity create = open("n-1", "Lions & Tigers set for derby", "article");
        // For an article there is no Recommended or Checked in group, only Other galvezo and All.
        assertEquals(Arrays.asList("Other galvezo", "Kim Keeper", "Lee Winger", "Sam Striker",
                "All", "Kim Keeper", "Lee Winger", "Sam Striker"),
                HuddleHost.rows((ListView) create.findViewById(R.id.huddle_create_list)));
        createWith(create, "Lee Winger");
        JsonObject huddle = newestHuddle();
        assertEquals("Lions & Tigers set for derby", huddle.get("title").getAsString());
        // The greeting names the friend by first name and quotes the title whole, & included.
        assertEquals("You're in a Huddle with Lee about \"Lions & Tigers set for derby\"",
                huddle.getAsJsonArray("messages").get(0).getAsJsonObject().get("text").getAsString());
        String request = mServer.requests().stream().filter(p -> p.startsWith("/insGroup")).findFirst().get();
        // The request must still begin with the app-id parameter, so the title's characters did
        // not break the query.
        assertTrue(request, request.startsWith("/insGroup?app-id=galvezo-android&"));
    }
}
