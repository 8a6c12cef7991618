/*
 * Lists upcoming events for one events group, optionally narrowed to a team, by giving an
 * EventsByEventsGroupCall built from its arguments to the base event-cards fragment for each
 * requested page.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsByEventsGroupCall;

public class UpcomingEventsByGroupIdFragment extends RootEventCardsFragment {

    private static final String BUNDLE_GROUP_ID = "BUNDLE_GROUP_ID";
    private static final String BUNDLE_TEAM_ID = "BUNDLE_TEAM_ID";

    public static Fragment newInstance(String eventsGroupId, String teamId) {
        // The group id is required at creation, so a missing id fails here rather than at the
        // first load. The team id is optional, and its key is left out when the id is null.
        if (eventsGroupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }

        Fragment frag = new UpcomingEventsByGroupIdFragment();

        Bundle b = new Bundle();
        b.putString(BUNDLE_GROUP_ID, eventsGroupId);
        if (teamId != null) {
            b.putString(BUNDLE_TEAM_ID, teamId);
        }

        frag.setArguments(b);
        return frag;
    }

    @Override
    protected void doWebCall(WebApiResponseTaskListener<EventItem[]>listener, int page) {
        String groupId = getArguments().getString(BUNDLE_GROUP_ID);
        // An absent team key reads back as null, which is passed on to the request as is.
        String teamId = getArguments().getString(BUNDLE_TEAM_ID);

        // This guards arguments supplied other than through newInstance, where the group key may
        // be missing.
        if (groupId == null) {
            throw new RuntimeException("groupId cannot be null here");
        }

        doAsyncGet(new EventsByEventsGroupCall(groupId, teamId), page, listener);
    }

    @Override
    protected boolean hasPagedData() {
        // Reports paged data, so the base fragment's page number reaches each request.
        return true;
    }

    @Override
    protected String getEmptyDataTitle() {
        return "No Upcoming Events";
    }

    @Override
    protected String getEmptyDataDetail() {return "";}

}
