package com.galvezo.shared.remote.webapi.galvezo.requests;

/**
 * Event-group tree whose leaves open the events list of that group.
 */
public class EventGroupEventsCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/events";
    }
}
