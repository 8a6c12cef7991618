/*
 * Binds a thumbs-up or thumbs-down news row into a BlankSmallThumbHolder and makes the row open
 * the rated article. setData picks the icon from payload.item.type, fills name, date and
 * thumbnail, and renders getMainText as HTML so the article title appears bold. The click listener
 * passes the article id and title to NewsItemHtmlFragmentActivity.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.remote.AccountHelper;

/**
 * Responsible for binding a {@link NewsItem.DataSocialThumb} object with an
 * <code>BlankSmallThumbHolder</code> instance.
 */
public class SocialThumbBinder extends RootBinder<BlankSmallThumbHolder> {


  @Override
  protected void setData(final NewsItem.Data dataRow, final View root, BlankSmallThumbHolder viewHolder) {

    final NewsItem.DataSocialThumb specificData = (NewsItem.DataSocialThumb) dataRow;

    // Only the exact string "down" counts as a thumbs-down; every other type, including unexpected
    // values, shows the thumbs-up icon.
    if (specificData.payload.item.type.equals("down"))
      viewHolder.icon.setImageResource(R.drawable.news_icon_thumbs_down);
    else
      viewHolder.icon.setImageResource(R.drawable.news_icon_thumbs_up);

    viewHolder.title.setText(specificData.payload.user.name);
    // The timestamp is scaled by 1000 as a long before DateUtils formats it as an interval.
    viewHolder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
    viewHolder.mainText.setText(Html.fromHtml(getMainText(specificData)));
    if (specificData.payload.user.image == null) {
      viewHolder.thumb.setImageResource(R.drawable.galvezo_placeholder);
    } else {
      sPicasso.load(specificData.payload.user.image).into(viewHolder.thumb);
    }

    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Open the internal html article...
        Intent intent = new Intent(mContext, NewsItemHtmlFragmentActivity.class);
        // These string keys are the only link to the receiving activity, so renaming one here
        // needs the same change where the extras are read.
        intent.putExtra("ArticleId", specificData.payload.item.id);
        intent.putExtra("ArticleTitle", specificData.payload.item.payload.title);
        // The Intent is built with mContext but started from the row's own context.
        root.getContext().startActivity(intent);
      }
    });
  }


  /**
   * Convenient method for constructing the desired String for the given {@link NewsItem.DataSocialThumb} object.
   */
  private String getMainText(NewsItem.DataSocialThumb dataRow) {
    final StringBuilder stringBuilder = new StringBuilder();
    // Comparing the signed-in id with the rater's id decides both "You" and the verb form.
    final boolean ownItem = AccountHelper.getAuthId().equals(dataRow.payload.user.id);

    // Name of user or "You" if it's the user's post...
    if (ownItem) {
      stringBuilder.append("You ");
    } else {
      stringBuilder.append(dataRow.payload.user.name + " ");
    }

    // Thumbs up or down detail...
    if (dataRow.payload.item.type.equals("down"))
      stringBuilder.append("dis");

    // A "dis" appended just before turns this into dislike or dislikes. For example, another
    // user's thumbs-down gives "Ann dislikes" and the owner's thumbs-up gives "You like".
    if (ownItem) {
      stringBuilder.append("like ");
    } else {
      stringBuilder.append("likes ");
    }

    // The title is wrapped in quotes and bold tags, e.g. <b>"Final report"</b>, which
    // Html.fromHtml in setData shows as bold quoted text.
    stringBuilder.append("<b>\"").append(dataRow.payload.item.payload.title).append("\"</b>");

    return stringBuilder.toString();
  }


  @Override
  public BlankSmallThumbHolder createHolderObject() {
    return new BlankSmallThumbHolder();
  }
}
