/*
 * Lists likes from the server in the shared likes list, where every row shows a toggle bound to
 * the item's liked value and clicks go through the base class listener that records changes. The
 * setData array backs the rows, the ids and the Likeable data alike.
 */
package com.galvezo.legacy.library.adapters;

import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

public class LikesAdapter extends LikesAdapterBase {
    private LikeFromServer[] mData;

    public LikesAdapter() {
        super();
    }

    public void setData(LikeFromServer[] data) {
        mData = data;
    }

    @Override
    public LikeFromServer getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    @Override
    public void setupView(LikesRowViewHolder holder, int position) {
        holder.getTextName().setText(getItem(position).name);
        holder.getToggleButton().setChecked(getItem(position).liked);

        // A new listener is set on each bind so the captured position matches the row the reused
        // holder now shows.
        holder.getRoot().setOnClickListener(new LikesOnClickListener(holder, position));

    }

    @Override
    public String getStringId(int position) {
        return getItem(position).id;
    }

    @Override
    public Likeable[] getLikeableData() {
        return mData;
    }
}
