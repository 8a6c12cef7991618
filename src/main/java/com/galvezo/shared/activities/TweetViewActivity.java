/*
 * Shows a single tweet from intent extras: author handle, relative time, linkified text, thumbnail
 * and an optional large image. Images load through a Picasso instance owned by the activity; its
 * listener logs failed loads, and it is shut down in onDestroy. The reply and retweet buttons
 * route through onClick, which reads the tweet id string extra and hands it to
 * TwitterActionsHelper to open the matching web intent. When the id is missing or empty, a toast
 * is shown instead.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

/**
 * This is an Activity which shows a single tweet.
 */
public class TweetViewActivity extends ActivityBase implements View.OnClickListener {

    /*****************
     * Members
     */
    public static final String INTENT_EXTRA_AUTHOR = "INTENT_EXTRA_AUTHOR";
    /**
     * Holds seconds since the epoch; setViewData multiplies by 1000 before formatting.
     */
    public static final String INTENT_EXTRA_DATETIME = "INTENT_EXTRA_DATETIME";
    public static final String INTENT_EXTRA_THUMB_URL = "INTENT_EXTRA_THUMB_URL";
    public static final String INTENT_EXTRA_TWEET = "INTENT_EXTRA_TWEET";
    public static final String INTENT_EXTRA_LRG_URL = "INTENT_EXTRA_LRG_URL";
    /**
     * A String here, unlike the long id that the reply screen takes.
     */
    public static final String INTENT_EXTRA_TWEET_ID = "INTENT_EXTRA_TWEET_ID";

    /**
     * One Picasso instance per activity, whose listener logs every failed image load. It is shut
     * down in onDestroy.
     */
    private Picasso mPicasso = PicassoFix.getSafeBuilder()
            .listener(new PicassoListener())
            .build();

    /**
     * Preferred way to call this activity.
     *
     * @param tweetDatetime  integer unix date, NOT in milliseconds.
     * @param largeImgUrl    optional, only added when not null.
     */
    public static Intent getIntent(Context callingActivity,
                                   String authorHandle,
                                   long tweetDatetime,
                                   String tweetText,
                                   String thumbUrl,
                                   String twId,
                                   String largeImgUrl) {
        Intent i = new Intent(callingActivity, TweetViewActivity.class);
        i.putExtra(INTENT_EXTRA_AUTHOR, authorHandle);
        i.putExtra(INTENT_EXTRA_DATETIME, tweetDatetime);
        i.putExtra(INTENT_EXTRA_TWEET, tweetText);
        i.putExtra(INTENT_EXTRA_THUMB_URL, thumbUrl);
        i.putExtra(INTENT_EXTRA_TWEET_ID, twId);
        // The extra is left out entirely when there is no large image, because setViewData checks
        // hasExtra, not null, to decide whether to show the image holder.
        if (largeImgUrl != null) {
            i.putExtra(INTENT_EXTRA_LRG_URL, largeImgUrl);
        }
        return i;
    }

    /*****************
     * Norms
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.activity_tweet_view);
        setViewData();
        setClickListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this activity's own Picasso threads and clears its cache.
        mPicasso.shutdown();
    }

    /*****************
     * Helpers
     */
    private void setViewData() {
        TextView subtitle = (TextView) this.findViewById(R.id.sub_title_text);
        TextView authorView = (TextView) this.findViewById(R.id.tweet_view_author);
        TextView dateView = (TextView) this.findViewById(R.id.tweet_view_date);
        TextView tweetview = (TextView) this.findViewById(R.id.tweet_view_main_txt);
        ImageView thumb = (ImageView) this.findViewById(R.id.tweet_view_thumb);
        RelativeLayout lrgImgHolder = (RelativeLayout) this.findViewById(R.id.tweet_view_lrg_image_holder);
        ImageView lrgImg = (ImageView) this.findViewById(R.id.tweet_view_lrg_img);

        subtitle.setText(getResources().getString(R.string.tweet_view_sub_title));

        authorView.setText("@" + getIntent().getStringExtra(INTENT_EXTRA_AUTHOR));
        // -1 is the default when the extra is absent; it is still passed on, as -1000 ms.
        long tweetTimeInSeconds = getIntent().getLongExtra(INTENT_EXTRA_DATETIME, -1);
        // Converts seconds to milliseconds in long arithmetic. For example, 1,400,000,000 s
        // becomes 1,400,000,000,000 ms, which is then formatted as an interval.
        dateView.setText(DateUtils.getTimeInterval(tweetTimeInSeconds * 1000));
        tweetview.setText(getIntent().getStringExtra(INTENT_EXTRA_TWEET));
        // Turns web URLs, email addresses, phone numbers and map addresses in the tweet text into
        // tappable links.
        Linkify.addLinks(tweetview, Linkify.ALL);
        if (getIntent().hasExtra(INTENT_EXTRA_LRG_URL)) {
            // The holder is made visible only on this path, and only then is the large image
            // loaded into it.
            lrgImgHolder.setVisibility(View.VISIBLE);
            mPicasso.load(
                    getIntent().getStringExtra(INTENT_EXTRA_LRG_URL)).into(lrgImg);
        }
        // The thumbnail is loaded whether or not a large image exists; failures go to
        // PicassoListener.
        mPicasso.load(
                getIntent().getStringExtra(INTENT_EXTRA_THUMB_URL)).into(thumb);
    }

    private void setClickListeners() {
        findViewById(R.id.tweet_view_reply).setOnClickListener(this);
        findViewById(R.id.tweet_view_retweet).setOnClickListener(this);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for both buttons, so the view id decides the action.
        if (v.getId() == R.id.tweet_view_reply) {
            // reply
            replyClicked();
        } else if (v.getId() == R.id.tweet_view_retweet) {
            // retweet
            retweetClicked();
        }
    }

    private void replyClicked() {
        String tweetId = TweetViewActivity.this.getIntent().getStringExtra(INTENT_EXTRA_TWEET_ID);
        // A null or empty id shows an error toast instead of opening the reply web intent.
        if (tweetId != null && tweetId.length() != 0){
            TwitterActionsHelper.fireReplyWebIntent(TweetViewActivity.this, tweetId);
        } else {
            Toast.makeText(TweetViewActivity.this, "ERROR: no id", Toast.LENGTH_LONG).show();
        }
    }

    private void retweetClicked() {
        String tweetId = TweetViewActivity.this.getIntent().getStringExtra(INTENT_EXTRA_TWEET_ID);
        // Same guard as for replies: an empty or missing id never reaches the retweet web intent.
        if (tweetId != null && tweetId.length() != 0){
            TwitterActionsHelper.fireRetweetWebIntent(TweetViewActivity.this, tweetId);
        } else {
            Toast.makeText(TweetViewActivity.this, "ERROR: no id", Toast.LENGTH_LONG).show();
        }
    }

    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            // Logs only a warning with the URI and the exception message; the image view is left
            // as it was.
            XLog.w("Image load failed: " + uri + " : " + exception.getMessage());
        }
    }
}
