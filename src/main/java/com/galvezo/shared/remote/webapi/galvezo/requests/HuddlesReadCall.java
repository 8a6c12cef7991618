/*
 * Sends a GET request to the huddle server's readHuddle endpoint with the current user id and a
 * group id, and only logs the reply body. doGet always returns null, so a listener registered
 * through doAsyncGet learns that the task finished but never receives the server's answer.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;

public class HuddlesReadCall {

    public static Object doGet(String groupId) {
        String host = AppController.getInstance().getHuddleApiUrl();
        int port = AppController.getInstance().getHuddleApiPort();
        String urlParams = WebApiClient.getURLSuffix();
        urlParams += "&userId="+WebApiClient.getUserId();
        urlParams += "&groupId="+groupId;

        String fullUrl = "http://" + host + ":"+port+"/readHuddle"+urlParams;

        try {
            // The reply goes to XLog.d and is then dropped; a failed request is printed by the
            // catch instead.
            XLog.d(WebApiClient.getRequest(fullUrl, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(WebApiResponseTaskListener<Object> listener, final String groupId) {
        WebApiResponseTask<Object> worker = new WebApiResponseTask<Object>() {
            @Override
            public Object getResponse() {
                return doGet(groupId);
            }
        };
        // A null listener is skipped, so the request can be sent without any callback.
        if (listener!=null)
            worker.registerListener(listener);

        worker.execute();
    }
};
