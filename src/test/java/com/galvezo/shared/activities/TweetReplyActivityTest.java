/*
 * Exercises the tweet reply screen that the Twitter helper opens for a tweet, with the stub server
 * as the tweet endpoint. Each test either links a Twitter account first or leaves the device
 * unlinked. The linked path opens the screen, types text and presses the tweet menu item, then
 * checks the counter, the toasts and the tweets the server stored. The unlinked path never reaches
 * the screen: the helper shows a dialog whose positive button opens the Twitter sign-in screen.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.stubserver.AccountApi;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TweetReplyActivityTest {

    private ReplacementServer mServer;
    private Activity mFrom;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mFrom = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Stores Twitter details for account 7002 as a completed sign-in would, which is what lets the
     * helper open the reply screen instead of the connect dialog.
     */
    private void linkTwitter() {
        TwitterConnectHelper.saveTwitterDetailsAfterGalvezoAuth("7002", "7002-token", "secret");
    }

    /** The reply screen as TwitterActionsHelper opens it for a tweet of @lionsfc. */
    private TweetReplyActivity openReply() {
        // Asks to reply to tweet 9001 of lionsfc and builds the screen from the intent the helper
        // started. It then waits until the user label is filled, so tests see the signed-in
        // handle.
        TwitterActionsHelper.startReplyToTweetProcess(mFrom, 9001L, "lionsfc");
        Intent started = shadowOf(mFrom).getNextStartedActivity();
        assertEquals(TweetReplyActivity.class.getName(), started.getComponent().getClassName());
        TweetReplyActivity reply = Robolectric.buildActivity(TweetReplyActivity.class, started).setup().get();
        AppHost.idleUntil("the current user", () -> ((TextView) reply.findViewById(R.id.tweet_reply_user)).length() > 0);
        return reply;
    }

    /**
     * Replaces the whole text, then presses the tweet menu item to try to post it.
     */
    private static void tweet(TweetReplyActivity reply, String text) {
        ((EditText) reply.findViewById(R.id.tweet_reply_edittext)).setText(text);
        shadowOf(reply).clickMenuItem(R.id.tweet_reply_tweet);
    }

    @Test
    public void replyCountsDownRefusesTooLongAndPosts() {
        linkTwitter();
        TweetReplyActivity reply = openReply();
        EditText text = reply.findViewById(R.id.tweet_reply_edittext);
        TextView counter = reply.getSupportActionBar().getCustomView().findViewById(R.id.tweet_reply_custom_tweet_char_count);
        assertEquals("@lionsfc ", text.getText().toString());
        // The prefilled mention is 9 characters, so the counter starts at 140 - 9 = 131.
        assertEquals("131", counter.getText().toString());
        assertEquals("@natnewfan", ((TextView) reply.findViewById(R.id.tweet_reply_user)).getText().toString());

        // The mention plus 132 letters makes 141 characters, one past 140. The counter therefore
        // reads -1 in red, and the post is refused before anything reaches the server.
        tweet(reply, "@lionsfc " + "a".repeat(132));
        assertEquals("-1", counter.getText().toString());
        assertEquals(Color.RED, counter.getCurrentTextColor());
        assertEquals("Your tweet is too long", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountApi.tweets(mServer).isEmpty());

        tweet(reply, "@lionsfc What a goal!");
        AppHost.idleUntil("the post", reply::isFinishing);
        assertEquals("Tweet posted!", ShadowToast.getTextOfLatestToast());
        JsonObject posted = AccountApi.tweets(mServer).get(0);
        assertEquals("@lionsfc What a goal!", posted.get("text").getAsString());
        assertEquals(9001L, posted.get("in_reply_to_status_id").getAsLong());
        assertEquals("natnewfan", posted.getAsJsonObject("user").get("screen_name").getAsString());
    }

    @Test
    public void refusedPostSaysSoAndLetsTheUserEditAgain() {
        linkTwitter();
        TweetReplyActivity first = openReply();
        tweet(first, "@lionsfc Same again");
        AppHost.idleUntil("the first post", first::isFinishing);
        // Clears the first post's toast, so the wait below only ends on the answer to the second
        // post.
        ShadowToast.reset();

        TweetReplyActivity again = openReply();
        // The same text is posted again and the server refuses it. The screen must stay open and
        // editable, and the server still holds one tweet.
        tweet(again, "@lionsfc Same again");
        AppHost.idleUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Failed to send tweet", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.tweet_reply_edittext).isEnabled());
        assertEquals(1, AccountApi.tweets(mServer).size());
    }

    @Test
    public void withoutTwitterTheUserIsOfferedToConnect() {
        TwitterActionsHelper.startReplyToTweetProcess(mFrom, 9001L, "lionsfc");
        // With no linked account, the helper shows this dialog instead of starting the reply
        // screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You need to be connected to Twitter to perform this action", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(10);
        Intent started = shadowOf(mFrom).getNextStartedActivity();
        assertEquals(TwitterAuthWebHostActivity.class.getName(), started.getComponent().getClassName());
    }
}
