/*
 * Builds the half-time row: a fixed heading, the time of the in-game event, the score at the break
 * taken from scores, both team names and a thumbnail. It shares the list_item_event_detail_time
 * layout with the full-time and default kick-off payloads. It differs from the full-time one only
 * in its heading string, its event type and having no side field. Child views are found once and
 * cached in a ViewHolder held in the view's tag.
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

public class HalftimePayload extends Payload {
    public String thumb;
    public Score scores;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.HALF_TIME;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // A recycled view must carry this class's ViewHolder in its tag, set when it was first
        // bound with isNewView true. The other payloads sharing this layout tag it with their own
        // holder types, so a view set up by one of them fails the cast.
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

        holder.title.setText(R.string.event_detail_heading_time_half_time);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        // scores, ige.mDate and event.attractions must be non-null. The attractions array needs at
        // least two entries, home first, for binding to finish.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));

        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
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
