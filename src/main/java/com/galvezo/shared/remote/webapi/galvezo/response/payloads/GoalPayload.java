/*
 * Builds a goal row. It shows the scorer, the minute and the scoring team in the right-hand title,
 * the time of the in-game event, the running score and both team names, plus a thumbnail. Fields
 * are filled from the response. The list calls bindData with either a freshly inflated
 * list_item_event_detail_goal view or a recycled one.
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

public class GoalPayload extends Payload {
    public String minute;
    public String player;
    public String playerNo;
    public String thumb;
    public String side;

    public Score scores;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_goal;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.GOAL;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        ViewHolder holder;
        // On a new view the child lookups run once and are stored in the tag. A recycled view
        // skips them, so its tag must hold this class's ViewHolder or the cast fails.
        if (isNewView) {
            holder = new ViewHolder();
            holder.eventDetailTitleRight = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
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

        // Example: player "Forward", minute "23" and side "HOME" give "Forward (23') " followed by
        // the first attraction's name, because getTeamName ignores case. A side other than home or
        // away yields an empty team name, leaving a trailing space.
        holder.eventDetailTitleRight.setText(player + " (" + minute + "') " + getTeamName(event, side));
        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        // scores must be non-null. Its home and away values go straight to the two score views.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));

        PicassoFix.with(convertView.getContext()).load(thumb).into(holder.image);
    }

    static class ViewHolder {
        TextView eventDetailTitleRight;
        TextView subHeading;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
