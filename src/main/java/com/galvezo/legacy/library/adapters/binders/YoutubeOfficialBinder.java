/*
 * Binds an official YouTube video row into a BlankYoutubeOfficialRowHolder and makes the row play
 * the video. setData fills the trimmed title, author, relative date, linkified excerpt and
 * thumbnail. The click listener turns the embed URL in content into a video id and hands it to
 * OpenYouTubePlayerActivity.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankYoutubeOfficialRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.keyes.youtube.OpenYouTubePlayerActivity;

/**
 * Responsible for binding a {@link NewsItem.DataYoutubeOfficial} object with an
 * <code>BlankYoutubeOfficialRowHolder</code> instance.
 */
public class YoutubeOfficialBinder extends RootBinder<BlankYoutubeOfficialRowHolder> {


  /**
   * This override is public, which widens the protected access of setData in the other binders.
   */
  @Override
  public void setData(final NewsItem.Data dataRow, final View root, BlankYoutubeOfficialRowHolder viewHolder) {

    final NewsItem.DataYoutubeOfficial specificData = (NewsItem.DataYoutubeOfficial) dataRow;

    // Set title
    String titleTrim = specificData.title.trim();
    if (titleTrim != null) {
      viewHolder.title.setText(titleTrim);
    }

    // Set author
    viewHolder.author.setText(specificData.author);

    // Set date
    viewHolder.date.setText(DateUtils.getTimeInterval(specificData.date * 1000L));

    // Set excerpt
    viewHolder.mainText.setText(specificData.excerpt);
    Linkify.addLinks(viewHolder.mainText, Linkify.ALL);

    // Set thumb
    if (!TextUtils.isEmpty(specificData.thumbnail)) {
      // TextUtils.isEmpty treats null and "" alike, so both fall back to the placeholder.
      sPicasso.load(specificData.thumbnail).into(viewHolder.thumb);
    } else {
      viewHolder.thumb.setImageResource(R.drawable.galvezo_placeholder);
    }

    // Play video
    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // Strip the embed prefix to leave the video id
        String videoId = specificData.content.replace("http://www.youtube.com/embed/", "");

        Intent intent = new Intent(null, Uri.parse("ytv://" + videoId), root.getContext(),
            OpenYouTubePlayerActivity.class);
        root.getContext().startActivity(intent);
      }
    });
  }


  @Override
  public BlankYoutubeOfficialRowHolder createHolderObject() {
    return new BlankYoutubeOfficialRowHolder();
  }
}
