/*
 * Event list request for one event group, built on EventsCallBase. In a single-team app the team
 * id becomes the app's attraction id. When that attraction id is also set, the endpoint switches
 * from the by-eventgroup path to the by-attraction path.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsByEventsGroupCall extends EventsCallBase {

    private final String mEventsGroupId;
    private final String mEventsTeamId;


    public EventsByEventsGroupCall (final String eventGroupId, final String eventTeamId) {
        super();
        mEventsGroupId = eventGroupId;
        mEventsTeamId = eventTeamId;
    }


    @Override
    protected String getGroupId() {
        return mEventsGroupId;
    }

    @Override
    protected String getTeamId() {
        // In a single-team app the constructor's team id is ignored and the attraction id is used
        // instead, even if it is null. constructURL also sends a non-null attraction id as
        // attractionid, so then both parameters carry the same value.
        String dealingEventsTeamId;
        final AppController controller = AppController.getInstance();
        if(controller.isSingleTeamApp() == true) {
            dealingEventsTeamId = controller.getAttractionID();
        } else {
            dealingEventsTeamId = mEventsTeamId;
        }
        return dealingEventsTeamId;
    }

    @Override
    protected String getMethod() {

        final AppController controller = AppController.getInstance();

        final boolean isSingleTeamApp = controller.isSingleTeamApp();
        final boolean isAttractionIdSet = (controller.getAttractionID() != null);

        // The by-attraction path is used only when both conditions hold. A single-team app with no
        // attraction id still calls by-eventgroup.
        final boolean callByAttraction = (isSingleTeamApp == true && isAttractionIdSet == true);

        if(callByAttraction == true) {
            return "/events/by-attraction";

        } else {
            return "/events/by-eventgroup";
        }
    }

}
