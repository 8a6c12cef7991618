package com.galvezo.shared.remote.webapi.galvezo.response.obj;

/**
 * A friend entry of the friends lists: the user keys plus "primary" and "chat" (online).
 */
public class GalvezoFriend extends GalvezoUser {

    public boolean primary;
    public boolean chat;
    /**
     * Name of the like this friend shares; the client sets it for the recommended group.
     */
    public String likes;
}
