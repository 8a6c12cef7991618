/*
 * Builds a GET request for a user's likes and returns the parsed array, either right away via
 * doGet or on a background task via doAsyncGet, which wraps doGet. With no event group id, the
 * request goes to the user-likes endpoint, scoped to the app's current group where allowed. With
 * an id, it goes to the attractions endpoint for that group instead. The body is parsed with Gson
 * into a Response wrapper and its response field is returned, and any failure yields null.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserGetLikesCall {

    /**
     * A null or empty id selects the user-likes path, and any other value selects the attractions
     * path. The id is appended unencoded.
     */
    public static LikeFromServer[] doGet(String eventgroup_id) {

        StringBuilder getStringRequestBuilder = new StringBuilder();

        getStringRequestBuilder.append(AppController.getInstance().getApiUrl());

        if (eventgroup_id == null || eventgroup_id.equals("")) {

            getStringRequestBuilder.append("/user/get-likes");
            // The "&" parameters appended after this assume that getURLSuffix has already started
            // the query string.
            getStringRequestBuilder.append(WebApiClient.getURLSuffix());


            String groupid = AppController.getInstance().getGroupId();

            // The current group id is dropped for this one group unless the app id is one of the
            // two listed, so those other apps send no eventgroupid.
            if (groupid != null && groupid.equals("4d483d20ee59a7c1f5661c6a") && (!AppController.getInstance().getGalvezoAppId().equals("galvezo-android") && !AppController.getInstance().getGalvezoAppId().equals("astro-android")))
                groupid = null;
            if (groupid != null) {
                getStringRequestBuilder.append("&eventgroupid=" + groupid);
            }
        } else {

            getStringRequestBuilder.append("/eventgroup/attractions");
            getStringRequestBuilder.append(WebApiClient.getURLSuffix());
            getStringRequestBuilder.append("&eventgroupid=" + eventgroup_id);
        }

        // Auth parameters are appended last, in both branches.
        getStringRequestBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));

        // Load String
        String strResponse = null;
        try {
            strResponse = WebApiClient.getRequest(getStringRequestBuilder.toString(), null);
            // A null or empty body falls through to the final return null, the same result as an
            // exception.
            if (strResponse != null && strResponse.length() > 0) {

                Response<LikeFromServer[]> response = new Response<>();
                Type type = new TypeToken<Response<LikeFromServer[]>>() {
                }.getType();

                Gson gson = new GsonBuilder().create();
                response = gson.fromJson(strResponse, type);


                // Gson leaves the field null when the JSON lacks it, so callers can get null here
                // as well.
                return response.response;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The listener is registered before execute, so it is in place when the task delivers doGet's
     * result.
     */
    public static final void doAsyncGet(final String eventgroup_id, WebApiResponseTaskListener<LikeFromServer[]> listener) {

        WebApiResponseTask<LikeFromServer[]> mAsync = new WebApiResponseTask<LikeFromServer[]>() {

            @Override
            public LikeFromServer[] getResponse() {
                return doGet(eventgroup_id);
            }
        };
        mAsync.registerListener(listener);
        mAsync.execute();

    }
}
