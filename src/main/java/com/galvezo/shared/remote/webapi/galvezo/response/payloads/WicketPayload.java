package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;

public class WicketPayload extends Payload {

    public CricketWicket wicket;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_generic_cricket_wicket;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.WICKET;
    }

    @Override
    public void bindData(View convertView, boolean firstBind, EventItem eventItem, InGameEvent event) {
        WicketPayload.ViewHolder holder;

        if (firstBind) {
            holder = new WicketPayload.ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.generic_row_wicket_title);
            holder.time = (TextView) convertView.findViewById(R.id.generic_row_wicket_time);
            holder.contents = (TextView) convertView.findViewById(R.id.generic_row_wicket_content);
            holder.contents2 = (TextView) convertView.findViewById(R.id.generic_row_wicket_content2);
            convertView.setTag(holder);
        } else {
            holder = (WicketPayload.ViewHolder) convertView.getTag();
        }

        holder.title.setText("Wicket!");
        holder.time.setText(DateUtils.formatTimeAgoIfLastWeek(event.getTimestampMs()));

        formatContentLines(wicket, holder.title, holder.contents);
        // The second line is cleared because the holder and its views are reused between rows.
        holder.contents2.setText("");
    }

    /**
     * The title becomes "Wicket! <long name> <runs> (<balls>)", e.g. "45 (60)". The dismissal line
     * is parsed as HTML, so its markup is rendered.
     */
    private static void formatContentLines(CricketWicket wicket, TextView titleField, TextView contentField) {
        String playerCharacteristics = wicket.player.cardName.longStr + " " + wicket.runs + " (" + wicket.balls + ")";

        titleField.setText("Wicket! " + playerCharacteristics);
        contentField.setText(Html.fromHtml(wicket.formatDismissalLine()));

    }

    static class ViewHolder {
        TextView title;
        TextView time;
        TextView contents;
        TextView contents2;
    }

}
