/*
 * Supplies the check-ins path and a group id to EventsCallBase, which builds and runs the request.
 * The group id comes from AppController and is replaced by null for the fixed group when the app
 * id is not one of the two listed.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;

public class UserCheckInsCall extends EventsCallBase {
    @Override
    protected String getGroupId() {
        // A null group from AppController returns null straight away, without the app-id check.
        String groupId = AppController.getInstance().getGroupId();
        if (groupId!=null) {
            /* This group is only sent by the galvezo and astro apps */
            if (groupId.equals("4d483d20ee59a7c1f5661c6a") && !AppController.getInstance().getGalvezoAppId().equals("galvezo-android") && !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
                groupId = null;
            }
            if (groupId!=null)
                return groupId;
            else
                return null;
        }
        return null;
    }

    @Override
    protected String getMethod() {
        return "/user/checkins";
    }
}
