/*
 * Builds the start-of-play row for cricket events: a fixed heading, the in-game event's time, the
 * two team names and a thumbnail. This layout has no score views. It uses the start-of-play line
 * views for the team names, and the child views are cached in a ViewHolder stored in the view's
 * tag on the first bind. Team names come from getTeamName, so event.attractions needs home at
 * index 0 and away at index 1.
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

public class KickOffPayloadCricket extends Payload {
    public String thumb;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_generic_start_and_end_of_play_cricket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.KICK_OFF_CRICKET;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // A recycled view must carry this class's ViewHolder in its tag, set when it was bound
        // with isNewView true. Otherwise the cast fails.
        if (isNewView) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.list_item_event_detail_title);
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_sop_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_sop_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(R.string.event_detail_heading_time_start_of_play);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));
        // A null thumb shows the bundled placeholder drawable instead of starting a Picasso
        // request. Any non-null string, even an empty one, goes to Picasso.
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
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
