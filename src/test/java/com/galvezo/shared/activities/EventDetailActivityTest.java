/*
 * Exercises the event detail screen and the screens it opens against the stub server: loading,
 * error and retry, the live feed list, polling, push channels, the huddle bar, the options menu
 * and the cricket variant. Tests sign a seed user in, launch through a tracked ActivityController
 * and wait until the root state view reports content; the list is then read as it would be drawn,
 * by asking the adapter for each row and joining its visible texts. Server-side changes go through
 * the stub APIs or real HTTP calls, and tests idle or poll with idleUntil until the screen shows
 * them. Every launched activity is paused, stopped and destroyed after each test.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.ui.view.custom.HuddleBarView;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState.ViewState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.stubserver.EventDetailApi;
import com.galvezo.stubserver.EventsApi;
import com.galvezo.stubserver.ReplacementServer;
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

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    private ReplacementServer mServer;
    /**
     * Controllers of the activities this test launched, kept so tearDown can end each one's
     * lifecycle.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    @After
    public void tearDown() {
        // Takes each controller through pause, stop and destroy, in launch order.
        for (ActivityController<?> c : mOpened) {
            c.pause().stop().destroy();
        }
    }

    // region helpers

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so views exist
        // when the caller looks them up.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /**
     * Saves auth params in the same form checkIn sends ("tok-" plus the id after its first two
     * characters, so u-fan gets tok-fan), launches with the start intent whose last flag is true
     * only for the cricket class, and returns once the root state view shows content.
     */
    private <T extends EventDetailActivity> T open(String user, String eventId, Class<T> type) {
        AccountHelper.saveNewAuthParams(user, "tok-" + user.substring(2));
        T activity = launch(type, EventDetailActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(),
                eventId, true, type == CricketEventDetailActivity.class));
        AppHost.idleUntil("the event's content", () -> state(activity) == ViewState.CONTENT);
        return activity;
    }

    private EventDetailActivity open(String user, String eventId) {
        return open(user, eventId, EventDetailActivity.class);
    }

    /**
     * Root state view reporting loading, error or content; tests wait on it to know a load has
     * ended.
     */
    private static ViewState state(Activity activity) {
        return ((FrameLayoutWithState) activity.findViewById(R.id.root_state)).getViewState();
    }

    /**
     * Collects the texts of visible TextViews under view in depth-first order into out; a hidden
     * group skips its whole subtree.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The list as the user sees it: headers then rows, each as its texts joined by " | ". */
    private static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.event_detail_list);
        List<String> rows = new ArrayList<>();
        // Each row is built fresh from the adapter with no recycled view, and a list with no
        // adapter yields no rows; texts Lions, 1, Tigers, 0 join to "Lions | 1 | Tigers | 0".
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), new ArrayList<>())));
        }
        return rows;
    }

    /**
     * Position of the first row whose joined text contains text, or -1; a fragment of one row is
     * enough to match.
     */
    private static int indexOf(Activity activity, String text) {
        List<String> rows = rows(activity);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Idles until some row holds text, then returns its position from a fresh read of the list.
     */
    private static int waitRow(Activity activity, String text) {
        AppHost.idleUntil("a row with " + text, () -> indexOf(activity, text) >= 0);
        return indexOf(activity, text);
    }

    /**
     * Number of rows holding text, used to show a row was not added twice after a poll.
     */
    private static long rowsWith(Activity activity, String text) {
        return rows(activity).stream().filter(r -> r.contains(text)).count();
    }

    /**
     * Counts logged calls to an API path; requiring "?" right after the path keeps longer paths
     * with the same start from counting.
     */
    private int requests(String path) {
        return (int) mServer.requests().stream().filter(p -> p.startsWith(ReplacementServer.API + path + "?")).count();
    }

    /**
     * Subscriber count the stub push server has for a channel; tests read it before opening so
     * they can wait for exactly one new subscription.
     */
    private int subscribers(String channel) {
        return mServer.pusher.subscribers(channel);
    }

    /** The options menu as the activity makes and prepares it. */
    private static MenuItem menuItem(Activity activity, int id) {
        // A MenuBuilder takes the place of the toolbar menu, so the activity's own create and
        // prepare callbacks decide each item's visibility.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(id);
    }

    /** The user checks in on another device. */
    private static void checkIn(String user, String eventId) throws IOException {
        // Calls the check-in endpoint over HTTP on the loopback port with auth as query
        // parameters, so the server records a check-in the activity did not make; reading the body
        // fully lets the request complete.
        try (InputStream in = new URL("http://127.0.0.1:" + ReplacementServer.HTTP_PORT + ReplacementServer.API
                + "/event/checkin?eventid=" + eventId + "&auth-user=" + user + "&auth-token=tok-" + user.substring(2)).openStream()) {
            in.readAllBytes();
        }
    }

    private static Intent nextStarted() {
        // Takes the next started-activity intent Robolectric recorded for the application; each
        // call consumes one.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Text of the count view inside a hosted huddles button.
     */
    private static String hostedCount(View button) {
        return ((TextView) button.findViewById(R.id.huddle_bar_hosted_count)).getText().toString();
    }

    // endregion

    @Test
    public void showsTheEventAndItsLiveFeedThenNewRowsFromThePollEveryTenSeconds() {
        // Row 0 is the header card, the formatted event date then teams and scores; row 1 is the
        // status line; from row 3 the feed follows in the order listed below.
        EventDetailActivity a = open("u-fan", "ev-1");
        List<String> rows = rows(a);
        assertTrue(rows.get(0), rows.get(0).startsWith(DateUtils.formatDayMonthDate(a.getEventItemFromRemote().getCalender())));
        assertTrue(rows.get(0), rows.get(0).contains("Lions | 1 | Tigers | 0"));
        assertEquals("Second half under way", rows.get(1));
        assertEquals(View.GONE, a.findViewById(R.id.scorecard).getVisibility());
        String[] feed = {"@tigerstalk | By Tigers Talk | What a strike from Smith #derby", "12′ | GOAL! Smith fires home",
                "Goal! | Smith (12') Lions", "@lionsfan", "Kick off", "Welcome to Riverside for the derby.",
                "Kim Keeper is the 11th fanatic to follow Lions v Tigers!"};
        for (int i = 0; i < feed.length; i++) {
            assertTrue(rows.get(3 + i), rows.get(3 + i).contains(feed[i]));
        }
        // Loading the event polled the stream exactly once.
        assertEquals(1, requests("/event/stream"));

        // Adds a tweet and a commentary entry on the server, then idles ten seconds so the next
        // poll picks them up; a count of 2 means exactly one more poll.
        EventDetailApi.tweet(mServer, "ev-1", "t-1003", "derbyday", "Full house at Riverside");
        EventDetailApi.commentary(mServer, "ev-1", "c-3", "60", "Tigers make a double change.");
        AppHost.idle(10_000);
        int tweet = waitRow(a, "Full house at Riverside");
        int comment = waitRow(a, "60′ | Tigers make a double change.");
        assertEquals(2, requests("/event/stream"));
        // New rows sit above the older tweet, and each of the three texts is in one row only, so
        // the poll's merge did not repeat rows already shown.
        assertTrue(Math.max(tweet, comment) < indexOf(a, "What a strike"));
        assertEquals(1, rowsWith(a, "Full house at Riverside"));
        assertEquals(1, rowsWith(a, "What a strike"));
        assertEquals(1, rowsWith(a, "double change"));
    }

    @Test
    public void failedLoadShowsTheErrorThatRetriesOnTap() {
        // Pointing the API base at a path the stub server does not serve makes the first load
        // fail; restoring it before the tap lets the retry succeed.
        String api = AppController.getInstance().getApiUrl();
        AppController.getInstance().setApiUrl(api + "/unknown");
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        EventDetailActivity a = launch(EventDetailActivity.class,
                EventDetailActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), "ev-1", true));
        AppHost.idleUntil("the error state", () -> state(a) == ViewState.ERROR);

        AppController.getInstance().setApiUrl(api);
        // Tapping the error view retries the load, which must end in content with the feed.
        a.findViewById(R.id.error_root).performClick();
        AppHost.idleUntil("the event's content", () -> state(a) == ViewState.CONTENT);
        assertTrue(indexOf(a, "What a strike") > 0);
    }

    @Test
    public void streamNotReadyYetStillShowsTheEventAndTheTweetsFollow() {
        // With the stream not ready, commentary still shows but tweets do not; once it is ready,
        // the poll ten seconds on brings the tweets in.
        EventDetailApi.streamReady(mServer, "ev-1", false);
        EventDetailActivity a = open("u-fan", "ev-1");
        assertTrue(indexOf(a, "GOAL! Smith fires home") > 0);
        assertEquals(-1, indexOf(a, "What a strike"));

        EventDetailApi.streamReady(mServer, "ev-1", true);
        AppHost.idle(10_000);
        waitRow(a, "What a strike");
    }

    @Test
    public void checkingInFromTheHeaderCardShowsTheLiveFeed() {
        // u-sam is not checked in, so the list has only four rows, the last a prompt in place of
        // the feed.
        EventDetailActivity a = open("u-sam", "ev-1");
        List<String> rows = rows(a);
        assertEquals(4, rows.size());
        assertTrue(rows.get(3), rows.get(3).startsWith("Check in to see the live match feed"));

        // Checking in from the card must load the feed, and the server must then report u-sam as
        // checked in for ev-1.
        a.findViewById(R.id.event_card_check_in_button).performClick();
        waitRow(a, "What a strike");
        AppHost.idleUntil("the check-in", () -> EventsApi.event(mServer, "ev-1", mServer.state.user("u-sam")).get("checked-in").getAsBoolean());
    }

    @Test
    public void huddleBarGivenNoFriendsAfterFriendsShowsTheHuddleUpPromptAlone() {
        HuddleBarView bar = open("u-fan", "ev-1").getHuddleBarHeader();
        View friendsHostedButton = bar.findViewById(R.id.huddle_bar_images_hosted_but);
        // Waits until the friends' hosted button is shown, so the empty list below changes a bar
        // that had friends.
        AppHost.idleUntil("the hosted huddles button", friendsHostedButton::isShown);

        // An empty friend array must show the huddle-up prompt and hide the friends button.
        bar.setFriends(new GalvezoUser[0]);
        assertTrue(bar.findViewById(R.id.huddle_bar_huddle_up).isShown());
        assertFalse(friendsHostedButton.isShown());
    }

    @Test
    public void refreshReloadsEverythingAndLiveUpdatesKeepComing() {
        // Base subscriber count before opening, so the wait after the refresh can require exactly
        // one subscription.
        int listeners = subscribers("event_ev-1");
        EventDetailActivity a = open("u-fan", "ev-1");
        ViewGroup avatars = a.getHuddleBarHeader().findViewById(R.id.huddle_bar_img_holder);
        // Avatar slot 1 has an image at first; after u-kim leaves on the server and the refresh
        // reloads, slot 1 must be empty while slot 0 keeps its image.
        assertNotNull(((ImageView) avatars.getChildAt(1)).getDrawable());
        EventDetailApi.friendLeft(mServer, "ev-1", "u-kim");
        MenuItem refresh = menuItem(a, R.id.event_detail_refresh);
        assertTrue(refresh.isVisible());
        // The data manager from before the refresh, held so the test can check at the end that it
        // took no more rows.
        EventDetailActivity.DataManager replaced = a.getDataManager();
        // Refresh must switch to loading at once; the wait needs a second details request, content
        // state and the feed back.
        a.onOptionsItemSelected(refresh);
        assertEquals(ViewState.LOADING, state(a));
        AppHost.idleUntil("the reload", () -> requests("/event/details") == 2 && state(a) == ViewState.CONTENT
                && indexOf(a, "What a strike") > 0);
        assertNotNull(((ImageView) avatars.getChildAt(0)).getDrawable());
        assertNull("the avatar of a friend no longer listed", ((ImageView) avatars.getChildAt(1)).getDrawable());
        // A check-in stamped now, handed to the old data manager; the last assertion requires it
        // not to land in that manager's data.
        CheckInHistory late = new CheckInHistory();
        late.name = "Late Fan";
        late.datetimeSecs = System.currentTimeMillis() / 1000;
        replaced.addCheckInHistory(late, true, true);

        // Live updates must keep arriving after the refresh: one channel subscription, the status
        // push lands on row 1, and the stream poll still runs ten seconds later.
        AppHost.idleUntil("the event channel", () -> subscribers("event_ev-1") == listeners + 1);
        EventDetailApi.status(mServer, "ev-1", "Lions hold on in the rain");
        AppHost.idleUntil("the new status", () -> rows(a).get(1).equals("Lions hold on in the rain"));
        int polls = requests("/event/stream");
        AppHost.idle(10_000);
        AppHost.idleUntil("the next poll", () -> requests("/event/stream") == polls + 1);
        assertFalse("the replaced list's reveal task has ended", replaced.getData().contains(late));
    }

    @Test
    public void tweetComposesWithTheEventsHashtagsAndWithoutWhenThereAreNone() {
        EventDetailActivity a = open("u-fan", "ev-1");
        MenuItem tweet = menuItem(a, R.id.event_detail_tweet);
        assertTrue(tweet.isVisible());
        a.onOptionsItemSelected(tweet);
        Intent compose = nextStarted();
        assertEquals(Intent.ACTION_VIEW, compose.getAction());
        // The compose intent is a view action whose data lists the event's hashtags comma-joined
        // with a trailing comma; ev-3 has none, so its query is empty.
        assertEquals("https://twitter.com/intent/tweet?hashtags=LIOTIG,derby,", compose.getDataString());

        EventDetailActivity noTwitter = open("u-fan", "ev-3");
        noTwitter.onOptionsItemSelected(menuItem(noTwitter, R.id.event_detail_tweet));
        assertEquals("https://twitter.com/intent/tweet?", nextStarted().getDataString());
    }

    @Test
    public void hostedHuddlesButtonShowsTheCountFromTheServerAndItsPushesAndOpensTheList() {
        // Hosted huddle count the server reports for ev-1; the button must show it, then count + 1
        // once a hosted huddle is pushed on the event channel.
        int count = EventDetailApi.hostedHuddles(mServer, "ev-1");
        int listeners = subscribers("event_ev-1");
        EventDetailActivity a = open("u-fan", "ev-1");
        View button = a.getHuddleBarHeader().findViewById(R.id.huddle_bar_images_hosted_but);
        AppHost.idleUntil("the hosted count", () -> button.getVisibility() == View.VISIBLE
                && hostedCount(button).equals(String.valueOf(count)));

        // Waiting for the subscription first ensures the push is not sent before the activity
        // listens.
        AppHost.idleUntil("the event channel", () -> subscribers("event_ev-1") == listeners + 1);
        EventDetailApi.hostedHuddle(mServer, "ev-1", true);
        AppHost.idleUntil("the pushed count", () -> hostedCount(button).equals(String.valueOf(count + 1)));

        // Tapping the button opens the hosted huddle list for this event with its id, title and
        // type.
        button.performClick();
        Intent list = nextStarted();
        assertEquals(HostedHuddleFilteredListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("ev-1", list.getStringExtra("INTENT_KEY_ITEM_ID"));
        assertEquals("Lions v Tigers", list.getStringExtra("INTENT_KEY_ITEM_TITLE"));
        assertEquals("event", list.getStringExtra("INTENT_KEY_ITEM_TYPE"));
    }

    @Test
    public void huddleBarOpensTheEventsPrivateHuddles() {
        EventDetailActivity a = open("u-fan", "ev-1");
        // A tap on the bar itself opens the private huddle list with the same three extras.
        a.getHuddleBarHeader().performClick();
        Intent list = nextStarted();
        assertEquals(HuddleFilteredListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("ev-1", list.getStringExtra("INTENT_KEY_ITEM_ID"));
        assertEquals("Lions v Tigers", list.getStringExtra("INTENT_KEY_ITEM_TITLE"));
        assertEquals("event", list.getStringExtra("INTENT_KEY_ITEM_TYPE"));
    }

    @Test
    public void liveScoreCheckInAndInGamePushesUpdateTheScreen() throws Exception {
        // Base counts for the score and check-in channels, so the wait knows the activity has
        // subscribed to both before pushes go out.
        int scores = subscribers("mobileScores"), checkins = subscribers("mobileCheckins");
        EventDetailActivity a = open("u-fan", "ev-1");
        AppHost.idleUntil("the live channels", () -> subscribers("mobileScores") > scores && subscribers("mobileCheckins") > checkins);

        // A pushed score must update the header row; the HTTP check-in must add a message row with
        // the follower ordinal.
        EventsApi.pushScore(mServer, "ev-1", "2", "0");
        AppHost.idleUntil("the new score", () -> rows(a).get(0).contains("Lions | 2 | Tigers | 0"));
        checkIn("u-lee", "ev-1");
        waitRow(a, "Lee Winger is the 13th fanatic to follow Lions v Tigers!");

        // Sleeps just over a second so the goal comes later than the check-in and must sort above
        // it.
        Thread.sleep(1100);
        JsonObject goal = JsonParser.parseString("{\"minute\": \"56\", \"player\": \"Jones\", \"playerNo\": \"7\", \"side\": "
                + "\"home\", \"thumb\": \"http://127.0.0.1:18080/img/goal.png\", \"scores\": {\"home\": \"2\", \"away\": \"0\"}}")
                .getAsJsonObject();
        EventDetailApi.inGameEvent(mServer, "ev-1", "goal", goal);
        int row = waitRow(a, "Jones (56') Lions");
        assertTrue("a later row comes above the check-in", row < indexOf(a, "Lee Winger"));
        Thread.sleep(1100);
        goal.addProperty("player", "Smith");
        // The type arrives with spaces around it and must still give a goal row, now for Smith.
        EventDetailApi.inGameEvent(mServer, "ev-1", " goal ", goal);
        waitRow(a, "Smith (56') Lions");
    }

    @Test
    public void statsOpenFromTheMenuWithTheStatsPageAndTheLiveScore() {
        // The stats item must open the stats activity; launched from that intent, it loads the
        // event's stats page, shows the home team and score, and follows score pushes.
        int scores = subscribers("mobileScores");
        EventDetailActivity a = open("u-fan", "ev-1");
        MenuItem stats = menuItem(a, R.id.event_detail_stats);
        assertTrue(stats.isVisible());
        a.onOptionsItemSelected(stats);
        Intent intent = nextStarted();
        assertEquals(EventStatsActivity.class.getName(), intent.getComponent().getClassName());

        EventStatsActivity s = launch(EventStatsActivity.class, intent);
        WebView web = s.findViewById(R.id.event_stats_web_view);
        AppHost.idleUntil("the stats page", () -> "http://www.statsportal.example/webview?id=ev-1".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals("Lions", ((TextView) s.findViewById(R.id.sub_title_team_left)).getText().toString());
        TextView home = s.findViewById(R.id.sub_title_score_left);
        assertEquals("1", home.getText().toString());
        AppHost.idleUntil("the scores channel", () -> subscribers("mobileScores") > scores);
        EventsApi.pushScore(mServer, "ev-1", "2", "0");
        AppHost.idleUntil("the live score", () -> home.getText().toString().equals("2"));
    }

    @Test
    public void statsOfAnEventWithAScoreButOneTeamShowTheTitle() throws Exception {
        // An event with one attraction and a golf score; the stats screen must then show the event
        // title.
        JsonObject event = JsonParser.parseString("{\"id\": \"ev-golf\", \"title\": \"Riverside Open\", \"datetime\": 1,"
                + " \"attractions\": [{\"id\": \"a-lions\", \"name\": \"Lions\"}], \"eventgroups\": [{\"id\": \"g\", \"name\": \"Golf\"}],"
                + " \"images\": {}, \"match-detail\": {\"scores\": {\"type\": \"golf\", \"home\": \"1\", \"away\": \"0\"}}, \"checkins\": 0}").getAsJsonObject();
        HuddleHost.withRoute(mServer, "/event/details", r -> ReplacementServer.ok(event), () -> {
            EventStatsActivity s = launch(EventStatsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    EventStatsActivity.class).putExtra(EventStatsActivity.INTENT_KEY_EVENT_ID, "ev-golf"));
            WebView web = s.findViewById(R.id.event_stats_web_view);
            // Any loaded URL is enough here; the check is on the title view.
            AppHost.idleUntil("the stats page", () -> shadowOf(web).getLastLoadedUrl() != null);
            assertEquals("Riverside Open", ((TextView) s.findViewById(R.id.sub_title_text)).getText().toString());
        });
    }

    @Test
    public void cricketEventsOpenTheCricketScreenWithOneEventChannel() throws Exception {
        // With the cricket flag the start intent targets the cricket activity.
        Intent intent = EventDetailActivity.getStartIntentWithExtras(RuntimeEnvironment.getApplication(), "ev-3", true, true);
        assertEquals(CricketEventDetailActivity.class.getName(), intent.getComponent().getClassName());
        int listeners = subscribers("event_ev-3");
        // u-fan checks in first so the cricket feed with its ball rows is shown.
        checkIn("u-fan", "ev-3");
        CricketEventDetailActivity a = open("u-fan", "ev-3", CricketEventDetailActivity.class);
        assertTrue(rows(a).toString(), indexOf(a, "Reed to Shaw |  FOUR through the covers") > 0);
        View button = a.getHuddleBarHeader().findViewById(R.id.huddle_bar_huddle_up_hosted_but);
        AppHost.idleUntil("the hosted count", () -> button.getVisibility() == View.VISIBLE && hostedCount(button).equals("1"));

        AppHost.idleUntil("the event channel", () -> subscribers("event_ev-3") == listeners + 1);
        // Once the count has risen by one, a short wait confirms no second subscription to the
        // same event follows.
        Thread.sleep(300);
        assertEquals("one channel for the event", listeners + 1, subscribers("event_ev-3"));
        // A status push must then replace row 1.
        EventDetailApi.status(mServer, "ev-3", "Hawks lead by 90 runs");
        AppHost.idleUntil("the new status", () -> rows(a).get(1).equals("Hawks lead by 90 runs"));
    }

    @Test
    public void recycledOverRowShowsOnlyItsOwnBatsmenAndBowlers() throws IOException {
        // The full over 42 lists Patel; binding over 43 into that same view as the recycled view
        // must show its own players and drop the names left from over 42.
        checkIn("u-fan", "ev-3");
        EventDetailActivity a = open("u-fan", "ev-3");
        ListView list = a.findViewById(R.id.event_detail_list);
        View fullOver = list.getAdapter().getView(indexOf(a, "42 (7 Runs)"), null, list);
        assertTrue(texts(fullOver, new ArrayList<>()).contains("Patel"));

        List<String> recycled = texts(list.getAdapter().getView(indexOf(a, "43 (2 Runs)"), fullOver, list), new ArrayList<>());
        assertTrue(recycled.toString(), recycled.contains("43 (2 Runs)") && recycled.contains("Cole"));
        assertFalse(recycled.toString(), recycled.contains("Patel") || recycled.contains("Reed"));
    }
}
