/*
 * Sends a user's like changes to the server and records whether the user still has likes. doGet
 * appends the ids from four optional arrays as repeated array-style query parameters, then adds
 * the group scope and auth parameters. It performs a blocking GET and parses the reply into
 * SetLikes via Gson. On a non-empty reply, persist stores the has-likes flag in shared preferences
 * under "HasLikes" before the result is returned. doAsyncGet runs the same work on a
 * WebApiResponseTask and delivers the SetLikes, or null on failure, to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserSetLikesCall {

    /**
     * Field names map to hyphenated JSON keys through SerializedName. The counts report how many
     * user likes and event group likes the server added or deleted.
     */
    public class SetLikes {
        @SerializedName("has-likes")
        public boolean hasLikes;
        @SerializedName("likes-added") public int likesAdded;
        @SerializedName("likes-deleted") public int likesDeleted;
        @SerializedName("eventgroup-likes-added") public int eventGroupLikesAdded;
        @SerializedName("eventgroup-likes-deleted") public int eventGroupLikesDeleted;
    }

    /**
     * Any of the four arrays may be null or empty, and either way that parameter kind is simply
     * omitted. Ids are appended as-is without URL encoding, so add = {"a","b"} yields
     * "&add[]=a&add[]=b".
     */
    public static SetLikes doGet(String[] add, String[] delete, String[] addEventGroup, String[] deleteEventGroup) {


        StringBuilder getStringRequestBuilder = new StringBuilder();

        getStringRequestBuilder.append(AppController.getInstance().getApiUrl());

        getStringRequestBuilder.append("/user/set-likes");
        getStringRequestBuilder.append(WebApiClient.getURLSuffix());


        if (add != null) {
            for (String likeId: add) {
                getStringRequestBuilder.append("&add[]=" + likeId);
            }
        }

        if (delete != null) {
            for (String likeId: delete) {
                getStringRequestBuilder.append("&delete[]=" + likeId);
            }
        }

        if (addEventGroup != null) {
            for (String likeId: addEventGroup) {
                getStringRequestBuilder.append("&add-eventgroups[]=" + likeId);
            }
        }

        if (deleteEventGroup != null) {
            for (String likeId: deleteEventGroup) {
                getStringRequestBuilder.append("&delete-eventgroups[]=" + likeId);
            }
        }


        String groupid = AppController.getInstance().getGroupId();

        // The app's group id is sent as eventgroupid, except for this one group when the app id is
        // not one of the two listed.
        if (groupid != null && groupid.equals("4d483d20ee59a7c1f5661c6a") && (!AppController.getInstance().getGalvezoAppId().equals("galvezo-android") && !AppController.getInstance().getGalvezoAppId().equals("astro-android")))
            groupid = null;
        if (groupid != null) {
            getStringRequestBuilder.append("&eventgroupid=" + groupid);
        }


        getStringRequestBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));

        // Load String
        String strResponse = null;
        try {
            strResponse = WebApiClient.getRequest(getStringRequestBuilder.toString(), null);
            if (strResponse != null && strResponse.length() > 0) {


                Gson gson = new GsonBuilder().create();
                Response<SetLikes> response = new Response<>();
                Type type = new TypeToken<Response<SetLikes>>() {
                }.getType();
                response = gson.fromJson(strResponse, type);

                // The flag is stored before returning, so it is updated even if the caller ignores
                // the result. A missing response field makes persist throw, and the method then
                // returns null.
                persist(response);


                return response.response;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        return null;
    }

    /**
     * Writes the boolean under the "HasLikes" preferences key and requires response.response to be
     * non-null.
     */
    private static void persist(Response<SetLikes> response) {
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "HasLikes", Boolean.valueOf(response.response.hasLikes));

    }

    /**
     * The parameters are final because the anonymous task captures them. The listener is
     * registered before execute.
     */
    public static final void doAsyncGet(final String[] add, final String[] delete, final String[] addEventGroup, final String[] deleteEventGroup, WebApiResponseTaskListener<SetLikes> listener) {

        final Handler h = new Handler();

        WebApiResponseTask<SetLikes> mAsync = new WebApiResponseTask<SetLikes>() {

            @Override
            public SetLikes getResponse() {
                return doGet(add, delete, addEventGroup, deleteEventGroup);
            }
        };

        mAsync.registerListener(listener);
        mAsync.execute();

    }
}
