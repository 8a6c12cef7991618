/*
 * Fills a cricket start-of-play row from the same item type and holder as the end-of-play binder.
 * It sets the start heading, a relative time, the team names, fixed zero scores, and a small image
 * or placeholder. A tap opens EventDetailActivity for the item's event id.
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
public class CricketStartOfPlayBinder extends RootBinder<BlankCricketPlayHolder> {

    @Override
    public void setData(final NewsItem.Data dataItem, final View root, final BlankCricketPlayHolder holder) {
        final NewsItem.DataCricketStartAndEndOfPlay specificData = (NewsItem.DataCricketStartAndEndOfPlay) dataItem;
        holder.title.setText(R.string.event_detail_heading_time_start_of_play);
        // Multiplying by the long literal 1000L keeps the millisecond value in long arithmetic.
        holder.subHeading.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.lineOne.setText(specificData.payload.teams.home);
        holder.lineTwo.setText(specificData.payload.teams.away);
        // Both scores are set to the literal "0" and cricketScore is not read, unlike the
        // end-of-play binder.
        holder.scoreHome.setText("0");
        holder.scoreAway.setText("0");

        // A null or empty thumb falls back to the placeholder, so a recycled row never keeps an old image.
        if (TextUtils.isEmpty(specificData.payload.thumb)) {
            holder.smallImg.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            sPicasso.load(specificData.payload.thumb).into(holder.smallImg);
        }

        // A fresh listener per bind captures this item's event id and replaces any listener a
        // reused row carried.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /* Intent for hooking to the event detail activity */
                Intent intent = EventDetailActivity.getStartIntentWithExtras(root.getContext(), specificData.eventid, true, true);
                root.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public BlankCricketPlayHolder createHolderObject() {
        return new BlankCricketPlayHolder();
    }
}
