/*
 * Plugs the trending-events request into the base event-cards fragment through its doWebCall hook,
 * reports that the data is not paged, and gives an empty-state title with blank detail text.
 */
package com.galvezo.shared.fragments;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsTrendingCall;

public class TrendingEventsFragment extends RootEventCardsFragment {

    @Override
    protected void doWebCall(WebApiResponseTaskListener<EventItem[]>listener, int page) {
        doAsyncGet(new EventsTrendingCall(), page, listener);
    }

    @Override
    protected boolean hasPagedData() {
        return false;
    }

    @Override
    protected String getEmptyDataTitle() {
        return "No Trending Events";
    }

    @Override
    protected String getEmptyDataDetail() {return "";}

}
