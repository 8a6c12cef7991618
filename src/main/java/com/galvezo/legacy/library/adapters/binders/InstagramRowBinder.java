/*
 * Fills a large-image row from NewsItem.DataInstagram. The author serves as both title and
 * by-line, next to a relative time, a linkified caption, the Instagram icon, the large image and a
 * small photo. The large-image holder is made visible on every bind, because this type always
 * shows it.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.text.util.Linkify;
import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankLargeImgRowHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

/**
 * Instagram Binder
 */
public class InstagramRowBinder extends RootBinder<BlankLargeImgRowHolder> {

    @Override
    protected void setData(final NewsItem.Data dataItem, final View root, final BlankLargeImgRowHolder holder) {
        final NewsItem.DataInstagram specificData = (NewsItem.DataInstagram) dataItem;
        String binderTitle = specificData.payload.author;
        if (binderTitle != null) {
            holder.titleTv.setText(binderTitle.trim());
        }
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));
        holder.mainText.setText(specificData.payload.caption);
        Linkify.addLinks(holder.mainText, Linkify.ALL);
        holder.author.setText("by " + specificData.payload.author);
        holder.icon.setImageResource(R.drawable.news_icon_instagram);
        holder.lrgImgHolder.setVisibility(View.VISIBLE);
        // The large image URL is loaded with no empty check, unlike the thumb below.
        sPicasso.load(specificData.payload.image.url).into(holder.lrgImg);
        // Only a null thumb uses the placeholder; this check does not treat an empty string as
        // missing.
        if (specificData.payload.thumb != null) {
            sPicasso.load(specificData.payload.thumb).into(holder.smallPhoto);
        } else {
            holder.smallPhoto.setImageResource(R.drawable.galvezo_placeholder);
        }

        // The empty listener replaces any listener a reused row held, so a tap does nothing here.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public BlankLargeImgRowHolder createHolderObject() {
        return new BlankLargeImgRowHolder();
    }
}
