/*
 * Builds a penalty row in the try layout. It shows a penalty icon and a fixed "PENALTY" title, the
 * player, minute and team, the running score, both team names, a thumbnail and the in-game event's
 * time. Gson fills the fields from the response. SerializedName maps the JSON keys thumb, player,
 * playerNo and scores onto the longer field names. side, minute and teams have no annotation, so
 * they bind by field name, and renaming one of them changes the key Gson expects.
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

public class PenaltyPayload extends Payload {
    public String side;
    /**
     * This is an int, so a missing minute stays 0 after Gson parsing and prints as "(0')".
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
        return EventDetailActivity.EventType.PENALTY;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // get the view holder
        ViewHolder holder;
        // Lookups run only for a new view. A recycled view must carry this class's ViewHolder in
        // its tag. PenaltyTryPayload uses the same layout with its own holder class, so a view it
        // set up fails the cast here.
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
        holder.title.setText("PENALTY");
        // Example: playerName "Forward", minute 67 and side "away" give "Forward (67') - "
        // followed by the second attraction's name. An unrecognised side gives an empty team name
        // after the dash.
        holder.details.setText(playerName + " (" + minute + "') - " + getTeamName(event, side));
        // scores must be non-null, and event.attractions needs at least two entries for the team
        // lines.
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        holder.eventDetailLineOne.setText(getTeamName(event, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(event, "away"));

        PicassoFix.with(convertView.getContext()).load(imageThumbnail).into(holder.image);
        // The time comes from ige.getTimestampMs(), whereas the time-row and goal payloads read
        // ige.mDate.getTime().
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
