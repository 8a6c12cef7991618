/*
 * Builds a hosted-huddle row and makes a tap on it open the huddle chat. The nested Event supplies
 * the game title and image shown on the row, and the payload's own title names the huddle. On a
 * tap, _id, eventid and title are passed to HuddleChatHostedActivity.getIntent and the resulting
 * activity is started from the row's context. Unlike the score rows, bindData shows no team names,
 * only this payload's fields and the in-game event's time.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.payloads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;

public class HostedHuddlePayload extends Payload {
    public String _id;
    public Event event;
    public String title;
    public String eventid;

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_hosted_huddle;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.HOSTED_HUDDLE;
    }

    @Override
    public void bindData(View convertView, boolean isNewView, EventItem event, InGameEvent ige) {
        // The listener is set on every bind, new or recycled. It replaces any earlier one, so a
        // reused row opens the huddle of the payload last bound to it. It reads _id, eventid and
        // title when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to Hosted Huddle
                v.getContext().startActivity(
                        HuddleChatHostedActivity.getIntent(v.getContext(),
                                _id,
                                false,
                                eventid,
                                title
                        )
                );
            }
        });

        // get the view holder
        ViewHolder holder;
        // Lookups run only for a new view. A recycled view must already carry this class's
        // ViewHolder in its tag, or the cast fails.
        if (isNewView) {
            holder = new ViewHolder();
            holder.subHeading = (TextView) convertView.findViewById(R.id.list_item_event_detail_sub_heading_blue);
            holder.titleTv = (TextView) convertView.findViewById(R.id.list_item_event_detail_hh_game);
            holder.huddleTitleTv = (TextView) convertView.findViewById(R.id.list_item_event_detail_hh_title);
            holder.image = (ImageView) convertView.findViewById(R.id.list_item_event_detail_image);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.subHeading.setText(DateUtils.formatTimeAgoIfLastWeek(ige.mDate.getTime()));
        // this.event is the payload's own Event, which the parameter of the same name hides. It
        // must be non-null or binding throws here.
        holder.titleTv.setText(this.event.title);
        holder.huddleTitleTv.setText(this.title);

        PicassoFix.with(convertView.getContext()).load(this.event.image).into(holder.image);
    }

    static class ViewHolder {
        ImageView image;
        TextView subHeading;
        TextView titleTv;
        TextView huddleTitleTv;
    }

    public static class Event {
        public String title;
        public String image;
    }
}
