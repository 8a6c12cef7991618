/*
 * Adds a chat message to an existing huddle group through a GET query to the huddle server, and
 * maps the JSON reply onto InsertMsgResponse with Gson. doGet blocks the caller and returns null
 * when the body is null or empty or any step throws. doAsyncGet runs the same doGet inside a
 * WebApiResponseTask and hands the result to the listener registered before execute.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.net.Uri;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class HuddlesInsertMessageCall {

    /**
     * Empty subclass of PrivateHuddleMsg that gives the reply a distinct type for the TypeToken
     * and the listener.
     */
    public static class InsertMsgResponse extends PrivateHuddleMsg {}

    public static InsertMsgResponse doGet(String huddleGroupId, String text, String originId) {
        String host = AppController.getInstance().getHuddleApiUrl();
        String urlParams = WebApiClient.getURLSuffix();
        urlParams += "&originId="+originId;
        // Only the text is URI-encoded; the origin id, user id and group id are appended as given.
        urlParams += "&text="+Uri.encode(text);
        urlParams += "&userId="+WebApiClient.getUserId();
        urlParams += "&groupId="+huddleGroupId;

        try {
            // The suffix already opens the query, and the text is encoded, so the URL is joined as it is.
            String uri = "http://" + host + ":" + AppController.getInstance().getHuddleApiPort() + "/insMessage" + urlParams;
            String jres = WebApiClient.getRequest(uri, null);
            // A null or empty body skips parsing and ends in the null return.
            if (null!=jres) {
                if (jres.length()>0) {
                    return new GsonBuilder().create().fromJson(jres, new TypeToken<InsertMsgResponse>(){}.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(final String huddleGroupId, final String text, final String originId, final WebApiResponseTaskListener<InsertMsgResponse> listener) {

        WebApiResponseTask<InsertMsgResponse> worker = new WebApiResponseTask<InsertMsgResponse>() {
            @Override
            public InsertMsgResponse getResponse() {
                // The arguments are captured as final, so the task sends the values that were
                // passed to doAsyncGet when it was called.
                return doGet(huddleGroupId,text,originId);
            }
        };
        worker.registerListener(listener);
        worker.execute();
    }
};
