package com.galvezo.shared.remote.webapi.galvezo.requests;

/**
 * Event-group tree whose leaves open the league table of that group.
 */
public class EventsGroupStandingsListCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/standings";
    }
}
