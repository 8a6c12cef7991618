/*
 * Fetches the friends linked to a news item, with include-all set, and maps the JSON reply onto
 * Response with Gson; its response field groups friend lists under string keys. doGet returns null
 * when the body is null or empty or any step throws. doAsyncGet runs doGet in a WebApiResponseTask
 * and passes the result to the listener if there is one.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class NewsItemFriendsCall {

    public class Response {
        /**
         * The keys and lists come straight from the reply's response object; Gson leaves the field
         * null when the reply has no response key.
         */
        public Map<String, List<GalvezoFriend>> response;
    }

    public static Response doGet(String newsId) {

        String host = AppController.getInstance().getApiUrl();

        String urlParams = WebApiClient.getURLSuffix();
        urlParams += WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        urlParams += "&itemid="+newsId;
        urlParams +="&include-all=true";

        String finalUrl = host+"/news/item-friends"+urlParams;

        try {
            String jres = WebApiClient.getRequest(finalUrl, null);
            // The raw body is logged before the emptiness check, so a null body is logged as well.
            XLog.d(jres);

            if (null!=jres)
                if (jres.length()>0) {
                    return new Gson().fromJson(jres, Response.class);
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(final String newsId, WebApiResponseTaskListener<Response> listener) {

        WebApiResponseTask<Response> worker =
                new WebApiResponseTask<Response>() {
                    @Override
                    public Response getResponse() {
                        return doGet(newsId);
                    }
                };

        // With no listener the request still runs, but its result is not delivered anywhere.
        if (listener!=null)
            worker.registerListener(listener);

        worker.execute();
    }
}
