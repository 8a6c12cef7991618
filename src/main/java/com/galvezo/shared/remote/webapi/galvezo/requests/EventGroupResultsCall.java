package com.galvezo.shared.remote.webapi.galvezo.requests;

/**
 * Event-group tree whose leaves open the results list of that group.
 */
public class EventGroupResultsCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/results";
    }
}
