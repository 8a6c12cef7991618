/*
 * Binds a cricket wicket news row into a BlankWicketRowHolder. It shows a "Wicket!" title, the
 * relative time, and two HTML-formatted lines that formatContentLines builds from the
 * CricketWicket payload. Tapping the row opens EventDetailActivity for the payload's event id.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankWicketRowHolder;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;

/**
 * Responsible for binding a {@link NewsItem.DataCricketWicket} object with an
 * <code>BlankWicketRowHolder</code> instance.
 */
public class WicketRowBinder extends RootBinder<BlankWicketRowHolder> {


  @Override
  protected void setData(final NewsItem.Data dataRow, final View root, BlankWicketRowHolder viewHolder) {

    final NewsItem.DataCricketWicket specificData = (NewsItem.DataCricketWicket) dataRow;

    viewHolder.title.setText("Wicket! " + specificData.payload.title);
    viewHolder.time.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));

    formatContentLines(specificData.payload.wicket, viewHolder.contents, viewHolder.contents2);

    root.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Intent intent = EventDetailActivity.getStartIntentWithExtras(root.getContext(), specificData.payload.eventid, true, true);

        root.getContext().startActivity(intent);
      }
    });
  }


  @Override
  public BlankWicketRowHolder createHolderObject() {
    return new BlankWicketRowHolder();
  }


  /**
   * Fills the given TextViews with the batsman line and the dismissal line of the wicket.
   */
  private static void formatContentLines(CricketWicket wicket, TextView contents, TextView contents2) {
    // The batsman line gives name, runs and balls in brackets, so longStr "J Smith", runs 45 and
    // balls 60 produce "J Smith 45 (60)".
    final String playerName = wicket.player.cardName.longStr + " " + wicket.runs + " (" + wicket.balls + ")";
    // Only the "Batsman: " label is bold; the name and score follow in normal weight.
    contents.setText(Html.fromHtml("<b>" + "Batsman: " + "</b>" + playerName + "</br>"));

    // The dismissal text comes from CricketWicket.formatDismissalLine and is parsed as HTML, so
    // any tags it returns are rendered.
    contents2.setText(Html.fromHtml(wicket.formatDismissalLine()));
  }
}
