/*
 * Binds a tweet news row into a BlankTweetRowHolder. setData builds one click listener that
 * records a Google Tag Manager event through TagUtil and then opens the tweet via
 * TwitterActionsHelper, and attaches it to both the tweet text and the whole row. It fills name,
 * date, handle and linkified text. The large image section is shown only when the tweet has a
 * large image URL, and a placeholder stands in for a missing avatar.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankTweetRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.activities.TweetViewActivity;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

/**
 * Responsible for binding a {@link NewsItem.DataTweet} object with an
 * <code>BlankTweetRowHolder</code> instance.
 */
public class TweetRowBinder extends RootBinder<BlankTweetRowHolder> {


  @Override
  protected void setData(NewsItem.Data dataRow, View root, BlankTweetRowHolder viewHolder) {
    final NewsItem.DataTweet specificData = (NewsItem.DataTweet) dataRow;

    // Built once per bind so the text view and the row share the same tracking and navigation
    // behaviour.
    final View.OnClickListener tweetClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Google Tag Manager feeds tracking
        Map<String, Object> eventMap = DataLayer.mapOf(
            DataLayer.EVENT_KEY, "userAction",
            "screenName", "Feeds",
            "eventCategory", "Read",
            "eventAction", "Feeds + Astro",
            "eventLabel", String.format("Tweet %s", specificData.payload.text));
        // The label embeds the full tweet text, so each tweet yields its own event label.
        TagUtil.tagEvent(mContext, eventMap);

        TwitterActionsHelper.viewTweet(view.getContext(),
            specificData.payload.from_user_twitter_handle,
            specificData.payload.tweetId);
      }
    };

    String name = specificData.payload.from_user_full_name;
    // When the full name is null the title view is left untouched and keeps whatever text it held
    // before.
    if (name != null) {
      viewHolder.titleTv.setText(name.trim());
    }

    viewHolder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
    viewHolder.author.setText("by @" + specificData.payload.from_user_twitter_handle);

    viewHolder.mainText.setText(specificData.payload.text);

    // Linkify.ALL turns web URLs, email addresses, phone numbers and map addresses in the tweet
    // text into tappable links.
    Linkify.addLinks(viewHolder.mainText, Linkify.ALL);
    viewHolder.mainText.setOnClickListener(tweetClickListener);

    // Use tweet icon
    viewHolder.icon.setImageResource(R.drawable.news_icon_tweet);

    // Large image, shown only if the tweet has one
    String largeImageUrl = specificData.getLargeImageUrl();
    // Null and empty URLs both hide the section. Visibility is set in each branch, so the result
    // never depends on the holder's earlier state.
    if (largeImageUrl != null && largeImageUrl.length() > 0) {
      viewHolder.lrgImgHolder.setVisibility(View.VISIBLE);
      sPicasso.load(largeImageUrl).into(viewHolder.lrgImg);
      // The large image opens the tweet in the app's own tweet screen, which shows it full width.
      viewHolder.lrgImg.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // This path opens TweetViewActivity directly with the handle, time, text, avatar, id and
          // image URL. It does not go through TwitterActionsHelper and records no tag event.
          view.getContext().startActivity(TweetViewActivity.getIntent(view.getContext(),
              specificData.payload.from_user_twitter_handle, specificData.datetime, specificData.payload.text,
              specificData.payload.thumb, specificData.payload.tweetId, largeImageUrl));
        }
      });
    } else {
      viewHolder.lrgImgHolder.setVisibility(View.GONE);
    }

    // Small photo
    if (specificData.payload.thumb != null && specificData.payload.thumb.length() > 0) {
      // A null or empty avatar URL gets the placeholder.
      sPicasso.load(specificData.payload.thumb).into(viewHolder.smallPhoto);
    } else {
      viewHolder.smallPhoto.setImageResource(R.drawable.galvezo_placeholder);
    }

    // Tapping anywhere else on the row does the same as tapping the text.
    root.setOnClickListener(tweetClickListener);
  }


  @Override
  public BlankTweetRowHolder createHolderObject() {
    return new BlankTweetRowHolder();
  }
}
