package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * The sender of a huddle message.
 */
public interface HuddleUser extends Serializable {

    String getName();

    String getId();

    /**
     * True when this user is the signed-in account.
     */
    boolean isCurrentUser();

    /**
     * Null when the user has no Facebook account.
     */
    String getFacebookId();
}
