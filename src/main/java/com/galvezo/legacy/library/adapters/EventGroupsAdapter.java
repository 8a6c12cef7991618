/*
 * Shows event groups in the shared likes list and decides per row between a like toggle and a
 * plain row click. setupView reads the item's liked value. When it is present, the row gets the
 * base class toggle listener, which records like changes. When it is null, the toggle is hidden
 * and taps go to the OnRowClickListener passed to the constructor. The array given to setData is
 * both the row source and the Likeable data the base class edits.
 */
package com.galvezo.legacy.library.adapters;

import android.view.View;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

public class EventGroupsAdapter extends LikesAdapterBase {
    private EventGroup[] mData;
    private OnRowClickListener mOnRowClickListener;

    public interface OnRowClickListener {
        void onRowClicked(int position);
    }

    public EventGroupsAdapter(OnRowClickListener onRowClickListener) {
        mOnRowClickListener = onRowClickListener;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.length;
    }

    public EventGroup[] getData() {
        return mData;
    }

    /**
     * Stores the array itself without notifying the list, so callers refresh the view afterwards.
     */
    public void setData(EventGroup[] data) {
        mData = data;
    }

    @Override
    public EventGroup getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    public void setupView(final LikesRowViewHolder holder, final int position) {

        final EventGroup item = getItem(position);

        holder.getTextName().setText(item.name);
        if (item.liked != null) {
            // Set visible explicitly because a recycled row may have been hidden while showing a
            // null-liked item.
            holder.getToggleButton().setVisibility(View.VISIBLE);
            holder.getToggleButton().setChecked(item.liked);
            holder.getRoot().setOnClickListener(new LikesOnClickListener(holder, position));
        } else {
            holder.getRoot().setOnClickListener(null);
            holder.getToggleButton().setVisibility(View.GONE);
            holder.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnRowClickListener.onRowClicked(position);
                }
            });
        }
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
