/*
 * Builds the full-time row of an event detail list from a payload whose thumb, side and scores
 * fields come from the response. The list inflates the view named by getRowLayout, tags the row
 * kind with getEventType, then calls bindData with that view. bindData looks up the child views
 * once, keeps them in a ViewHolder stored as the view's tag, and reuses them when the row is
 * recycled. Team names come from Payload.getTeamName, so event.attractions must hold the home team
 * at index 0 and the away team at index 1.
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

public class FulltimePayload extends Payload {
    public String thumb;
    public String side;

    public Score scores;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_time;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.FULL_TIME;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // isNewView must be true the first time a view is bound, or getTag returns no holder and
        // the cast or a later field access fails. HalftimePayload and KickOffPayloadDefault use
        // this same layout but tag it with their own ViewHolder classes. A recycled view must
        // therefore have been set up by this class.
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

        holder.title.setText(R.string.event_detail_heading_time_full_time);
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        // scores, ige.mDate and event.attractions must all be non-null for the bind to complete.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));

        // This request is made on every bind, new or recycled, so the row shows this payload's
        // thumb.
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
