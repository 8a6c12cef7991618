/*
 * Sends a GET for the scores of one event and logs the body. The URL has no auth params.
 * doAsyncGet wraps doGet in a WebApiResponseTask and delivers its return value to the listener.
 * EventsScoresResponse declares no fields.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;

public class EventsScoresCall {


    public static EventsScoresResponse doGet(String eventId, Handler handler) {
        String baseUrl = AppController.getInstance().getApiUrl();

        // "eventids[]" is an array-style parameter name, and here it carries a single event id.
        String queryParams =
                WebApiClient.getURLSuffix() +
                "&eventids[]=" + eventId;
        // No auth params are appended, unlike the other requests in this package.
        String url = baseUrl + "/events/scores" + queryParams;

        try {
            String jsonResult = WebApiClient.getRequest(url,null);
            XLog.d(jsonResult);
            if (jsonResult != null && jsonResult.length() > 0) {
                // the response is not parsed yet
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The listener is given whatever doGet returns from the background task.
     */
    public static final void doAsyncGet(final String eventId, WebApiResponseTaskListener<EventsScoresResponse> listener) {
        final Handler handler = new Handler();
        WebApiResponseTask<EventsScoresResponse> task= new WebApiResponseTask<EventsScoresResponse>(){
            @Override
            public EventsScoresResponse getResponse(){
                return doGet(eventId, handler);
            }
        };
        task.registerListener(listener);
        task.execute();
    }


    /**
     * Private and empty, so callers outside this class can only see it through the listener's type
     * parameter.
     */
    private static class EventsScoresResponse {
    }

}
