/*
 * Requests recommended events, scoped to the app's configured group id when one is set and
 * unscoped otherwise.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsRecommendedCall extends EventsCallBase {

    @Override
    protected String getGroupId() {
        // Returns the controller's group id, or null, which makes constructURL leave out
        // eventgroupid.
        if (AppController.getInstance().getGroupId() != null) {
            return AppController.getInstance().getGroupId();
        }
        return null;
    }


    @Override
    protected String getMethod() {
        return "/events/recommended";
    }

}
