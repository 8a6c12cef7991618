/*
 * Drives the huddle list screen for one item against the stub server, as a signed-in fan. The test
 * opens the list for an event and waits for its single row. It then has another user create a
 * huddle through the server and checks that the new huddle appears at the top without reopening
 * the screen. Next it uses the new-huddle menu entry and checks that the create screen gets the
 * item's id, title and type. Last, it opens the list for an article and taps its row to reach the
 * private chat.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HuddleFilteredListActivityTest {

    /**
     * The server is kept so the test can wait on its subscribers and send it requests.
     */
    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
    }

    /**
     * Builds the screen from the activity's own intent factory and blocks until at least one row
     * is shown, so callers never see the list before its first load.
     */
    private static ActivityController<HuddleFilteredListActivity> open(String id, String title, String type) {
        ActivityController<HuddleFilteredListActivity> controller = Robolectric.buildActivity(HuddleFilteredListActivity.class,
                HuddleFilteredListActivity.getIntent(RuntimeEnvironment.getApplication(), id, title, type)).setup();
        AppHost.idleUntil("the huddles", () -> rows(controller.get()).size() > 0);
        return controller;
    }

    private static List<String> rows(HuddleFilteredListActivity activity) {
        return HuddleHost.rows((ListView) activity.findViewById(R.id.huddles_list));
    }

    @Test
    public void listsTheHuddlesOfTheItemLiveAndStartsANewOne() throws Exception {
        ActivityController<HuddleFilteredListActivity> controller = open("ev-1", "Lions v Tigers", "event");
        HuddleFilteredListActivity list = controller.get();
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Lions v Tigers | Sam, Kim | Sam Striker: What a strike from Smith! | "));

        // Waits until the fan's channel has a subscriber, so the huddle inserted next is announced
        // to a screen that is already listening.
        HuddleHost.awaitSubscriber(mServer, "user_u-fan");
        // Another user creates a huddle on the event that includes the fan. The expected message
        // puts a name between the prefix and the suffix, and this request does not carry that
        // name.
        HuddleHost.get("/insGroup?type=event&userId=u-lee&eventId=ev-1&originId=device-u-lee&title=Derby%20day"
                + "&initMessagePrefix=Huddle%20with&initMessageSuffix=about%20it&userIds[]=u-fan");
        // A second row that appears without any reload shows that the list updates live, and the
        // newest huddle becomes row zero.
        AppHost.idleUntil("the new huddle", () -> rows(list).size() == 2);
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("Derby day | Lee | Lee Winger: Huddle with Fran about it | "));

        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.huddle_new).isVisible());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.huddle_new));
        Intent create = shadowOf(list).getNextStartedActivity();
        assertEquals(HuddleCreateActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("ev-1", create.getStringExtra("INTENT_KEY_ITEM_ID"));
        assertEquals("Lions v Tigers", create.getStringExtra("INTENT_KEY_ITEM_TITLE"));
        assertEquals("event", create.getStringExtra("INTENT_KEY_ITEM_TYPE"));
        // The event screen is torn down before the article list opens, so only one screen is live
        // at a time.
        controller.pause().stop().destroy();

        controller = open("n-1", "Lions & Tigers set for derby", "article");
        HuddleFilteredListActivity article = controller.get();
        assertEquals(1, rows(article).size());
        assertTrue(rows(article).get(0).startsWith("Lions & Tigers set for derby | Lee | Lee Winger: Tigers will win it | "));
        ((ListView) article.findViewById(R.id.huddles_list)).performItemClick(null, 0, 0);
        Intent chat = shadowOf(article).getNextStartedActivity();
        assertEquals(HuddleChatPrivateActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("h-2", chat.getStringExtra("INTENT_KEY_HUDDLE_ID"));
        controller.pause().stop().destroy();
    }
}
