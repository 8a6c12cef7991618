/*
 * Binds a friend-joined row from NewsItem.DataSocialJoin, with the user name as title, a relative
 * time, a fixed sentence naming the user, and the user's image or a placeholder.
 */
package com.galvezo.legacy.library.adapters.binders;

import android.view.View;

import com.galvezo.legacy.library.adapters.rootholders.BlankSmallThumbHolder;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.DateUtils;

public class SocialJoinBinder extends RootBinder<BlankSmallThumbHolder> {

    @Override
    protected void setData(final NewsItem.Data dataItem, View root, final BlankSmallThumbHolder holder) {
        final NewsItem.DataSocialJoin specificData = (NewsItem.DataSocialJoin) dataItem;

        holder.icon.setImageResource(R.drawable.news_icon_galvezo_man);
        holder.title.setText(specificData.payload.user.name);
        holder.date.setText(DateUtils.getTimeInterval(specificData.datetime * 1000L));

        // Example: the name Ana gives "Your friend Ana has just joined galvezo!".
        holder.mainText.setText("Your friend " + specificData.payload.user.name + " has just joined galvezo!");

        // Only a null image uses the placeholder; an empty string is not treated as missing.
        if (specificData.payload.user.image == null) {
            holder.thumb.setImageResource(R.drawable.galvezo_placeholder);
        } else {
            sPicasso.load(specificData.payload.user.image).into(holder.thumb);
        }

        // The empty listener replaces any listener a reused row held, so a tap does nothing.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public BlankSmallThumbHolder createHolderObject() {
        return new BlankSmallThumbHolder();
    }
}
