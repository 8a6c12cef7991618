/*
 * Signals a subclass once when the last row is first bound, so it can load the next page. Rows
 * come from getViewDelegate.
 */
package com.galvezo.shared.ui.view.widgets;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class PagedBaseAdapter extends BaseAdapter implements PagedListCallback {
    protected int mLastEndOfListCallbackPosition =-1;

    public PagedBaseAdapter() {
        super();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Load next page, if the view is at the end of the list
        if ( position == getCount() -1 && position != mLastEndOfListCallbackPosition ){
            // Fires once per list length: with 20 rows, binding row 19 calls
            // firstTimeEndOfListReached(20), rebinding it does not, and row 39 fires after the
            // list grows to 40.
            mLastEndOfListCallbackPosition = position;
            firstTimeEndOfListReached(getCount());
        }
        return getViewDelegate(position, convertView, parent);
    }

    public abstract View getViewDelegate(int position, View convertView, ViewGroup parent);
}
