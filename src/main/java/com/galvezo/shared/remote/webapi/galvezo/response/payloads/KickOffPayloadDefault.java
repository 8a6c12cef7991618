/*
 * Builds the kick-off row for events that are not cricket, using the same time layout as half time
 * and full time. The payload carries only a thumbnail, so the scoreboard is fixed at zero each.
 * The heading, time and team names come from the string resource, the in-game event and the event.
 * Child views are looked up once and cached in a ViewHolder stored in the view's tag.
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
import com.galvezo.shared.util.DateUtils;

public class KickOffPayloadDefault extends Payload {
    public String thumb;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.KICK_OFF;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // isNewView must be true on a view's first bind. A recycled view must hold this class's
        // ViewHolder, because the half-time and full-time payloads tag the same layout with their
        // own holder types and the cast would fail.
        if (isNewView) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView) convertView.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView) convertView.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(R.string.event_detail_heading_time_kick_off);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        // Kick-off carries no score field, so both sides are written as 0 on every bind.
        holder.goalOne.setText("0");
        holder.goalTwo.setText("0");
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));
        // A null thumb falls back to the bundled placeholder drawable. A non-null value, even an
        // empty one, is handed to Picasso.
        if (thumb == null) {
            holder.image.setImageResource(R.drawable.galvezo_placeholder);
        }
        else {
            PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
        }
    }

    static class ViewHolder {
        TextView title;
        TextView subHeading;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
