/*
 * Fetches an event's friends from /event/friends with include-all set, and parses the whole body
 * with plain Gson into Response. In Response, the response map groups GalvezoFriend lists under
 * string keys. doGet returns that object, or null when the body is empty or the request or parse
 * fails. doAsyncGet runs doGet in a WebApiResponseTask and hands the result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class EventFriendsCall {

    public static Response doGet(Context context, String eventId) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/event/friends");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventid=").append(eventId);
        builder.append("&include-all=true");
        builder.append(WebApiClient.getAuthParams(context));

        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);
            XLog.d(responseStr);

            if (responseStr != null && responseStr.length() > 0) {
                Gson gson = new Gson();
                // The top-level "response" object becomes the map, with each key mapped to its
                // list of friends.
                return gson.fromJson(responseStr, Response.class);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static final void doAsyncGet(final Context context, final String eventId, final WebApiResponseTaskListener<Response> wrtl) {
        WebApiResponseTask<Response> task = new WebApiResponseTask<Response>() {
            @Override
            public Response getResponse() {
                // Runs on the task, and the listener receives the parsed Response or null.
                return doGet(context, eventId);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }

    /**
     * The constants name the keys callers look up in response; which keys are actually present
     * depends on the server's reply.
     */
    public class Response {

        public static final String KEY_CHECKED_IN = "checked-in";
        public static final String KEY_OTHER = "other";
        public static final String KEY_ALL = "all";

        public Map<String, List<GalvezoFriend>> response;

    }
}
