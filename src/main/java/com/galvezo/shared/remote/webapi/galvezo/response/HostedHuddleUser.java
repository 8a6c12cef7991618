/*
 * Adapts a Gson-filled hosted huddle sender to HuddleUser by returning its raw fields.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import android.text.TextUtils;

import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleUser;

/**
 * Sender of a hosted huddle message: {"_id", "name", "image", "facebookid"}.
 */
public class HostedHuddleUser implements HuddleUser {

    public String _id;
    public String name;
    public String image;
    public String facebookid;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public boolean isCurrentUser() {
        // TextUtils.equals accepts nulls and counts two nulls as equal, so a sender with no _id
        // matches when no auth id is stored.
        return TextUtils.equals(_id, AccountHelper.getAuthId());
    }

    @Override
    public String getFacebookId() {
        return facebookid;
    }
}
