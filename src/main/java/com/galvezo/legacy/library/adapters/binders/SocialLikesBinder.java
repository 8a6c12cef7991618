/*
 * Binds a social-like news row into a BlankSmallThumbHolder. setData casts the generic row to
 * DataSocialLike, fills the icon, user name, relative date and thumbnail, and hands the sentence
 * to setLikesText. setLikesText compares the signed-in id from AccountHelper with the liker's id
 * to choose between "You like" and "<name> likes", then joins the liked attraction names.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.remote.AccountHelper;

/**
 * Responsible for binding a {@link NewsItem.DataSocialLike} object with an
 * <code>BlankSmallThumbHolder</code> instance.
 */
public class SocialLikesBinder extends RootBinder<BlankSmallThumbHolder> {


  @Override
  protected void setData(final NewsItem.Data dataRow, View root, BlankSmallThumbHolder viewHolder) {

    // The cast assumes only DataSocialLike rows are routed to this binder; any other Data subtype
    // throws ClassCastException here.
    final NewsItem.DataSocialLike data = (NewsItem.DataSocialLike) dataRow;

    viewHolder.icon.setImageResource(R.drawable.news_icon_social_like);
    viewHolder.title.setText(data.payload.user.name);
    // Multiplying by the long literal 1000L makes the product a long, so a large int datetime
    // cannot overflow when scaled.
    viewHolder.date.setText(DateUtils.getTimeInterval(data.datetime * 1000L));

    setLikesText(viewHolder.mainText, data);

    // A null image gets the bundled placeholder; otherwise sPicasso loads the user image URL into
    // the thumb.
    if (data.payload.user.image == null) {
      viewHolder.thumb.setImageResource(R.drawable.galvezo_placeholder);
    } else {
      sPicasso.load(data.payload.user.image).into(viewHolder.thumb);
    }

    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
      }
    });
  }


  @Override
  public BlankSmallThumbHolder createHolderObject() {
    return new BlankSmallThumbHolder();
  }


  /**
   * Convenient method for constructing the desired text for the given {@link NewsItem.DataSocialLike}
   * object.
   */
  private static void setLikesText(TextView textView, NewsItem.DataSocialLike data) {
    final StringBuilder stringBuilder = new StringBuilder();
    // ownItem decides both the subject and the verb form below.
    final boolean ownItem = AccountHelper.getAuthId().equals(data.payload.user.id);

    if (ownItem)
      stringBuilder.append("You");
    else
      stringBuilder.append(data.payload.user.name);

    if (ownItem)
      stringBuilder.append(" like ");
    else
      stringBuilder.append(" likes ");

    if (data.payload.attractions.length == 1) {
      stringBuilder.append(data.payload.attractions[0].name);
    }
    else {
      // Names are joined with ", " and the last one with " & ", so A, B, C gives "A, B & C". An
      // empty array skips the loop and leaves only the subject and verb.
      for (int i = 0; i < data.payload.attractions.length; i++) {
        if (i > 0) {
          if (i == data.payload.attractions.length - 1)
            stringBuilder.append(" & ");
          else
            stringBuilder.append(", ");
        }

        stringBuilder.append(data.payload.attractions[i].name);

        // At most eight names are shown. With ten attractions, index 7 appends H and then " & 2
        // more", giving "A, B, C, D, E, F, G, H & 2 more". With exactly eight the check is false,
        // and H is joined by " & " as the last name.
        if (i == 7 && data.payload.attractions.length > 8) {
          // We should add "x more" here, if there are more likes than we display...
          stringBuilder.append(" & ");
          stringBuilder.append(data.payload.attractions.length - 8);
          stringBuilder.append(" more");
          break;
        }
      }
    }

    textView.setText(stringBuilder.toString());
  }
}
