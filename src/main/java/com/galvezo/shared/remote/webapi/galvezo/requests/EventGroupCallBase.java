/*
 * Shares one GET flow among endpoints that return event groups. Each subclass supplies the path
 * through getMethod. doGet builds the URL from the API base, that path, the common suffix, an
 * optional eventgroupid and the auth params, then parses the envelope's response node as an
 * EventGroup array. It returns null on an empty body or a failure. doAsyncGet is final, so
 * subclasses change only the path.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public abstract class EventGroupCallBase {

    /**
     * Appended straight after the API base URL with no separator added, so the returned path must
     * be ready to join as it is.
     */
    protected abstract String getMethod();

    public EventGroup[] doGet(Context context, String eventgroupid) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append(getMethod());
        builder.append(WebApiClient.getURLSuffix());
        // A null id leaves the parameter out completely.
        if (eventgroupid != null) {
            builder.append("&eventgroupid=" + eventgroupid);
        }
        builder.append(WebApiClient.getAuthParams(context));

        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);
            XLog.d(responseStr);

            if (responseStr != null && responseStr.length() > 0) {
                Gson gson = new GsonBuilder().create();
                // The TypeToken keeps the array element type, so Gson builds EventGroup objects
                // and not maps.
                Type responseType = new TypeToken<Response<EventGroup[]>>(){}.getType();
                Response<?> response = gson.fromJson(responseStr, responseType);

                // This is null when the envelope has no response node, which callers cannot tell
                // apart from a failed request.
                return (EventGroup[]) response.response;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public final void doAsyncGet(final Context context, final String eventgroupid, final WebApiResponseTaskListener<EventGroup[]> wrtl) {
        WebApiResponseTask<EventGroup[]> task = new WebApiResponseTask<EventGroup[]>() {
            @Override
            public EventGroup[] getResponse() {
                // Runs on the task, and the listener receives the array or null.
                return doGet(context, eventgroupid);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }
}
