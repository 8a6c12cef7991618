/*
 * Builds a penalty-try row in the try layout. It shows a penalty icon and a fixed "PENALTY TRY"
 * title, the player, minute and team, the running score, both team names, a thumbnail and the
 * in-game event's time. Gson fills the fields, with SerializedName mapping the JSON keys thumb,
 * player, playerNo and scores to the longer names, while side, minute and teams bind by field
 * name. The bind matches PenaltyPayload except for the title text and the event type it reports.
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
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Teams;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.annotations.SerializedName;

public class PenaltyTryPayload extends Payload {
    public String side;
    /**
     * This is an int, so an absent minute stays 0 and shows as "(0')". It is concatenated as a
     * number, not formatted.
     */
    public int minute;
    @SerializedName("thumb")
    public String imageThumbnail;
    @SerializedName("player")
    public String playerName;
    @SerializedName("playerNo")
    public int playerNumber;
    @SerializedName("scores")
    public Score scores;
    public Teams teams;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.PENALTY_TRY;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // isNewView must be true on a view's first bind. A recycled view must hold this class's
        // ViewHolder, since PenaltyPayload tags the same layout with a different holder type and
        // the cast would fail.
        if (isNewView) {
            holder = new ViewHolder();
            holder.details = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.title = (TextView) convertView.findViewById(R.id.event_detail_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.event_detail_icon);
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

        holder.icon.setImageResource(R.drawable.penalty_icon);
        // This is fixed text rather than a string resource. Together with getEventType, it is what
        // tells this row apart from PenaltyPayload's.
        holder.title.setText("PENALTY TRY");
        // Example: playerName "Forward", minute 12 and side "Home" give "Forward (12') - "
        // followed by the first attraction's name, because getTeamName lowercases the side before
        // comparing.
        holder.details.setText(playerName + " (" + minute + "') - " + getTeamName(event, side));
        // scores must be non-null. event.attractions needs a home entry at index 0 and an away
        // entry at index 1.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));

        PicassoFix.with(convertView.getContext()).load(imageThumbnail).into(holder.image);
        // The time is read with ige.getTimestampMs(), as in PenaltyPayload, rather than from
        // ige.mDate.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(ige.getTimestampMs()));
    }

    static class ViewHolder {
        TextView details;
        TextView time;
        TextView title;
        ImageView icon;
        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }

}
