/*
 * Exercises HuddleChatPrivateActivity, the chat for a private huddle, under Robolectric against a
 * fresh ReplacementServer with u-fan signed in. The helper open builds the screen from its
 * getIntent, keeps the controller for tearDown, and waits until hasInitialHuddleData reports the
 * history loaded. The helper send types the text, clicks send and idles 600 ms, while
 * lastStoredText reads the newest message the server holds. Tests cover history rows, read
 * marking, posting, live delivery, a failed post, text encoding, delivery after a stop, and Up
 * after opening from a notification.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.stubserver.HuddleApi;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuddleChatPrivateActivityTest {

    private ReplacementServer mServer;
    private ActivityController<HuddleChatPrivateActivity> mController;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
    }

    @After
    public void tearDown() {
        // Every test calls open, so mController is always set by the time tearDown runs.
        mController.pause().stop().destroy();
    }

    private HuddleChatPrivateActivity open(String huddleId, boolean fromNotification) {
        mController = Robolectric.buildActivity(HuddleChatPrivateActivity.class,
                HuddleChatPrivateActivity.getIntent(RuntimeEnvironment.getApplication(), huddleId, fromNotification)).setup();
        HuddleChatPrivateActivity chat = mController.get();
        AppHost.idleUntil("the history", () -> chat.hasInitialHuddleData());
        return chat;
    }

    private static List<String> rows(HuddleChatPrivateActivity chat) {
        return HuddleHost.rows((ListView) chat.findViewById(R.id.huddles_chat_list));
    }

    private static void send(HuddleChatPrivateActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.huddles_chat_edit_text)).setText(text);
        chat.findViewById(R.id.huddles_chat_send).performClick();
        // A fixed idle after the click; tests that need the outcome still wait for it with
        // idleUntil.
        AppHost.idle(600);
    }

    private String lastStoredText(String huddleId) {
        JsonArray messages = HuddleApi.huddle(mServer, huddleId).getAsJsonArray("messages");
        // Reads the last element of the stored array, the newest message; an empty array would
        // make get(-1) throw.
        return messages.get(messages.size() - 1).getAsJsonObject().get("text").getAsString();
    }

    @Test
    public void showsHistoryMarksReadPostsAndReceivesLiveMessages() {
        // h-1 is marked unread locally before opening, so the test can show that opening clears it
        // both in the tracker and on the server.
        LiveUnreadHuddleTracker.getInstance().addNewUnreadId("h-1");
        HuddleChatPrivateActivity chat = open("h-1", false);
        List<String> rows = rows(chat);
        assertEquals(3, rows.size());
        // The first row is the greeting stored when the huddle was made, naming the other members
        // and the topic.
        assertTrue(rows.get(0), rows.get(0).startsWith("Sam | ") && rows.get(0).endsWith("You're in a Huddle with Kim, Fran about \"Lions v Tigers\""));
        assertTrue(rows.get(2), rows.get(2).startsWith("Sam | ") && rows.get(2).endsWith("What a strike from Smith!"));
        // The read call completes later, so the test waits until the server drops h-1 from u-fan's
        // unread set.
        AppHost.idleUntil("the read call", () -> !mServer.state.user("u-fan").unreadHuddles.contains("h-1"));
        assertFalse(LiveUnreadHuddleTracker.getInstance().isUnread("h-1"));

        send(chat, "Lions all day");
        AppHost.idleUntil("the posted message", () -> rows(chat).size() == 4);
        assertTrue(rows(chat).get(3).endsWith("Lions all day"));
        assertEquals("Lions all day", lastStoredText("h-1"));
        // A successful post empties the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.huddles_chat_edit_text)).getText().toString());
        // Posting marks the huddle unread for another member, u-sam.
        assertTrue(mServer.state.user("u-sam").unreadHuddles.contains("h-1"));

        // The private chat waits on the user_u-fan subscription, not a huddle one, before Kim's
        // post is pushed.
        HuddleHost.awaitSubscriber(mServer, "user_u-fan");
        HuddleApi.post(mServer, "u-kim", "h-1", "Kim here, live");
        AppHost.idleUntil("the live message", () -> rows(chat).size() == 5);
        assertTrue(rows(chat).get(4), rows(chat).get(4).startsWith("Kim | ") && rows(chat).get(4).endsWith("Kim here, live"));
    }

    @Test
    public void failedPostShowsToastAndKeepsTheText() {
        HuddleChatPrivateActivity chat = open("h-1", false);
        // Changed after the history has loaded, so only the post that follows fails to reach the
        // server.
        AppController.getInstance().setHuddleApiPort(1);
        send(chat, "Anyone there?");
        AppHost.idleUntil("the failure toast", () -> "Problem sending message".equals(ShadowToast.getTextOfLatestToast()));
        // On failure no row is added, the typed text stays for another try, and send is enabled
        // again.
        assertEquals(3, rows(chat).size());
        assertEquals("Anyone there?", ((EditText) chat.findViewById(R.id.huddles_chat_edit_text)).getText().toString());
        assertTrue(chat.findViewById(R.id.huddles_chat_send).isEnabled());
    }

    @Test
    public void textWithQueryCharactersArrivesWhole() {
        HuddleChatPrivateActivity chat = open("h-1", false);
        // &, =, %, + and # would each change or cut a query value if sent unencoded, so the stored
        // text must match exactly.
        send(chat, "Tom & Jerry = 100% +1 #derby");
        AppHost.idleUntil("the posted message", () -> rows(chat).size() == 4);
        assertEquals("Tom & Jerry = 100% +1 #derby", lastStoredText("h-1"));
        assertTrue(rows(chat).get(3).endsWith("Tom & Jerry = 100% +1 #derby"));
        String request = mServer.requests().stream().filter(p -> p.startsWith("/insMessage")).findFirst().get();
        // Besides arriving whole, the text must leave the start of the query intact, with app-id
        // as the first parameter.
        assertTrue(request, request.startsWith("/insMessage?app-id=galvezo-android&"));
    }

    @Test
    public void messagesArrivingWhileStoppedShowWhenBack() {
        HuddleChatPrivateActivity chat = open("h-1", false);
        HuddleHost.awaitSubscriber(mServer, "user_u-fan");
        // Paused and stopped after subscribing, so the post below happens while the chat is not in
        // the foreground.
        mController.pause().stop();
        HuddleApi.post(mServer, "u-sam", "h-1", "Sent while you were away");
        AppHost.idle(500);
        // Once the screen is back, the missed message must appear as the fourth row.
        mController.restart().resume();
        AppHost.idleUntil("the message sent while stopped", () -> rows(chat).size() == 4);
        assertTrue(rows(chat).get(3).endsWith("Sent while you were away"));
    }

    @Test
    public void upFromANotificationGoesToTheRootScreen() {
        HuddleChatPrivateActivity chat = open("h-1", true);
        // android.R.id.home is the Up action; when the chat was opened from a notification, Up
        // starts ApplicationRootNavActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes the chat.
        chat.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(ApplicationRootNavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(chat.isFinishing());
    }
}
