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

/**
 * Substitution event row. in, out and side come from the event data; bindData reads in.name and
 * out.name, so neither may be null.
 */
public class SubstitutionPayload extends Payload {

    public String minute;
    public String side;
    public String thumb;

    public SubDetail in;
    public SubDetail out;
    public Score scores;

    public static class SubDetail {

        public String id;
        public String name;
        public String shirtNumber;

    }

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_substitution;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.SUBSTITUTION;
    }

    @Override
    public void bindData(View convertView, boolean firstBind, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        if (firstBind) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // minute is a String here, so "67" gives "67' " followed by the team name for side.
        holder.title.setText(minute + "' " + getTeamName(eventItem, this.side));
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(event.mDate.getTime()));
        // The two leading spaces in these lines separate the player name from the layout's in/out
        // marker.
        holder.eventDetailLineOne.setText("  " + in.name);
        holder.eventDetailLineTwo.setText("  " + out.name);
        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
