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

/**
 * Try event row. The SerializedName annotations map JSON keys such as "player" and "thumb" onto
 * these field names.
 */
public class TryPayload extends Payload {

    @SerializedName("player")
    public String playerName;

    @SerializedName("scores")
    public Score scores;

    public String side;
    public int minute;
    public Teams teams;

    @SerializedName("playerNo")
    public int playerNumber;

    @SerializedName("thumb")
    public String imageThumbnail;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_try;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.TRY;
    }

    @Override
    public void bindData(View convertView, boolean firstBind, EventItem eventItem, InGameEvent event) {
        ViewHolder holder;
        if (firstBind) {
            holder = new ViewHolder();
            holder.details = (TextView) convertView.findViewById(R.id.list_item_event_detail_title_right);
            holder.time = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.goalOne = (TextView) convertView.findViewById(R.id.event_detail_goal_one);
            holder.goalTwo = (TextView) convertView.findViewById(R.id.event_detail_goal_two);
            holder.eventDetailLineOne = (TextView) convertView.findViewById(R.id.event_detail_line_one);
            holder.eventDetailLineTwo = (TextView) convertView.findViewById(R.id.event_detail_line_two);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_sub_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // minute is an int, so 54 gives "<player> (54') - <team>".
        holder.details.setText(playerName + " (" + minute + "') - " + getTeamName(eventItem, side));
        holder.goalOne.setText(scores.home);
        holder.goalTwo.setText(scores.away);
        // The score lines always use the fixed "home" and "away" sides, whichever side scored.
        holder.eventDetailLineOne.setText(getTeamName(eventItem, "home"));
        holder.eventDetailLineTwo.setText(getTeamName(eventItem, "away"));
        PicassoFix.with(convertView.getContext()).load(imageThumbnail).into(holder.image);
        // Unlike the substitution row, the time comes from getTimestampMs rather than mDate.
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(event.getTimestampMs()));
    }

    static class ViewHolder {
        TextView details;
        TextView goalOne;
        TextView goalTwo;
        TextView time;
        TextView eventDetailLineOne;
        TextView eventDetailLineTwo;
        ImageView image;
    }
}
