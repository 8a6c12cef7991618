package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * A chat message of either huddle kind. Serializable because messages are kept in Bundles and
 * passed in Intents.
 */
public interface HuddleMsg extends Serializable {

    HuddleUser getHuddleUser();

    String getText();

    /**
     * ISO-8601 with milliseconds, e.g. "2015-06-01T12:00:00.000+0000".
     */
    String getDateTime();

    String getOriginId();

    /**
     * Null when the sender has no image of their own.
     */
    String getImageUrl();

    /**
     * Id of the huddle the message belongs to.
     */
    String getHuddleId();

    String getMsgId();

    /**
     * Null when the message quotes nothing.
     */
    String getQuoteTxt();
}
