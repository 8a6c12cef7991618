/*
 * A check-in entry shown in the event detail list, deserialized from the server and bound to a
 * list row. bindData reuses a ViewHolder kept in the row's tag and picks one of two displays. If
 * the entry is the current user's own check-in made through a stub account, the row invites a tap
 * that opens social login and then posts a refresh event. Otherwise it shows the name and an HTML
 * sentence with the follower's ordinal position. The timestamp is stored in seconds and converted
 * to milliseconds for display and ordering.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.ActivityBase;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.event.EventBus;

@SuppressWarnings("unused")
public class CheckInHistory extends EventDetailActivity.GenericEventDetail {
    @SerializedName("_id")
    public String authorId;
    /**
     * Seconds since the epoch; every use multiplies by 1000 to get milliseconds.
     */
    @SerializedName("datetime")
    public long datetimeSecs;
    public String image;
    public String name;
    /**
     * Kept as a string and parsed by getOrdinalFor, so it must hold a decimal integer or binding
     * throws.
     */
    public String number;
    public boolean friend;

    @Override
    public void bindData(View listItem, boolean isNewView, EventItem item) {
        final ViewHolder viewHolder;

        // New rows look up their views once and store them in the tag. Recycled rows read them
        // back, which relies on the tag set at the first bind.
        if (isNewView) {
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) listItem.findViewById(R.id.list_item_event_detail_checking_title);
            viewHolder.subHeadingBlue = (TextView) listItem.findViewById(R.id.list_item_event_detail_checking_sub_heading_blue);
            viewHolder.content = (TextView) listItem.findViewById(R.id.list_item_event_detail_checking_content);
            viewHolder.imageView = (ImageView) listItem.findViewById(R.id.list_item_event_detail_checking_image);
            listItem.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) listItem.getTag();
        }

        // Both conditions must hold: the entry's id equals the signed-in user's auth id, and that
        // user is connected through a stub account.
        if (TextUtils.equals(AccountHelper.getAuthId(),authorId) && AccountHelper.isConnectedViaStub()) {
            // The current user checked in via a stub account; tapping offers a social login
            String title = String.format("  You are the %s follower!",number + getOrdinalFor(number));
            viewHolder.title.setText(title);
            viewHolder.subHeadingBlue.setText(DateUtils.formatTimeAgoIfLastWeek(datetimeSecs * 1000L));
            // This replaces any listener the recycled row had. After login completes, the refresh
            // event asks the event detail screen to reload.
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ActivityBase) view.getContext()).showSocialLogin(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new EventDetailActivity.EventDetailsRefreshEvent());
                        }
                    });
                }
            });
            viewHolder.content.setText(R.string.check_in_tap_to_complete);
        } else {
            // Clearing the listener keeps a recycled row from retaining the login action set by
            // the other branch.
            listItem.setOnClickListener(null);
            viewHolder.title.setText("  " + name);
            viewHolder.subHeadingBlue.setText(DateUtils.formatTimeAgoIfLastWeek(datetimeSecs * 1000L));
            String eventName = item.title;
            String contentFormat = "%s is the <b>%s</b> fanatic to follow <b>%s</b>!";
            // For number "22", the middle placeholder becomes "22nd", and Html.fromHtml turns the
            // b tags into bold spans.
            String descriptionHtml = String.format(contentFormat,name,number + getOrdinalFor(number), eventName);
            viewHolder.content.setText(Html.fromHtml(descriptionHtml));
        }
        // The image is loaded in both branches, so a recycled row never keeps a previous entry's
        // picture.
        PicassoFix.with(listItem.getContext()).load(image).into(viewHolder.imageView);
    }

    /**
     * Integer.parseInt throws NumberFormatException for a null or non-integer string.
     */
    public static String getOrdinalFor(String number) {
        int numberInt = Integer.parseInt(number);
        return getOrdinalFor(numberInt);
    }

    /**
     * A tens digit of 1 forces "th", so 11, 12, 13 and 112 all end in "th", while 21, 22 and 23
     * give "st", "nd" and "rd".
     */
    public static String getOrdinalFor(int value) {
        int onesDigit = value % 10;
        int tensDigit = (value / 10) % 10;
        if (tensDigit == 1) {
            return "th";
        }
        switch (onesDigit) {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }

    @Override
    public int getRowLayout() {
        return R.layout.list_item_event_detail_checkin;
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return EventDetailActivity.EventType.CHECKIN;
    }

    @Override
    public long getTimestampMs() {
        // Same seconds-to-milliseconds conversion as the display; the multiplication is done in
        // long because datetimeSecs is a long.
        return datetimeSecs * 1000;
    }

    /**
     * Caches the row's four views so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView title;
        TextView subHeadingBlue;
        TextView content;
        ImageView imageView;
    }

}
