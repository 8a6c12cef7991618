/*
 * Fills a cricket end-of-play row: a fixed heading string, a relative time, the home and away team
 * names with their score strings, and a small image or placeholder. A tap opens
 * EventDetailActivity for the item's event id. CricketStartOfPlayBinder uses the same item type
 * and holder; the two differ in the heading and in where the scores come from.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankCricketPlayHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.activities.EventDetailActivity;

/**
 * Cricket Play Binder
 */
public class CricketEndOfPlayBinder extends RootBinder<BlankCricketPlayHolder> {

    @Override
    protected void setData(final NewsItem.Data dataItem, final View root, final BlankCricketPlayHolder holder) {
        final NewsItem.DataCricketStartAndEndOfPlay specificData = (NewsItem.DataCricketStartAndEndOfPlay) dataItem;
        holder.title.setText(R.string.event_detail_heading_time_end_of_play);
        // The datetime is multiplied by 1000 with a long literal, so the product stays long and
        // cannot overflow int.
        holder.subHeading.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.lineOne.setText(specificData.payload.teams.home);
        holder.lineTwo.setText(specificData.payload.teams.away);
        // Each side's score string is built by the cricketScore object, not formatted here.
        holder.scoreHome.setText(specificData.payload.cricketScore.getHomeDisplayString());
        holder.scoreAway.setText(specificData.payload.cricketScore.getAwayDisplayString());
        // A null or empty thumb shows the bundled placeholder, so a reused row does not keep the image from
        // its earlier item.
        if (TextUtils.isEmpty(specificData.payload.thumb)) {
            holder.smallImg.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            sPicasso.load(specificData.payload.thumb).into(holder.smallImg);
        }

        // Each bind installs a new listener that captures this item, replacing the listener a
        // reused row carried for an earlier item.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Intent for hooking to the event detail activity */
                Intent intent = EventDetailActivity.getStartIntentWithExtras(root.getContext(), specificData.eventid, true, true);
                // The activity is started from the row's own context.
                root.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public BlankCricketPlayHolder createHolderObject() {
        return new BlankCricketPlayHolder();
    }
}
