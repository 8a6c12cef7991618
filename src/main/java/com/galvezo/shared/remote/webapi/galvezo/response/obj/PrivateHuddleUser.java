/*
 * Gson-mapped member of a private huddle that acts as a HuddleUser; PrivateHuddleMsg returns it as
 * the sender and reads its image URL.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.text.TextUtils;

import com.galvezo.shared.remote.AccountHelper;
import com.google.gson.annotations.SerializedName;

/**
 * A member of a private huddle. JSON: {"_id", "name", "image", "facebookid"}.
 */
public class PrivateHuddleUser implements HuddleUser {

    public String _id;
    public String name;
    /**
     * Gson fills this from the JSON key "image"; PrivateHuddleMsg.getImageUrl returns it.
     */
    @SerializedName("image")
    public String galvezoImageUrl;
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
        // Compares with the saved auth id; TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(_id, AccountHelper.getAuthId());
    }

    @Override
    public String getFacebookId() {
        return facebookid;
    }
}
