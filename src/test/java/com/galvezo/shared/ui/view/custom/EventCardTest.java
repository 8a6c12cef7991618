/*
 * Robolectric tests that sign user u-sam in against the replacement server and show the
 * upcoming-events list for group g-premier. They then check the first event card's title, score,
 * live marker, image and check-in button. A tap on the button changes its state at once and the
 * server's flag and count follow; a refused or failed request is undone and shown in a toast.
 * Scores pushed by the server reach the card, and rebinding a card to another event hides its
 * channel logo. Because setUp runs before each test, every test starts with a fresh server, a
 * fresh sign-in and a freshly loaded list.
 */
package com.galvezo.shared.ui.view.custom;

import static com.galvezo.EventRows.awaitList;
import static com.galvezo.EventRows.describe;
import static com.galvezo.EventRows.show;
import static com.galvezo.EventRows.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.fragments.UpcomingEventsByGroupIdFragment;
import com.galvezo.shared.ui.view.widgets.ImageViewTopCrop;
import com.galvezo.stubserver.EventsApi;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EventCardTest {

    /**
     * Kept so that tests can read the server's event state and swap its routes.
     */
    private ReplacementServer mServer;
    /**
     * The activity showing the fragment, used as a Context and for reading string resources.
     */
    private ApplicationRootNavActivity mRoot;
    private ListView mList;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        signIn(mServer, "u-sam");
        UpcomingEventsByGroupIdFragment upcoming = (UpcomingEventsByGroupIdFragment) UpcomingEventsByGroupIdFragment.newInstance("g-premier", null);
        mRoot = show(upcoming);
        mList = awaitList(upcoming);
    }

    /** The card of the first event (ev-1, Lions v Tigers, under way), below its day heading. */
    private EventCard firstCard() {
        return mList.getChildAt(1).findViewById(R.id.list_item_event_child_event_card);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The check-in flag is per user, so the event is read as u-sam; the reads with a null user
     * only use fields that do not depend on the user.
     */
    private boolean serverSaysCheckedIn() {
        return EventsApi.event(mServer, "ev-1", mServer.state.user("u-sam")).get("checked-in").getAsBoolean();
    }

    @Test
    public void cardShowsTheEventAndItsButtonChecksInAndOutThroughTheServer() {
        EventCard card = firstCard();
        JsonObject ev1 = EventsApi.event(mServer, "ev-1", null);
        // The server gives "datetime" in seconds and Date takes milliseconds, so 1765888800
        // becomes 1765888800000 before it is formatted as, say, "3:00 PM".
        String time = new SimpleDateFormat("h:mm a").format(new Date(ev1.get("datetime").getAsLong() * 1000));
        assertEquals(time + ", Premier League", text(card, R.id.event_card_title));
        assertEquals("Lions 1 Tigers 0", describe(card));
        assertTrue(card.findViewById(R.id.event_card_on_now).isShown());
        // The image arrives later than the text, so the looper runs until the ImageView has a
        // drawable.
        AppHost.idleUntil("the event image", () -> ((ImageView) card.findViewById(R.id.event_card_main_image)).getDrawable() != null);
        View button = card.findViewById(R.id.event_card_check_in_button);
        assertEquals("12 checked in", text(card, R.id.event_card_checkin_count));
        assertFalse(button.isSelected());

        // The card starts with 12 check-ins and the button not selected, so this tap is a
        // check-in.
        button.performClick();
        // The selection changes before any answer from the server; the server flag and the count
        // going from 12 to 13 only arrive later.
        assertTrue("checked in at once", button.isSelected());
        AppHost.idleUntil("the check-in", () -> serverSaysCheckedIn() && text(card, R.id.event_card_checkin_count).equals("13 checked in"));
        assertTrue(button.isSelected());

        button.performClick();
        assertFalse("checked out at once", button.isSelected());
        // The check-in's own push may land after the tap; the check-out's push follows it.
        AppHost.idleUntil("the check-out", () -> !serverSaysCheckedIn() && text(card, R.id.event_card_checkin_count).equals("12 checked in")
                && !button.isSelected());
        // The server's own total, read without a user, confirms that the check-out took the count
        // from 13 back to 12.
        assertEquals(12, EventsApi.event(mServer, "ev-1", null).get("checkins").getAsInt());
    }

    @Test
    public void aRefusedCheckInAndAFailedCheckOutAreUndoneAndTheUserIsTold() throws Exception {
        EventCard card = firstCard();
        View button = card.findViewById(R.id.event_card_check_in_button);
        // While the runnable runs, the check-in route answers with this error, and the card must
        // show the error text in a toast.
        HuddleHost.withRoute(mServer, "/event/checkin", r -> ReplacementServer.error("Check-ins are closed"), () -> {
            button.performClick();
            AppHost.idleUntil("the refusal", () -> "Check-ins are closed".equals(ShadowToast.getTextOfLatestToast()));
        });
        // The button was selected at once by the tap and must be unselected again after the
        // refusal.
        assertFalse(button.isSelected());

        button.performClick();
        AppHost.idleUntil("the check-in", () -> serverSaysCheckedIn() && text(card, R.id.event_card_checkin_count).equals("13 checked in"));
        // Here the check-out answer is an HTML page instead of JSON; the button goes unselected at
        // once and must become selected again when the failure is handled.
        HuddleHost.withRoute(mServer, "/event/checkout", r -> ReplacementServer.text("text/html", "<html>Bad gateway</html>"), () -> {
            button.performClick();
            assertFalse(button.isSelected());
            AppHost.idleUntil("the failed check-out undone", button::isSelected);
        });
        // An unreadable answer gives the app's generic network-error message rather than any text
        // from the server.
        assertEquals(mRoot.getString(R.string.check_in_status_change_failed_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTopCropImageTakesItsWidthFromTheFirstLayout() {
        ImageViewTopCrop image = new ImageViewTopCrop(mRoot);
        image.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        image.layout(0, 0, 300, 200);
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // The expected scale is the view width over the drawable's intrinsic width, which density
        // scaling can make differ from the bitmap's 100 px; at 100 px it would be 300 / 100 = 3.
        assertEquals(300f / image.getDrawable().getIntrinsicWidth(), values[Matrix.MSCALE_X], 0.001f);
    }

    @Test
    public void scorePushedByTheServerReachesTheCard() {
        // The score is pushed again on each poll, and the card is looked up again each time, until
        // the card shows the new score.
        AppHost.idleUntil("the pushed score", () -> {
            EventsApi.pushScore(mServer, "ev-1", "2", "1");
            return describe(firstCard()).equals("Lions 2 Tigers 1");
        });
        assertEquals("Lions 2 Tigers 1", describe(firstCard()));
    }

    @Test
    public void cardReboundToAnotherEventDropsTheChannelLogo() {
        // The card is built on a context whose package name is changed; under that name the test
        // expects the logo for an event that has a "stadiumastro" channel.
        Context astro = new ContextWrapper(mRoot) {
            @Override
            public String getPackageName() {
                return "com.astro.stadium.activities";
            }
        };
        EventCard card = new EventCard(astro);
        Gson gson = new Gson();
        // Gson reads these single-quoted fields leniently; the second %s adds the "stadiumastro"
        // field or nothing at all.
        String event = "{'id': '%s', 'datetime': 1765888800, 'eventgroups': [{'name': 'Premier League'}], 'images': {}%s}";
        card.setDataToDisplayAndSetupObservers(gson.fromJson(String.format(event, "ev-a", ", 'stadiumastro': {'channelid': 801}"), EventItem.class), null, false);
        assertEquals(View.VISIBLE, card.findViewById(R.id.event_card_channel_logo).getVisibility());

        // The same card is bound again to an event with no channel, so the logo from the first
        // binding must not stay visible.
        card.setDataToDisplayAndSetupObservers(gson.fromJson(String.format(event, "ev-b", ""), EventItem.class), null, false);
        assertEquals(View.GONE, card.findViewById(R.id.event_card_channel_logo).getVisibility());
    }
}
