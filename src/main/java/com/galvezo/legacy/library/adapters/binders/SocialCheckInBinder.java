/*
 * Binds a check-in row from NewsItem.DataSocialCheckIn: the user name as title, a relative time,
 * an HTML sentence with the event title in bold, and the user's image or a placeholder. A tap only
 * logs a warning and opens nothing.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.shared.util.XLog;

public class SocialCheckInBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data dataItem, final View root, final BlankSmallThumbHolder holder) {
        final NewsItem.DataSocialCheckIn specificData = (NewsItem.DataSocialCheckIn) dataItem;
        holder.icon.setImageResource(R.drawable.news_icon_social_like);
        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        setCheckInText(holder.mainText, specificData);

        // Only a null image uses the placeholder; an empty string is still passed to Picasso.
        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            sPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

        // A listener is still set on every bind, so a reused row loses any earlier listener.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                XLog.w("ignoring click as now way to tell if cricket event or not - need more data");
            }
        });
    }

    @Override
    public BlankSmallThumbHolder createHolderObject() {
        return new BlankSmallThumbHolder();
    }

    /**
     * Html.fromHtml parses the joined string, so markup in the name or title is read as HTML; for
     * example, Ana and Final give "Ana is following Final" with Final in bold.
     */
    private static void setCheckInText(TextView textView, NewsItem.DataSocialCheckIn item) {
        textView.setText(Html.fromHtml(item.payload.user.name + " is following <b>" + item.payload.event.title
                + "</b>"));
    }
}
