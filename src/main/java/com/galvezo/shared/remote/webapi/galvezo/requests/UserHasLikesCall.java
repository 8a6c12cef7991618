/*
 * Asks the server how many likes the current user has, scoped to the app's current event group
 * where allowed, and returns the count. doGet builds the URL, performs a blocking GET and parses
 * the body with Gson into a Response wrapping HasLikes. doAsyncGet runs doGet on a
 * WebApiResponseTask and hands the result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class UserHasLikesCall {

    /**
     * Shape of the inner payload; only the likes count is read from it.
     */
    public class HasLikes {
        public Integer likes;
    }

    /**
     * There are three outcomes: the parsed count (null if the payload lacks it), null when the
     * request or parsing throws, and 0 when the body is null or empty.
     */
    public static Integer doGet(String eventgroup_id) {

        StringBuilder getStringRequestBuilder = new StringBuilder();

        getStringRequestBuilder.append(AppController.getInstance().getApiUrl());

        getStringRequestBuilder.append("/user/has-likes");
        getStringRequestBuilder.append(WebApiClient.getURLSuffix());


        String groupid = AppController.getInstance().getGroupId();

        // Same group-scoping rule as the other like calls: this one group id is sent only when the
        // app id matches one of the two listed.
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

                Response<HasLikes> response = new Response<>();
                Type type = new TypeToken<Response<HasLikes>>() {
                }.getType();

                Gson gson = new GsonBuilder().create();
                response = gson.fromJson(strResponse, type);


                HasLikes hasLikes = response.response;
                // If the wrapper's response field is null, this dereference throws and the catch
                // below turns it into a null return.
                return hasLikes.likes;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return 0;
    }

    /**
     * Wraps doGet in a background task and passes eventgroup_id through unchanged.
     */
    public static final void doAsyncGet(final String eventgroup_id,
    WebApiResponseTaskListener<Integer> listener) {

        WebApiResponseTask<Integer> mAsync = new WebApiResponseTask<Integer>() {

            @Override
            public Integer getResponse() {
                return doGet(eventgroup_id);
            }
        };
        mAsync.registerListener(listener);
        mAsync.execute();

    }
}
