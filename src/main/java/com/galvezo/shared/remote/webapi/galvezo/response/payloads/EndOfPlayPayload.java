/*
 * Maps an end-of-play event's JSON and binds it into the start-and-end-of-play row layout. The row
 * gets a fixed heading, the event's age, the home and away scores in the left cells beside the two
 * team names, and a thumbnail loaded by PicassoFix.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Score;
import com.galvezo.shared.util.DateUtils;

public class EndOfPlayPayload extends Payload {

    public String thumb;
    public String side;
    /**
     * Read from the key "score", not "scores" as in the other payloads here; a missing object
     * makes bindData throw NullPointerException.
     */
    public Score score;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_generic_start_and_end_of_play_cricket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.END_OF_PLAY;
    }

    @Override
    public void bindData(View row, boolean isNewView, EventItem eventItem, InGameEvent ige) {
        ViewHolder holder;

        // A new row caches its looked-up views in the tag; a reused row is expected to hold this
        // class's ViewHolder.
        if (isNewView) {
            holder = new ViewHolder();
            holder.title = (TextView) row.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView) row.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView) row.findViewById(R.id.event_detail_sop_line_one_score_left);
            holder.goalOneRight = (TextView) row.findViewById(R.id.event_detail_sop_line_one_score_right);
            holder.goalTwo = (TextView) row.findViewById(R.id.event_detail_sop_line_two_score_left);
            holder.goalTwoRight = (TextView) row.findViewById(R.id.event_detail_sop_line_two_score_right);
            holder.eventDetailLineOne = (TextView) row.findViewById(R.id.event_detail_sop_line_one);
            holder.eventDetailLineTwo = (TextView) row.findViewById(R.id.event_detail_sop_line_two);
            holder.image = (ImageView) row.findViewById(R.id.list_item_event_detail_sub_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.title.setText(R.string.event_detail_heading_time_end_of_play);
        // ige.mDate must be non-null; its milliseconds feed the time-ago text.
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));

        holder.goalOne.setText(this.score.home);
        // The right-hand score cells are cleared on each bind, so a reused row shows nothing left
        // over there.
        holder.goalOneRight.setText("");
        holder.goalTwo.setText(this.score.away);
        holder.goalTwoRight.setText("");
        // Team labels come from the fixed home and away keys.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));

        // thumb is passed straight to PicassoFix and loaded into the sub image.
        PicassoFix.with(row.getContext()).load(thumb).into(holder.image);
    }

    static class ViewHolder {
        TextView title;
        TextView goalOne;
        TextView goalOneRight;
        TextView goalTwo;
        TextView goalTwoRight;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }


}
