/*
 * Robolectric tests for the feed rows that NewsItemAdapter builds for the "all" feed. In setUp the
 * user u-fan signs in, the root screen opens, and both feed pages are loaded, which gives 29 rows.
 * The tests check each row's text, and what a tap on it starts, compared through describe(). They
 * also check that rebinding a recycled view clears the previous item's image, visibility, click
 * listener and texts. Other tests check that image or icon loads finishing late do not land on a
 * row already rebound to another item. A last test covers FileCache lookup and ImageUtility's
 * resize numbers.
 */
package com.galvezo.legacy.library.adapters;

import static com.galvezo.legacy.library.fragments.FeedScreen.row;
import static com.galvezo.legacy.library.fragments.FeedScreen.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedScreen;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.FileCache;
import com.galvezo.legacy.library.util.ImageUtility;
import com.galvezo.legacy.library.util.Size;
import com.galvezo.shared.activities.ApplicationRootNavActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.TreeSet;

/** The feed rows of every item type (the seed's n-1 .. n-29 at positions 0 .. 28 of the "all" feed). */
@RunWith(RobolectricTestRunner.class)
public class NewsItemAdapterTest {

    /**
     * The feed's pull-to-refresh list; row(mList, i) reads rows from it.
     */
    private ListView mList;
    /**
     * The adapter returned once 29 rows are present; tests change its items directly and call
     * getView on it.
     */
    private NewsItemAdapter mAdapter;

    @Before
    public void setUp() {
        AppHost.start();
        FeedScreen.signIn("u-fan", false);
        ApplicationRootNavActivity activity = FeedScreen.open(null);
        mList = activity.findViewById(R.id.generic_ptr_list);
        // The first page yields 19 rows. Scrolling to the end requests the second page, and the
        // test waits for its 10 rows, 29 in all.
        FeedScreen.waitForRows(mList, 19);
        FeedScreen.scrollToEnd(mList);
        mAdapter = FeedScreen.waitForRows(mList, 29);
    }

    /**
     * Reduces an intent to one comparable string. The string holds the component's simple class
     * name, or the action when there is no component, then the data URI, then every String extra
     * sorted by key. The greedy ".*\\." strip removes everything up to the last dot, so
     * a.b.VideoDetailActivity becomes VideoDetailActivity. With no component and no action the
     * string starts with "null", as row 4's expected value shows.
     */
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(intent.getComponent() != null
                ? intent.getComponent().getClassName().replaceAll(".*\\.", "") : String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // The TreeSet orders the keys so the expected strings do not depend on the Bundle's
        // iteration order; non-String extras are left out.
        for (String key : new TreeSet<>(extras.keySet())) {
            if (extras.get(key) instanceof String) {
                s.append(' ').append(extras.get(key));
            }
        }
        return s.toString();
    }

    /**
     * Removes and returns the oldest queued start, or null when nothing was started; aReusedRow
     * relies on the null.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void everyRowShowsItsItem() {
        // Expected text fragments for positions 0 to 27, matched with contains so that other row
        // texts do not matter. Position 27 is the row that could not be inflated.
        String[] expected = {
                "Lions & Tigers set for derby | By Alex Writer | A full house is expected at Riverside.",
                "Lions FC | by @lionsfc", "pitchside | by pitchside", "The captain raises his bat | by Cricket Desk",
                "Highlights: day one", "Match preview", "Top ten saves",
                "Wicket! Hawks v Eagles", "Start of play", "End of play",
                "Sam Striker is following Lions v Tigers", "Kim Keeper likes Lions, Tigers & Hawks",
                "Your friend Lee Winger has just joined galvezo!", "Sam Striker likes \"Lions & Tigers set for derby\"",
                "You're in a Huddle with Sam Striker and Kim Keeper about Lions v Tigers",
                "Goal!", "Hosted Huddle", "lovefootball", "Tigers sign new keeper", "Ground upgrade approved",
                "Hawks name their squad", "by @tigersfc", "Rain stops play", "Press conference", "Training ground tour",
                "Goal of the month", "groundsman", "This item could not be shown."};
        for (int i = 0; i < expected.length; i++) {
            // The failure message carries the index and the row's actual text.
            assertTrue(i + ": " + text(row(mList, i)), text(row(mList, i)).contains(expected[i]));
        }
        assertTrue(text(row(mList, 1)).contains("What a goal! http://t.example/x"));
        assertTrue(text(row(mList, 7)).contains("Batsman: Ravi Batsman 31 (20)"));
        assertTrue(text(row(mList, 9)).contains("Hawks | 187-6 | Eagles | 102-8"));
        assertTrue(text(row(mList, 15)).contains("1 | Lions | 0 | Tigers | 9. Sam Striker ('23), Lions"));
        assertTrue(text(row(mList, 16)).contains("Lions v Tigers | Derby day chat"));
        assertEquals(R.id.list_item_error_inflating, row(mList, 27).getId());
        // Row 28 is a web-content row whose WebView is its first child; the test reads the HTML it
        // loaded.
        WebView system = (WebView) ((ViewGroup) row(mList, 28)).getChildAt(0);
        assertTrue(shadowOf(system).getLastLoadDataWithBaseURL().data.contains("Read: Tigers sign new keeper"));
        // Calling the WebViewClient directly stands for a tap on a link in the page. An article
        // link for n-19 must open that item's article screen.
        shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, "http://app.scorehub.example/article/n-19");
        assertEquals("NewsItemHtmlFragmentActivity n-19 ", describe(started()));
    }

    @Test
    public void aTapOpensWhatTheRowNames() {
        // Each pair is a row position and the describe() string of the activity its tap starts.
        // Positions 7, 8 and 9 all open the same cricket event.
        Object[][] taps = {
                {0, "NewsItemHtmlFragmentActivity n-1 Lions & Tigers set for derby"},
                {1, "android.intent.action.VIEW https://twitter.com/lionsfc/status/9001"},
                {4, "null http://video.example/espn-5.mp4"},
                {5, "VideoDetailActivity"},
                {6, "OpenYouTubePlayerActivity ytv://abc123XYZ"},
                {7, "CricketEventDetailActivity ev-3"}, {8, "CricketEventDetailActivity ev-3"}, {9, "CricketEventDetailActivity ev-3"},
                {13, "NewsItemHtmlFragmentActivity n-1 Lions & Tigers set for derby"},
                {14, "HuddleChatPrivateActivity h-1"}};
        for (Object[] tap : taps) {
            row(mList, (Integer) tap[0]).performClick();
            assertEquals(tap[1], describe(started()));
        }
        // In the tweet row the large image has its own listener, which opens the tweet viewer with
        // the full-size image URL. Only the first word is compared because other extras follow it.
        row(mList, 1).findViewById(R.id.news_row_lrg_img).performClick();
        Intent tweetView = started();
        assertEquals("TweetViewActivity", describe(tweetView).split(" ")[0]);
        assertEquals("http://127.0.0.1:18080/img/tw-media.png", tweetView.getStringExtra("INTENT_EXTRA_LRG_URL"));
        // In-game rows of the legacy layout are taps on the list.
        Object[][] listTaps = {{15, "EventDetailActivity ev-1"}, {16, "HuddleChatHostedActivity ev-1 hh-1 Derby day chat"}};
        for (Object[] tap : listTaps) {
            // performItemClick works on list positions, which count header views, so the adapter
            // position is shifted by the header count.
            int position = (Integer) tap[0] + mList.getHeaderViewsCount();
            mList.performItemClick(mList.getAdapter().getView(position, null, mList), position, 0);
            assertEquals(tap[1], describe(started()));
        }
    }

    @Test
    public void aReusedRowDropsThePreviousItemsImageVisibilityTapAndTexts() throws Exception {
        // Each triple gives a row whose view is loaded first, a different position rebound into
        // that same view, and the id of the image view to check.
        int[][] pairs = {{1, 21, R.id.news_row_small_photo}, {2, 26, R.id.news_row_small_photo},
                {3, 22, R.id.news_row_small_photo}, {4, 23, R.id.news_row_video_thumb},
                {5, 24, R.id.news_row_video_thumb}, {6, 25, R.id.news_row_video_thumb}};
        for (int[] pair : pairs) {
            View view = row(mList, pair[0]);
            ImageView image = view.findViewById(pair[2]);
            // Waiting for the first item's image makes sure there is a real drawable that the
            // rebind must replace.
            AppHost.idleUntil("the image of row " + pair[0], () -> image.getDrawable() != null);

            // Binding with a convertView must reuse it, not inflate a new one.
            assertEquals(view, mAdapter.getView(pair[1], view, mList));
            // After the rebind the image must be back to the placeholder, not the previous item's
            // picture.
            assertEquals("row " + pair[1], R.drawable.galvezo_placeholder, shadowOf(image.getDrawable()).getCreatedFromResId());
            // Item 22 has no large image, so its holder must be hidden even though the reused view
            // had shown one.
            if (pair[1] == 22) {
                assertEquals(View.GONE, view.findViewById(R.id.news_row_lrg_image_holder).getVisibility());
            }
            if (pair[1] == 23) {
                // Item 23 has no tap action, so the listener left by the previous item must be
                // removed and a click must start nothing.
                assertFalse(view.hasOnClickListeners());
                view.performClick();
                assertNull(started());
            }
        }
        // A card row in the goal row's view shows what a fresh card row shows.
        mAdapter.getFeedItems().set(16, new NewsItem(new JSONObject("{\"type\": \"galvezo-ingame\", \"itemid\": \"n-30\","
                + " \"datetime\": 1765785000, \"payload\": {\"type\": \"yellow-card\", \"title\": \"Bears v Hawks\"}}")));
        assertEquals(text(row(mList, 16)), text(mAdapter.getView(16, row(mList, 15), mList)));
    }

    @Test
    public void aLegacyRowReboundToAnItemWithoutThumbnailGetsNoLateImage() {
        // Giving item 15 a thumbnail makes its first bind start an image download.
        mAdapter.getFeedItems().get(15).thumbnail = "http://127.0.0.1:18080/img/late-goal.png";
        View view = mAdapter.getView(15, null, mList);
        // The view is rebound to item 16 before that download can finish, so the late result must
        // not reach it.
        mAdapter.getView(16, view, mList);
        // A fresh bind of item 15 loads the same image; once it shows, the download has been
        // served.
        ImageView fresh = mAdapter.getView(15, null, mList).findViewById(R.id.imageview_photo_frame);
        AppHost.idleUntil("the goal image", () -> fresh.getDrawable() != null);
        // Time for the first bind's answer to land as well.
        AppHost.idle(1000);
        AppHost.idle(1000);

        // The rebound view must still have no drawable in its photo frame.
        assertNull(((ImageView) view.findViewById(R.id.imageview_photo_frame)).getDrawable());
    }

    @Test
    public void imagesAreCachedUnderTheirAddressAndScaledByTheirRatio() {
        // Files are keyed by their full address, and a lookup returns the bytes that were saved.
        FileCache.getInstance().saveCacheFile("http://img.example.com/photos/42", new byte[]{1, 2});
        assertArrayEquals(new byte[]{1, 2}, FileCache.getInstance().getCachedFile("http://img.example.com/photos/42"));

        // 300x200 into 300x100 is height-bound: 150 wide. Into a height of 100 alone: 200 wide.
        assertEquals(150, ImageUtility.getResizedWidth(300, 100, 300, 200));
        assertEquals(200, ImageUtility.getResizedWidth(0, 100, 400, 200));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 400;
        options.outHeight = 200;
        // A 400x200 image whose only bound is a height of 100 is expected to be sampled by 2,
        // which halves its 200 height to 100.
        assertEquals(2, ImageUtility.getSampleSize(options, new Size(0, 100)));
    }

    /**
     * Builds a chat-group social item with the given group id, also used in its item id as
     * n-<groupId>, and one member. The creator is always u-sam.
     */
    private static NewsItem chatGroup(String groupId, String memberId) throws Exception {
        return new NewsItem(new JSONObject("{\"type\": \"social-activity\", \"source\": \"galvezo-chat-group\", \"itemid\": \"n-"
                + groupId + "\", \"datetime\": 1765836000, \"payload\": {\"groupid\": \"" + groupId + "\", \"title\": \"Lions v Tigers\","
                + " \"members\": [{\"id\": \"" + memberId + "\", \"name\": \"Sam\", \"image\": \"http://127.0.0.1:18080/img/u-sam.png\"}],"
                + " \"creator\": {\"id\": \"u-sam\", \"name\": \"Sam Striker\"}}}"));
    }

    @Test
    public void aChatGroupRowReboundBeforeItsIconIsReadyKeepsTheNewGroupsIcon() throws Exception {
        // The row is rebound before the first group's icon is made; the second group (only the
        // current user) gets the placeholder.
        mAdapter.getFeedItems().set(14, chatGroup("h-late", "u-sam"));
        // The first group's only member is u-sam, so an icon is built for it. The row is then
        // rebound at once to a group whose only member is the signed-in u-fan, which gets the
        // placeholder.
        View view = mAdapter.getView(14, null, mList);
        mAdapter.getFeedItems().set(14, chatGroup("h-own", "u-fan"));
        mAdapter.getView(14, view, mList);
        // The first group's icon is written to huddles/<groupid>.hud under the external cache
        // directory; once the file exists, that work has finished.
        File lateIcon = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "huddles/h-late.hud");
        AppHost.idleUntil("the first group's icon", lateIcon::exists);
        AppHost.idle(1000);
        AppHost.idle(1000);

        ImageView thumb = view.findViewById(R.id.news_row_thumb);
        // The late icon must not have replaced the second group's placeholder.
        assertNotNull("the row's placeholder was replaced", thumb.getDrawable());
        assertEquals(R.drawable.galvezo_placeholder, shadowOf(thumb.getDrawable()).getCreatedFromResId());
    }
}
