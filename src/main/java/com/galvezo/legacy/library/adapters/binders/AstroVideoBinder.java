/*
 * Fills a video row from a NewsItem.DataAstroVideo item: it sets a trimmed title, a fixed by-line,
 * a relative time, a linkified excerpt, and a thumbnail or placeholder. A tap first pushes a Tag
 * Manager data-layer event labelled with the video title, then opens VideoDetailActivity for the
 * same item. RootBinder supplies the holder that createHolderObject made.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.content.Intent;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankAstroVideoRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.activities.VideoDetailActivity;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Map;

public class AstroVideoBinder extends RootBinder<BlankAstroVideoRowHolder> {

    @Override
    public void setData(final NewsItem.Data dataItem, final View root, final BlankAstroVideoRowHolder holder) {
        final NewsItem.DataAstroVideo specificData = (NewsItem.DataAstroVideo) dataItem;
        String binderTitle = specificData.title;
        // Only a non-null title is trimmed and set; on null the title view keeps whatever text it
        // already holds.
        if (binderTitle != null) {
            holder.title.setText(binderTitle.trim());
        }
        holder.author.setText("By Stadium Astro");
        // The timestamp is multiplied by 1000 before getTimeInterval; the long literal keeps the
        // product in long, so a value such as 1500000000 does not overflow int.
        holder.date.setText(DateUtils.getTimeInterval(specificData.date * 1000L));
        holder.mainText.setText(specificData.excerpt);
        // Linkify runs after setText because it scans the text already in the view, turning web
        // addresses, emails, phone numbers and map addresses into links.
        Linkify.addLinks(holder.mainText, Linkify.ALL);
        // A null or empty thumbnail shows the placeholder, so a reused row drops its old image.
        if (!TextUtils.isEmpty(specificData.thumbnail)) {
            sPicasso.load(specificData.thumbnail).into(holder.thumb);
        } else {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        }

        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is tagged before the activity starts, and its label embeds the title,
                // for example "Video: Highlights".
                Map<String, Object> dataLayerTrackData = DataLayer.mapOf("event", "userAction",
                        "screenName", "Video",
                        "eventCategory", "View",
                        "eventAction", "Video",
                        "eventLabel", String.format("Video: %s", specificData.title));
                TagUtil.tagEvent(root.getContext(), dataLayerTrackData);

                Intent intent = VideoDetailActivity.getIntent(root.getContext(), specificData);
                root.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public BlankAstroVideoRowHolder createHolderObject() {
        return new BlankAstroVideoRowHolder();
    }
}
