/*
 * Adds the same load-next-page trigger to GroupedListAdapter, then leaves row creation to the
 * parent's getView.
 */
package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagedGroupedListAdapter extends GroupedListAdapter implements PagedListCallback {
    protected int mLastEndOfListCallbackPosition =-1;


    public PagedGroupedListAdapter() {
        super();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Load next page, if the view is at the end of the list
        if ( position == getCount() -1 && position != mLastEndOfListCallbackPosition ){
            // A repeat bind of the same last position is skipped. A longer list creates a new last
            // position, which fires again.
            mLastEndOfListCallbackPosition = position;
            firstTimeEndOfListReached(getCount());
        }
        return super.getView(position, convertView, parent);
    }
}
