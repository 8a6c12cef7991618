/*
 * Requests trending events, scoped to the app's group id, except that one fixed group id is
 * dropped unless the app id is one of two listed values.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class EventsTrendingCall extends EventsCallBase {

    @Override
    protected String getGroupId() {
        String groupId = AppController.getInstance().getGroupId();
        // For this one fixed group id, any app id other than the two listed ones clears the group
        // id, so the request goes out with no eventgroupid parameter. Any other group id passes
        // through unchanged.
        if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")) {
            if (!AppController.getInstance().getGalvezoAppId().equals("galvezo-android") &&
                    !AppController.getInstance().getGalvezoAppId().equals("astro-android"))
                groupId = null;
        }
        if (groupId != null) {
            return groupId;
        }
        return null;
    }


    @Override
    protected String getMethod() {
        return "/events/trending";
    }

}
