/*
 * Requests finished-event results for a group and team through EventsCallBase, and uses the
 * attraction-based results path in a single-team app that has an attraction id set.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsResultsCall extends EventsCallBase {

    private final String mEventsGroupId;
    private final String mEventsTeamId;


    public EventsResultsCall (final String eventGroupId, final String eventTeamId) {
        mEventsGroupId = eventGroupId;
        mEventsTeamId = eventTeamId;
    }

    @Override
    protected String getGroupId() {
        return mEventsGroupId;
    }

    @Override
    protected String getTeamId() {
        // Unlike EventsByEventsGroupCall, the team id given to the constructor is always used,
        // even in a single-team app.
        return mEventsTeamId;
    }

    @Override
    protected String getMethod() {
        final AppController controller = AppController.getInstance();

        final boolean isSingleTeamApp = controller.isSingleTeamApp();
        final boolean isAttractionIdSet = (controller.getAttractionID() != null);

        // Both conditions must hold. Otherwise the group-based "/events/results" path is used.
        final boolean callByAttraction = (isSingleTeamApp == true && isAttractionIdSet == true);

        if(callByAttraction == true) {
            return "/events/results-by-attraction";

        } else {
            return "/events/results";
        }
    }

}
