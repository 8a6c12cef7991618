/*
 * Exchanges a user's Twitter id, token and secret for an account id and token from /auth/twitter.
 * On success it saves the new auth params, saves whether the account has likes, saves the Twitter
 * details and then registers for GCM if needed, in that order. doGet returns the parsed
 * AssociateTwitter, or null when the body is empty or any step throws. If a later save throws, the
 * earlier saves stay in place and null is still returned. doAsyncGet runs doGet in a
 * WebApiResponseTask and passes the result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class AuthTwitterCall {

    public static AssociateTwitter doGet(String twitterId, String twitterToken, String twitterSecret) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/auth/twitter");
        builder.append(WebApiClient.getURLSuffix());
        // The credential values are concatenated as given, so any URL encoding they need must
        // already be applied by the caller.
        builder.append("&return-friends=true");
        builder.append("&auth-twitter-id=");
        builder.append(twitterId);
        builder.append("&auth-twitter-token=");
        builder.append(twitterToken);
        builder.append("&auth-twitter-token-secret=");
        builder.append(twitterSecret);
        // The existing auth params are appended after the Twitter credentials.
        builder.append(WebApiClient.getAuthParams());

        String groupId = AppController.getInstance().getGroupId();
        // eventgroupid is added only when the group id equals this constant and the app id is one
        // of the two values below; in every other case it is left off.
        if ("4d483d20ee59a7c1f5661c6a".equals(groupId)) {
            if (AppController.getInstance().getGalvezoAppId().equals("galvezo-android")
                    || AppController.getInstance().getGalvezoAppId().equals("astro-android")) {
                builder.append("&eventgroupid=" + AppController.getInstance().getGroupId());
            }
        }

        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);

            if (responseStr != null && responseStr.length() > 0) {
                // The body is read with org.json, not Gson, so the SerializedName annotations on
                // AssociateTwitter play no part here. getString and getInt throw when a key is
                // missing, which falls to the catch and returns null.
                JSONObject json = new JSONObject(responseStr);
                JSONObject responseObj = json.getJSONObject("response");
                AssociateTwitter associateTwitter = new AssociateTwitter();

                associateTwitter.id = responseObj.getString("id");
                associateTwitter.token = responseObj.getString("token");
                associateTwitter.likes = responseObj.getInt("likes");


                // The saves run only after all three fields have parsed, so a reply with a missing
                // key changes no stored state.
                AccountHelper.saveNewAuthParams(associateTwitter.id, associateTwitter.token);
                // A likes count of 1 or more saves true, while 0 saves false.
                AccountHelper.saveHasLikes(associateTwitter.likes >= 1);
                TwitterConnectHelper.saveTwitterDetailsAfterGalvezoAuth(twitterId, twitterToken, twitterSecret);
                // GCM registration is attempted only after the new credentials have been stored.
                GcmHelper.regForGcmIfNeeded();

                return associateTwitter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final void doAsyncGet(final String twitterId, final String twitterToken, final String twitterSecret, final WebApiResponseTaskListener<AssociateTwitter> wrtl) {
        final Handler handler = new Handler();
        WebApiResponseTask<AssociateTwitter> task = new WebApiResponseTask<AssociateTwitter>() {
            @Override
            public AssociateTwitter getResponse() {
                // Runs on the task rather than the calling thread, and the listener receives the
                // AssociateTwitter or null.
                return doGet(twitterId, twitterToken, twitterSecret);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }

    /**
     * Fields match the keys of the response object; doGet fills them by hand from that object.
     */
    public static class AssociateTwitter {
        @SerializedName("id")
        public String id;
        @SerializedName("token")
        public String token;
        @SerializedName("likes")
        public int likes;
    }
}
