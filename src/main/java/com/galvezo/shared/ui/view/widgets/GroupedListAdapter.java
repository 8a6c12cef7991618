package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Flattens groups into one list: each group is its heading row followed by its child rows.
 * For example, groups of sizes 2 and 1 give: heading 0, child 0.0, child 0.1, heading 1, child 1.0.
 * <p/>
 * A convertView is passed on to getGroupView / getChildView only when its id is
 * getGroupViewId() / getChildViewId(), otherwise null is passed.
 */
public abstract class GroupedListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_CHILD = 1;

    public GroupedListAdapter() {
        super();
    }

    protected abstract int getGroupCount();

    /**
     * Number of children in the group, the heading not included.
     */
    protected abstract int getGroupSize(int groupPosition);

    protected abstract View getGroupView(int groupPosition, View convertView, ViewGroup parent);

    protected abstract View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent);

    /**
     * @return the id of a heading row's root view
     */
    protected abstract int getGroupViewId();

    /**
     * @return the id of a child row's root view
     */
    protected abstract int getChildViewId();

    /**
     * Releases what a row view observes; called for rows leaving the screen.
     */
    public abstract void doObserverCleanUp(View view);

    @Override
    public int getCount() {
        int count = 0;
        for (int g = 0; g < getGroupCount(); g++) {
            count += 1 + getGroupSize(g);
        }
        return count;
    }

    /**
     * @return {groupPosition, childPosition}, childPosition being -1 for a heading
     */
    @Override
    public Object getItem(int position) {
        return locate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Headings are not selectable.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == VIEW_TYPE_CHILD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] location = locate(position);
        if (location[1] < 0) {
            return getGroupView(location[0], matching(convertView, getGroupViewId()), parent);
        }
        return getChildView(location[0], location[1], matching(convertView, getChildViewId()), parent);
    }

    private static View matching(View convertView, int id) {
        return (convertView != null && convertView.getId() == id) ? convertView : null;
    }

    private int[] locate(int position) {
        int remaining = position;
        for (int g = 0; g < getGroupCount(); g++) {
            int rows = 1 + getGroupSize(g);
            if (remaining < rows) {
                return new int[]{g, remaining - 1};
            }
            remaining -= rows;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }
}
