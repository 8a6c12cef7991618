/*
 * Maps a drop-goal event's JSON and binds it into the same row layout as tries and conversions,
 * under a "DROP-GOAL" title. The row shows the scorer, minute and scoring team, both scores next
 * to the home and away team names, a thumbnail, and how long ago the event happened.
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

public class DropGoalPayload extends Payload {

    @SerializedName("player")
    public String playerName;

    @SerializedName("playerNo")
    public int playerNumber;

    @SerializedName("thumb")
    public String imageThumbnail;

    @SerializedName("scores")
    public Score scores;

    public String side;
    /**
     * An int, so Gson leaves it at 0 when absent and the details line shows "(0')".
     */
    public int minute;
    public Teams teams;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.DROP_GOAL;
    }

    @Override
    public void bindData(View row, boolean isNewView, EventItem eventItem, InGameEvent ige) {
        ViewHolder holder;

        // The first bind of a row caches its views in the tag and later binds reuse them, which
        // only works if the row was created for this payload class.
        if (isNewView) {
            holder = new ViewHolder();
            holder.details = (TextView) row.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView) row.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.title = (TextView) row.findViewById(R.id.event_detail_title);
            holder.icon = (ImageView) row.findViewById(R.id.event_detail_icon);
            holder.goalOne = (TextView) row.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView) row.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView) row.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) row.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) row.findViewById(R.id.list_item_event_detail_sub_image);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        holder.icon.setImageResource(R.drawable.penalty_icon);
        holder.title.setText("DROP-GOAL");
        // For playerName "B", minute 12 and side "away" this gives "B (12') - " plus the away team
        // name from getTeamName.
        holder.details.setText(this.playerName + " (" + this.minute + "') - " + getTeamName(eventItem, this.side));
        // Throws NullPointerException when the JSON had no scores object.
        holder.goalOne.setText(this.scores.home);
        holder.goalTwo.setText(this.scores.away);
        // Score lines are labelled by the fixed home and away keys, independent of side.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        PicassoFix.with(row.getContext()).load(imageThumbnail).into(holder.image);
        // getTimestampMs is mDate in milliseconds, so the adapter must have set mDate.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(ige.getTimestampMs()));
    }

    static class ViewHolder {
        TextView title;
        TextView details;
        TextView time;
        ImageView icon;

        TextView goalOne;
        TextView goalTwo;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
