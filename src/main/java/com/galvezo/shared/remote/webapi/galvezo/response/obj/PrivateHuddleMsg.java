package com.galvezo.shared.remote.webapi.galvezo.response.obj;

/**
 * A private huddle message. JSON: {"_id", "groupid", "text", "datetime", "originid", "user"}, where
 * groupid is the huddle id and user is a PrivateHuddleUser (required).
 */
public class PrivateHuddleMsg implements HuddleMsg {

    public String _id;
    public String groupid;
    public String text;
    public String datetime;
    public String originid;
    public PrivateHuddleUser user;

    @Override
    public HuddleUser getHuddleUser() {
        return user;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getDateTime() {
        return datetime;
    }

    @Override
    public String getOriginId() {
        return originid;
    }

    @Override
    public String getImageUrl() {
        return user != null ? user.galvezoImageUrl : null;
    }

    @Override
    public String getHuddleId() {
        return groupid;
    }

    @Override
    public String getMsgId() {
        return _id;
    }

    /**
     * Private huddles have no replies, so there is never a quote.
     */
    @Override
    public String getQuoteTxt() {
        return null;
    }
}
