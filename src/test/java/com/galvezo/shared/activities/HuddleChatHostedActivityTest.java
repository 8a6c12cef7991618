/*
 * Exercises the hosted huddle screens under Robolectric: HostedHuddleFilteredListActivity lists an
 * event's hosted huddles, HuddleChatHostedActivity shows and posts chat messages, and
 * HostedHuddleReplyActivity posts a reply. Each test starts a fresh ReplacementServer and signs in
 * as u-fan. The helper open builds the chat through its getIntent, keeps the controller in
 * mController for tearDown, and waits for the first rows to appear. HuddleApi reads and changes
 * the huddle data the server holds, so tests can post, remove or inspect messages as another user
 * would. Live pushes are made only after HuddleHost.awaitSubscriber confirms the chat's
 * subscription exists.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.stubserver.HuddleApi;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatHostedActivityTest {

    private ReplacementServer mServer;
    /**
     * Stays null in tests that never call open, which is why tearDown checks for null;
     * eventWithoutTwoTeamsKeepsThePlainSubtitle destroys each chat itself and clears the field.
     */
    private ActivityController<HuddleChatHostedActivity> mController;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
    }

    private HuddleChatHostedActivity open(String huddleId, String eventId, String title) {
        mController = Robolectric.buildActivity(HuddleChatHostedActivity.class, HuddleChatHostedActivity.getIntent(
                RuntimeEnvironment.getApplication(), huddleId, false, eventId, title)).setup();
        HuddleChatHostedActivity chat = mController.get();
        // Waits until at least one row is shown, so callers can read the history at once.
        AppHost.idleUntil("the messages", () -> rows(chat).size() > 0);
        return chat;
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.huddles_chat_list);
    }

    private static List<String> rows(Activity activity) {
        return HuddleHost.rows(list(activity));
    }

    /** Taps the row to show its buttons and returns the row as then shown. */
    private static View expand(HuddleChatHostedActivity chat, int position) {
        // Passing null as convertView builds a new row each time, so the row returned after the
        // click shows the buttons only if the adapter keeps the expanded state, not the clicked
        // view.
        list(chat).getAdapter().getView(position, null, list(chat)).performClick();
        return list(chat).getAdapter().getView(position, null, list(chat));
    }

    @Test
    public void listOfTheEventsHuddlesAndASingleOneOpensDirectly() {
        HostedHuddleFilteredListActivity list = HuddleHost.startShown(HostedHuddleFilteredListActivity.class,
                HostedHuddleFilteredListActivity.getIntent(RuntimeEnvironment.getApplication(), "ev-1", "Lions v Tigers", "event"));
        ListView rows = list.findViewById(R.id.huddles_hosted_summary_list);
        // Each row reads as huddle title, then event title, separated by " | ".
        AppHost.idleUntil("the hosted huddles", () -> rows.getAdapter().getCount() == 2);
        assertTrue(HuddleHost.rows(rows).get(0).startsWith("Lions matchday live | Lions v Tigers | "));
        assertTrue(HuddleHost.rows(rows).get(1).startsWith("Ask the pundit | Lions v Tigers | "));
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        // On an event's list the new-huddle menu item is hidden.
        assertFalse(menu.findItem(R.id.huddle_new).isVisible());
        // Position 1 is the second row, so the chat started must carry hh-2 together with the
        // event id.
        rows.performItemClick(null, 1, 1);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(HuddleChatHostedActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("hh-2", chat.getStringExtra("INTENT_KEY_HUDDLE_ID"));
        assertEquals("ev-1", chat.getStringExtra("INTENT_KEY_EVENT_ID"));

        HostedHuddleFilteredListActivity single = HuddleHost.startShown(HostedHuddleFilteredListActivity.class,
                HostedHuddleFilteredListActivity.getIntent(RuntimeEnvironment.getApplication(), "ev-3", "Hawks v Eagles", "event"));
        // When ev-3 has a single hosted huddle, the list screen starts that chat itself and
        // finishes, so the test waits for a started activity instead of for rows.
        AppHost.idleUntil("the single huddle opening", () -> shadowOf(single).peekNextStartedActivity() != null);
        assertEquals("hh-3", shadowOf(single).getNextStartedActivity().getStringExtra("INTENT_KEY_HUDDLE_ID"));
        assertTrue(single.isFinishing());
    }

    @Test
    public void failedReloadAfterAnEmptyListShowsTheError() throws Exception {
        ActivityController<HostedHuddleFilteredListActivity> controller = Robolectric.buildActivity(HostedHuddleFilteredListActivity.class,
                HostedHuddleFilteredListActivity.getIntent(RuntimeEnvironment.getApplication(), "ev-2", "Bears v Lions", "event"))
                .create().visible().start().postCreate(null).resume();
        FrameLayoutWithState state = controller.get().findViewById(R.id.hosted_huddle_list_fragment);
        // The first load for ev-2 must settle in the EMPTY state before the failing route is
        // installed.
        AppHost.idleUntil("the empty list", () -> state.getViewState() == FrameLayoutWithState.ViewState.EMPTY);

        // The error route on the list's reload path applies only while the runnable runs.
        HuddleHost.withRoute(mServer, ReplacementServer.HOSTED + "/huddles/event/ev-2/0/100/", r -> ReplacementServer.error("Down"), () -> {
            // Stopping and restarting the screen triggers the reload that meets the failing route.
            controller.pause().stop().restart().start().resume();
            AppHost.idleUntil("the failed reload's toast", () -> "Error getting hosted huddle data".equals(ShadowToast.getTextOfLatestToast()));
        });
        // Checked after the route is removed: the earlier EMPTY state has given way to ERROR, so a
        // failure after an empty result still shows the error.
        assertEquals(FrameLayoutWithState.ViewState.ERROR, state.getViewState());
        // This controller is local to the test, so tearDown would not shut it down.
        controller.pause().stop().destroy();
    }

    @Test
    public void chatShowsHistoryPostsAndFollowsNewAndRemovedMessages() {
        HuddleChatHostedActivity chat = open("hh-1", "ev-1", "Lions matchday live");
        // The title passed in the intent is shown as the quote text.
        assertEquals("Lions matchday live", ((TextView) chat.findViewById(R.id.huddle_chat_quote_text)).getText().toString());
        List<String> rows = rows(chat);
        // hh-1 starts with three messages; the second replies to the first, so its row quotes the
        // first message in double quotes before its own text.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Sam | ") && rows.get(0).endsWith(" | Who scores first?"));
        assertTrue(rows.get(1).startsWith("Kim | ") && rows.get(1).endsWith(" | \"Who scores first?\" | Smith, surely"));

        ((EditText) chat.findViewById(R.id.huddles_chat_edit_text)).setText("Come on Lions");
        chat.findViewById(R.id.huddles_chat_send).performClick();
        // Send is disabled right after the click, before the post completes.
        assertFalse("no second press while the message waits to go", chat.findViewById(R.id.huddles_chat_send).isEnabled());
        AppHost.idleUntil("the posted message", () -> rows(chat).size() == 4);
        JsonArray stored = HuddleApi.huddle(mServer, "hh-1").getAsJsonArray("messages");
        // Index 3 is the fourth message, following the three already stored.
        JsonObject mine = stored.get(3).getAsJsonObject();
        assertEquals("Come on Lions", mine.get("text").getAsString());
        // originid carries the Model uuid; the count check below shows that the copy of this
        // message pushed back later is not added a second time.
        assertEquals(Model.getInstance().getUuid(), mine.get("originid").getAsString());
        // u-fan is shown under the name Fran.
        assertTrue(rows(chat).get(3).startsWith("Fran | "));

        // The post below is made only once the chat's huddle_hh-1 subscription exists, so it
        // arrives as a live push.
        HuddleHost.awaitSubscriber(mServer, "huddle_hh-1");
        HuddleApi.post(mServer, "u-kim", "hh-1", "Second half starting");
        AppHost.idleUntil("the live message", () -> rows(chat).size() == 5);
        assertTrue(rows(chat).get(4).endsWith("Second half starting"));
        assertEquals("the own message pushed back is not added again", 1,
                rows(chat).stream().filter(r -> r.endsWith("Come on Lions")).count());

        // Removing hm-3 on the server drops its row from the open chat, leaving four rows.
        HuddleApi.remove(mServer, "hm-3");
        AppHost.idleUntil("the removal", () -> rows(chat).size() == 4);
        assertFalse(rows(chat).toString().contains("Great atmosphere"));
    }

    @Test
    public void replyScreenPostsTheReplyAndReturnsIt() {
        HuddleChatHostedActivity chat = open("hh-1", "ev-1", "Lions matchday live");
        // The first row (hm-1) is expanded, and its reply button opens the reply screen for
        // result.
        expand(chat, 0).findViewById(R.id.chat_reply).performClick();
        Intent replyIntent = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(HostedHuddleReplyActivity.class.getName(), replyIntent.getComponent().getClassName());

        // The reply screen is built from the very intent the chat started, so it receives the same
        // extras.
        HostedHuddleReplyActivity reply = Robolectric.buildActivity(HostedHuddleReplyActivity.class, replyIntent).setup().get();
        assertTrue(HuddleHost.texts(reply.findViewById(R.id.reply_left_msg_view)).endsWith("Who scores first?"));
        // Only the original message is shown, on the left; the right-hand view stays hidden.
        assertEquals(View.GONE, reply.findViewById(R.id.reply_right_msg_view).getVisibility());
        ((EditText) reply.findViewById(R.id.huddles_chat_edit_text)).setText("Smith again");
        reply.findViewById(R.id.huddles_chat_send).performClick();
        assertFalse("no second press while the reply waits to go", reply.findViewById(R.id.huddles_chat_send).isEnabled());
        // The reply screen finishes once its post completes.
        AppHost.idleUntil("the reply to be posted", reply::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());
        JsonObject stored = HuddleApi.huddle(mServer, "hh-1").getAsJsonArray("messages").get(3).getAsJsonObject();
        assertEquals("Smith again", stored.get("text").getAsString());
        // replyto links the stored reply to hm-1, the message on the expanded row.
        assertEquals("hm-1", stored.get("replyto").getAsString());

        // Handing the result back adds the reply as the fourth row at once, with no idling before
        // the check.
        shadowOf(chat).receiveResult(replyIntent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        assertEquals(4, rows(chat).size());
        assertTrue(rows(chat).get(3), rows(chat).get(3).endsWith(" | \"Who scores first?\" | Smith again"));
    }

    @Test
    public void reportAsksFirstThenReportsAndTheMessageGoes() {
        HuddleChatHostedActivity chat = open("hh-1", "ev-1", "Lions matchday live");
        // Waited for before reporting, since the check below relies on the reported message
        // leaving the open chat.
        HuddleHost.awaitSubscriber(mServer, "huddle_hh-1");
        // Row 2 holds hm-3, as the reported record below confirms.
        expand(chat, 2).findViewById(R.id.chat_report).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Report", shadowOf(dialog).getTitle().toString());
        assertEquals("Is this message inappropriate or abusive?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog removes the reported message, leaving two rows.
        AppHost.idleUntil("the removal", () -> rows(chat).size() == 2);
        JsonObject reported = HuddleApi.huddle(mServer, "hh-1").getAsJsonArray("reported").get(0).getAsJsonObject();
        assertEquals("hm-3", reported.get("_id").getAsString());
        assertEquals("u-fan", reported.get("reportedBy").getAsString());
    }

    @Test
    public void eventWithoutTwoTeamsKeepsThePlainSubtitle() throws Exception {
        // Two match-detail shapes: an empty array, and a golf scores object; with only one
        // attraction, neither yields two teams, so the plain subtitle must show and the score
        // block stay hidden.
        for (String matchDetail : new String[] {"[]", "{\"scores\": {\"type\": \"golf\", \"home\": \"1\", \"away\": \"0\"}}"}) {
            JsonObject event = JsonParser.parseString("{\"id\": \"ev-golf\", \"title\": \"Riverside Open\", \"datetime\": 1,"
                    + " \"attractions\": [{\"id\": \"a-lions\", \"name\": \"Lions\"}], \"eventgroups\": [{\"id\": \"g\", \"name\": \"Golf\"}],"
                    + " \"images\": {}, \"match-detail\": " + matchDetail + ", \"checkins\": 0}").getAsJsonObject();
            // Counted before the chat opens, so the wait below ends only on a new details request,
            // not one from the previous pass.
            long loads = mServer.requests().stream().filter(p -> p.contains("/event/details")).count();
            HuddleHost.withRoute(mServer, "/event/details", r -> ReplacementServer.ok(event), () -> {
                HuddleChatHostedActivity chat = open("hh-1", "ev-golf", "Lions matchday live");
                AppHost.idleUntil("the event details", () -> mServer.requests().stream().filter(p -> p.contains("/event/details")).count() > loads);
                // An extra half second lets the details response reach the views before they are
                // checked.
                AppHost.idle(500);
                assertEquals(View.VISIBLE, chat.findViewById(R.id.sub_title_text).getVisibility());
                assertEquals(View.GONE, chat.findViewById(R.id.sub_title_score_root).getVisibility());
            });
            // Each pass shuts down its own chat and clears mController, so tearDown does not
            // destroy it a second time.
            mController.pause().stop().destroy();
            mController = null;
        }
    }
}
