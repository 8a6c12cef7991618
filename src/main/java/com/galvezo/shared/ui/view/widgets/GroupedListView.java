package com.galvezo.shared.ui.view.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a GroupedListAdapter. Rows moved to the recycle heap are handed to the adapter's
 * doObserverCleanUp, so a recycled row stops observing what it showed before.
 */
public class GroupedListView extends ListView {

    public GroupedListView(Context context) {
        super(context);
        init();
    }

    public GroupedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GroupedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                ListAdapter adapter = getAdapter();
                // With header or footer views the adapter is wrapped.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                if (adapter instanceof GroupedListAdapter) {
                    ((GroupedListAdapter) adapter).doObserverCleanUp(view);
                }
            }
        });
    }
}
