/*
 * Lets the user write a reply to a tweet and post it through a RoboSpice request. getIntent packs
 * the reply-to handle and the tweet id as extras. onCreate builds the action bar, which holds the
 * character counter, then the edit box, whose watcher updates that counter, then asks for the
 * signed-in user's handle. The SpiceManager is started in onStart and stopped in onStop. doReply
 * checks the text and the id, locks the editor and hides the tweet menu item through
 * mSendingTweet, then either finishes on success or unlocks the editor on failure.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.twitter.api.GetTwitterUserName;
import com.galvezo.shared.remote.twitter.api.ReplyToTweet;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.UUID;

/**
 * This class is used to reply to a tweet.
 */
public class TweetReplyActivity extends ActivityBase {

    /*****************
     * Members
     */
    private static final String INTENT_EXTRA_REPLY_TO = "INTENT_EXTRA_REPLY_TO";
    /**
     * Stored as a long extra; doReply reads it with a default of -1 and rejects any negative
     * value.
     */
    private static final String INTENT_EXTRA_TWEET_ID = "INTENT_EXTRA_TWEET_ID";

    // REST service
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    // views
    private EditText mTweetView;
    /**
     * Lives inside the action bar's custom view and is assigned in setupActionBar, not in the
     * activity layout.
     */
    private TextView mCharCount;
    private TextView mAuthedUser;

    /**
     * True while a reply request is in flight; onPrepareOptionsMenu reads it to hide the tweet
     * menu item.
     */
    private boolean mSendingTweet;

    /**
     * Preferred way to call this activity.
     *
     * @param callingActivity The calling activity
     * @param tweetId_ The ID of the tweet you're replying to
     * @param replyToHandle The tweeter handle of the user you are replying to
     * @return This activity ready to be launched
     */
    public static Intent getIntent(Context callingActivity,
                                   long tweetId_,
                                   String replyToHandle) {
        Intent i = new Intent(callingActivity, TweetReplyActivity.class);
        i.putExtra(INTENT_EXTRA_REPLY_TO, replyToHandle);
        i.putExtra(INTENT_EXTRA_TWEET_ID, tweetId_);
        return i;
    }

    /*****************
     * Activity Methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tweet_reply);
        // Must run before setupEditTweetView, because that method's setText fires the text
        // watcher, and the watcher writes to mCharCount, which only exists once the action bar's
        // custom view is set.
        setupActionBar();
        // setup the view to edit the tweet before we send it
        setupEditTweetView();
        // setup the current user logged in
        setupAuthedUsernameView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        mSpiceManager.shouldStop();
        super.onStop();
    }

    /*****************
     * Private Methods
     */
    private void setupAuthedUsernameView() {
        mAuthedUser = (TextView) this.findViewById(R.id.tweet_reply_user);
        // On success the handle is shown with an "@" prefix; on failure only a short toast appears
        // and the view keeps its layout text.
        mSpiceManager.execute(new GetTwitterUserName(), new RequestListener<GetTwitterUserName.Result>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(TweetReplyActivity.this,
                        "Cant get current Twitter user",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSuccess(GetTwitterUserName.Result result) {
                mAuthedUser.setText("@" + result.userTwitterHandle);
            }
        });
    }

    private TextView setupEditTweetView() {
        mTweetView = (EditText) this.findViewById(R.id.tweet_reply_edittext);
        mTweetView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Counts down from a 140-character limit over the whole text. For example, the
                // prefilled "@bob " is 5 characters, leaving 135; 145 characters gives -5, which
                // the branch below shows in red.
                int charsLeft = 140 - mTweetView.getText().length();
                mCharCount.setText(Integer.toString(charsLeft));
                if (charsLeft < 0) {
                    mCharCount.setTextColor(Color.RED);
                } else {
                    mCharCount.setTextColor(Color.WHITE);
                }
            }

        });

        // set the number of chars left
        final String replyTo = TweetReplyActivity.this.getIntent().getStringExtra(
                INTENT_EXTRA_REPLY_TO);
        // Prefills the mention followed by a space, so the reply is addressed and the counter
        // starts below 140.
        mTweetView.setText("@" + replyTo + " ");
        // Moves the cursor to the end so typing continues after the mention.
        mTweetView.setSelection(mTweetView.getText().length());
        return mTweetView;
    }

    /**
     * Locks the editor and sets mSendingTweet, then invalidates the menu so onPrepareOptionsMenu
     * hides the tweet item while the request runs.
     */
    private void doStartSendingTweetUIChanges() {
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        mTweetView.setFocusable(false);
        mTweetView.setEnabled(false);
        mSendingTweet = true;

        supportInvalidateOptionsMenu();
    }

    private void doStopSendingTweetUIChanges() {
        setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        mTweetView.setFocusable(true);
        // setFocusable(false) also cleared touch-mode focusability, so it is restored here before
        // requesting focus; otherwise the box could not take focus from a tap.
        mTweetView.setFocusableInTouchMode(true);
        mTweetView.requestFocus();
        mTweetView.setEnabled(true);
        mSendingTweet = false;

        // Rebuilds the menu so the tweet item shows again now that mSendingTweet is false.
        supportInvalidateOptionsMenu();
    }

    /**
     * Hides the progress indicator from a posted runnable, then sets up the action bar
     * with the custom char count view.
     */
    private void setupActionBar() {
        // The posted runnable runs on the main thread only after the current work, here onCreate,
        // has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.tweet_reply_ab_custom);
        mCharCount = (TextView) getSupportActionBar().getCustomView().findViewById(
                R.id.tweet_reply_custom_tweet_char_count);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /***********
     * Overridden Methods
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tweet_reply, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        // The tweet menu item starts the send; the checks happen inside doReply.
        if (itemId == R.id.tweet_reply_tweet) {
            doReply();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Should we show the tweet button?
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.tweet_reply_tweet) {
                // Hiding the item while sending stops a second tap from firing another request.
                menuItem.setVisible(!mSendingTweet);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private void doReply() {
        final String newTweet = mTweetView.getText().toString();
        // Uses the same 140 limit as the counter. For example, 141 characters shows a toast and
        // sends nothing.
        if (newTweet.length() > 140) {
            Toast.makeText(TweetReplyActivity.this, "Your tweet is too long", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // -1 is the default when the extra is missing, so a missing id and a negative id both stop
        // here.
        long tweetId = this.getIntent().getLongExtra(INTENT_EXTRA_TWEET_ID, -1);
        if (tweetId < 0) {
            Toast.makeText(TweetReplyActivity.this, "Invalid Tweet ID", Toast.LENGTH_SHORT).show();
            return;
        }

        doStartSendingTweetUIChanges();
        UUID.randomUUID().toString();
        // The listener runs on the main thread. Success finishes the activity, and failure
        // re-enables the editor so the user can retry.
        mSpiceManager.execute(new ReplyToTweet(newTweet, tweetId), new RequestListener<ReplyToTweet.Result>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Toast.makeText(TweetReplyActivity.this, "Failed to send tweet", Toast.LENGTH_SHORT).show();
                doStopSendingTweetUIChanges();
            }

            @Override
            public void onRequestSuccess(ReplyToTweet.Result result) {
                // Only a result without an error counts as posted and closes the screen.
                if (result != null && !result.isError()) {
                    Toast.makeText(TweetReplyActivity.this,
                            "Tweet posted!", Toast.LENGTH_LONG).show();
                    TweetReplyActivity.this.finish();
                } else {
                    // A null result or an error result reuses the failure path: the user sees the
                    // failure toast and the editor is unlocked.
                    onRequestFailure(null);
                }
            }
        });
    }
}
