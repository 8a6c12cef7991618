/*
 * Checks the user out of an event through /event/checkout and writes the server's checked-out
 * flag, inverted, into both the local and the remote check-in state through the caller's Handler.
 * Unlike check-in, the envelope's error is not inspected, and when the request or parse fails no
 * state is changed. doAsyncGet builds the Handler on the calling thread and runs doGet inside a
 * WebApiResponseTask. The parsed envelope is returned, or null on an empty body or an exception.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EventCheckOutCall {

    public static Response<?> doGet(final Context context, final String eventId, final Handler handler) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/event/checkout");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventid=").append(eventId);
        builder.append(WebApiClient.getAuthParams(context));

        XLog.d("setCheckIn FALSE for " + eventId);
        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);

            if (responseStr != null && responseStr.length() > 0) {
                Gson gson = new GsonBuilder().create();
                // The TypeToken keeps CheckOutResponse as the generic argument, so the inner
                // response node parses into it and the cast below holds.
                Type responseType = new TypeToken<Response<CheckOutResponse>>(){}.getType();
                final Response<?> response = gson.fromJson(responseStr, responseType);
                CheckOutResponse checkOutResponse = (CheckOutResponse) response.response;

                // State is written from the server's reply, not assumed from the request having
                // been sent.
                persist(eventId, checkOutResponse, handler);

                return response;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // NOTE: If we have no network connection (or some other error) then do nothing
        }

        return null;
    }

    private static void persist(final String eventId, final CheckOutResponse checkOutResponse, final Handler handler) {
        // The log shows the resulting check-in value, which is the inverse of checked-out.
        XLog.d("setCheckIn for " + eventId + ":" + !checkOutResponse.checkedOut);

        // Switch back to ui thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Inverted: a reply with checked-out true sets both flags to false, and
                // checked-out false sets them to true.
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setLocalCheckInState(!checkOutResponse.checkedOut, true);
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setRemoteCheckInState(!checkOutResponse.checkedOut, true);
            }
        });
    }

    public static final void doAsyncGet(final Context context, final String eventId, final WebApiResponseTaskListener<Response<?>> wrtl) {
        final Handler handler = new Handler();
        WebApiResponseTask<Response<?>> task = new WebApiResponseTask<Response<?>>() {
            @Override
            public Response<?> getResponse() {
                // Runs on the task, and the Handler captured here carries persist's update back to
                // the caller's thread.
                return doGet(context, eventId, handler);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }

    /**
     * Mapped from the "eventId" and "checked-out" JSON keys.
     */
    public static class CheckOutResponse {
        @SerializedName("eventId")
        public String eventId;
        @SerializedName("checked-out")
        public boolean checkedOut;
    }
}
