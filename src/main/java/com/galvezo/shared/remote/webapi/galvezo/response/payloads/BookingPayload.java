/*
 * Maps a booking event's JSON and binds it into a booking list row. The row shows the minute in
 * the title's right cell, a yellow or red card icon and heading chosen from type, the event's age
 * taken from the parent InGameEvent, the player name, the team for side, and a thumbnail loaded by
 * PicassoFix.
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
import com.galvezo.shared.util.XLog;

public class BookingPayload extends Payload {

    public String side;
    public String name;
    public String type;
    public String thumb;
    public String minute;

    public Score scores;
    public String shirtNumber;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_booking;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.BOOKING;
    }

    /**
     * A new row has its views looked up once and cached in the tag; a recycled row must come from
     * this same class, since each payload has its own ViewHolder and the cast would otherwise
     * throw ClassCastException.
     */
    @Override
    public void bindData(View row, boolean isNewView, EventItem eventItem, InGameEvent ige) {
        ViewHolder holder;

        if (isNewView) {
            holder = new ViewHolder();
            holder.icon = (ImageView) row.findViewById(R.id.list_item_event_detail_icon);
            holder.title = (TextView) row.findViewById(R.id.list_item_event_detail_title);
            holder.eventDetailTitleRight = (TextView) row.findViewById(R.id.list_item_event_detail_title_right);
            holder.subHeading = (TextView) row.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView) row.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) row.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) row.findViewById(R.id.list_item_event_detail_sub_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // A minute of "23" shows as "23'", and a missing minute shows as "null'".
        holder.eventDetailTitleRight.setText(minute + "'");

        // Compared case-insensitively; any other value only logs a warning and leaves icon and
        // title untouched, so a recycled row keeps the previous card's icon and heading. A null
        // type throws.
        if (type.toLowerCase().equals("yellow")) {
            holder.icon.setImageResource(R.drawable.event_detail_icn_yellow_card);
            holder.title.setText(R.string.event_detail_heading_time_yellow_card);
        } else if (type.toLowerCase().equals("red")) {
            holder.icon.setImageResource(R.drawable.event_detail_icn_red_card);
            holder.title.setText(R.string.event_detail_heading_time_red_card);
        } else {
            XLog.w("invalid type!" + type);
        }
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));

        holder.eventDetailLineOne.setText(name);
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, side));

        PicassoFix.with(row.getContext()).load(thumb).into(holder.image);
    }

    static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
        TextView eventDetailTitleRight;
    }

}
