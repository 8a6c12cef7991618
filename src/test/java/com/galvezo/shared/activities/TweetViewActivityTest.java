/*
 * Checks the tweet view screen, built from a feed item that the stub server holds. A helper parses
 * that item into a tweet model and turns its fields into the screen's intent, so any change to the
 * server item must be made before a screen is opened. The tests cover the shown fields and the
 * Twitter web links that the reply and retweet buttons open. They also cover a tweet with no id,
 * the release of the image loader's threads when screens close, and the web links the Twitter
 * helper builds.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TweetViewActivityTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    /** The intent for a feed tweet, with the extras the feed's tweet row holds. */
    private Intent intent(String itemId) throws Exception {
        // The server item is a Gson object while the model parser takes org.json, so the item is
        // passed across as its JSON text.
        NewsItem.DataTweet tweet = (NewsItem.DataTweet) NewsItem.DataTweet.parse(
                new JSONObject(mServer.state.newsItem(itemId).toString()));
        return TweetViewActivity.getIntent(RuntimeEnvironment.getApplication(),
                tweet.payload.from_user_twitter_handle, tweet.datetime, tweet.payload.text, tweet.payload.thumb,
                tweet.payload.tweetId, tweet.getLargeImageUrl());
    }

    private TweetViewActivity open(String itemId) throws Exception {
        return Robolectric.buildActivity(TweetViewActivity.class, intent(itemId)).setup().get();
    }

    private static String text(TweetViewActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the next started activity is a view action and returns its data. Each call
     * consumes one start.
     */
    private static Uri opened(TweetViewActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void showsTheTweetAndRepliesOrRetweetsOnTwitter() throws Exception {
        TweetViewActivity activity = open("n-2");
        assertEquals("Tweet", text(activity, R.id.sub_title_text));
        assertEquals("@lionsfc", text(activity, R.id.tweet_view_author));
        assertEquals("2 hours ago", text(activity, R.id.tweet_view_date));
        assertEquals("What a goal! http://t.example/x", text(activity, R.id.tweet_view_main_txt));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tweet_view_lrg_image_holder).getVisibility());

        activity.findViewById(R.id.tweet_view_reply).performClick();
        assertEquals("https://twitter.com/intent/tweet?in_reply_to=9001", opened(activity).toString());

        activity.findViewById(R.id.tweet_view_retweet).performClick();
        assertEquals("https://twitter.com/intent/retweet?tweet_id=9001", opened(activity).toString());

        // Registers a Chrome activity for exactly the retweet intent. Once the package manager
        // resolves that address, the next retweet tap starts an activity in Chrome's package.
        ResolveInfo chrome = new ResolveInfo();
        chrome.activityInfo = new ActivityInfo();
        chrome.activityInfo.packageName = "com.android.chrome";
        chrome.activityInfo.name = "com.google.android.apps.chrome.Main";
        Intent retweet = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/retweet?tweet_id=9001"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(retweet, chrome);
        activity.findViewById(R.id.tweet_view_retweet).performClick();
        assertEquals("com.android.chrome", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void tweetWithoutAnIdCannotBeAnswered() throws Exception {
        // Removing the tweet id from the server item before opening is what gives the screen a
        // tweet with no id. The reply tap must then show a toast and start nothing.
        mServer.state.newsItem("n-22").getAsJsonObject("payload").remove("id_str");
        TweetViewActivity activity = open("n-22");
        assertEquals(View.GONE, activity.findViewById(R.id.tweet_view_lrg_image_holder).getVisibility());

        activity.findViewById(R.id.tweet_view_reply).performClick();
        assertEquals("ERROR: no id", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Counts live threads named Picasso-Dispatcher, the thread the Picasso image loader dispatches
     * on.
     */
    private static long imageThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Picasso-Dispatcher")).count();
    }

    @Test
    public void closingTheScreenStopsItsImageThreads() throws Exception {
        long before = imageThreads();
        // Runs three open-and-close cycles: if each screen left a dispatcher running, the count
        // would end at the baseline plus three and the wait below would not be met.
        for (int i = 0; i < 3; i++) {
            Robolectric.buildActivity(TweetViewActivity.class, intent("n-2")).setup().pause().stop().destroy();
        }
        AppHost.idleUntil("the image threads to stop", () -> imageThreads() <= before);
    }

    @Test
    public void viewAndComposeOpenTwitterWebIntents() throws Exception {
        TweetViewActivity activity = open("n-2");
        TwitterActionsHelper.viewTweet(activity, "lionsfc", "9001");
        assertEquals("https://twitter.com/lionsfc/status/9001", opened(activity).toString());

        // The text is percent-encoded, with the space as %20 and the ampersand as %26. The
        // hashtags lose their leading # and each one is followed by a comma, trailing comma
        // included.
        TwitterActionsHelper.fireComposeWebIntent(activity, "Go team & win", Arrays.asList("#LIOTIG", "derby"));
        assertEquals("https://twitter.com/intent/tweet?text=Go%20team%20%26%20win&hashtags=LIOTIG,derby,", opened(activity).toString());
        // A null text leaves the text parameter out entirely.
        TwitterActionsHelper.fireComposeWebIntent(activity, null, Arrays.asList("BEALIO"));
        assertEquals("https://twitter.com/intent/tweet?hashtags=BEALIO,", opened(activity).toString());
    }
}
