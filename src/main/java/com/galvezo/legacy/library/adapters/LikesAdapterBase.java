/*
 * Shared base for like-toggle lists: getView inflates or reuses a row holder and leaves filling it
 * to subclasses, while this class keeps four id sets of pending like changes, split into
 * attraction and event-group ids. Row clicks go through LikesOnClickListener, which flips the
 * toggle, records the change, writes it to the item from getLikeableData and calls the optional
 * LikesChangedCallback. selectAll and selectNone change every item at once and refresh the list.
 * Within each pair an id sits in at most one of the added and removed sets. Subclasses must index
 * getStringId and getLikeableData by the same positions.
 */
package com.galvezo.legacy.library.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.viewholders.LikesRowViewHolder;

import java.util.HashSet;
import java.util.Set;

public abstract class LikesAdapterBase extends BaseAdapter {
    /**
     * Pending like changes by id; the getters hand out these sets themselves, so callers see later
     * changes.
     */
    private Set<String> mAdded = new HashSet<>();
    private Set<String> mRemoved = new HashSet<>();
    private Set<String> mAddedEventGroup = new HashSet<>();
    private Set<String> mRemovedEventGroup = new HashSet<>();
    private LikesChangedCallback mLikesChangedCallback;

    public LikesAdapterBase() {
        super();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LikesRowViewHolder holder = null;
        // A new row stores its holder as the view tag, so a recycled row gets it back without new
        // view lookups.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ApplicationBase.getAppContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_likes_filter_and_toggle, parent, false);
            holder = new LikesRowViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LikesRowViewHolder) convertView.getTag();
        }
        setupView(holder, position);
        return convertView;
    }

    public abstract void setupView(LikesRowViewHolder holder, int position);

    public abstract String getStringId(int position);

    public abstract Likeable[] getLikeableData();

    public Set<String> getRemoved() {
        return mRemoved;
    }

    public Set<String> getAdded() {
        return mAdded;
    }

    public Set<String> getAddedEventGroup() {
        return mAddedEventGroup;
    }

    public Set<String> getRemovedEventGroup() {
        return mRemovedEventGroup;
    }

    protected class LikesOnClickListener implements View.OnClickListener {
        private final int mPosition;
        private final LikesRowViewHolder mViewHolder;

        public LikesOnClickListener(LikesRowViewHolder viewHolder, int position) {
            mPosition = position;
            mViewHolder = viewHolder;
        }

        @Override
        public void onClick(View view) {

            // performClick flips the toggle first, so the isChecked reads below see the new state;
            // reading before it would record the old one.
            mViewHolder.getToggleButton().performClick();

            track(mPosition, mViewHolder.getToggleButton().isChecked());

            getLikeableData()[mPosition].setLike(mViewHolder.getToggleButton().isChecked());

            if (mLikesChangedCallback != null) {
                mLikesChangedCallback.likesChanged();
            }
        }

        /**
         * Moves the id into the added or removed set for its type and out of the other; items of
         * type UNKNOWN go into no set, though onClick still changes their liked value.
         */
        private void track(int position, boolean checked) {
            String id = getStringId(position);
            Likeable.Type type = getLikeableData()[position].getType();

            if (checked) {
                if (type == Likeable.Type.ATTRACTION) {
                    mAdded.add(id);
                    mRemoved.remove(id);
                } else if (type == Likeable.Type.EVENT_GROUP) {
                    mAddedEventGroup.add(id);
                    mRemovedEventGroup.remove(id);
                }
            } else {
                if (type == Likeable.Type.ATTRACTION) {
                    mRemoved.add(id);
                    mAdded.remove(id);
                } else if (type == Likeable.Type.EVENT_GROUP) {
                    mRemovedEventGroup.add(id);
                    mAddedEventGroup.remove(id);
                }
            }
        }
    }

    public interface LikesChangedCallback {
        public void likesChanged();
    }

    public void setLikesChangedCallback(LikesChangedCallback callback) {
        mLikesChangedCallback = callback;
    }

    /**
     * Unlike track, an id already in the removed set is only taken out, which cancels the pending
     * change. An item unliked by a click and then selected here ends in neither set, while a
     * second click would have put it in the added set. Items already liked are skipped.
     */
    public void selectAll() {
        Likeable[] data = getLikeableData();

        if (data == null) return;

        for (Likeable item : data) {
            if (!item.getLiked()) {
                item.setLike(true);
                if (item.getType() == Likeable.Type.ATTRACTION) {
                    if (!mRemoved.remove(item.getId())) {
                        mAdded.add(item.getId());
                    }
                } else if (item.getType() == Likeable.Type.EVENT_GROUP) {
                    if (!mRemovedEventGroup.remove(item.getId())) {
                        mAddedEventGroup.add(item.getId());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors selectAll: a pending addition is cancelled rather than recorded as a removal, and
     * items already unliked are skipped.
     */
    public void selectNone() {
        Likeable[] data = getLikeableData();

        if (data == null) return;

        for (Likeable item : data) {
            if (item.getLiked()) {
                item.setLike(false);

                if (item.getType() == Likeable.Type.ATTRACTION) {
                    if (!mAdded.remove(item.getId())) {
                        mRemoved.add(item.getId());
                    }
                } else if (item.getType() == Likeable.Type.EVENT_GROUP) {
                    if (!mAddedEventGroup.remove(item.getId())) {
                        mRemovedEventGroup.add(item.getId());
                    }
                }

            }
        }
        notifyDataSetChanged();
    }

    public interface Likeable {
        public enum Type {
            ATTRACTION, EVENT_GROUP, UNKNOWN
        }

        public String getId();

        public void setLike(boolean like);

        public boolean getLiked();

        public Type getType();
    }
}
