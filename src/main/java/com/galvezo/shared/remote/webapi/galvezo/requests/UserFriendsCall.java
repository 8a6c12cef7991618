/*
 * Fetches the current user's friends list, with auth params, and returns the reply's response
 * array as JSON text. doGet returns null when the body is null or empty, when the response array
 * is missing, and when any step throws. doAsyncGet runs doGet in a WebApiResponseTask and passes
 * the string to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;

import org.json.JSONObject;

public class UserFriendsCall {

    public static String doGet() {

        String urlParams = WebApiClient.getURLSuffix();
        urlParams += WebApiClient.getAuthParams(ApplicationBase.getAppContext());

        String finalUrl = AppController.getInstance().getApiUrl()+"/user/friends"+urlParams;

        try {
            String jres = WebApiClient.getRequest(finalUrl, null);

            if (null!=jres)
                if (jres.length()>0) {
                    JSONObject root = new JSONObject(jres);
                    // getJSONArray throws when response is missing or is not an array, which lands
                    // in the catch and yields null; toString then serialises the array back to
                    // text.
                    String array = root.getJSONArray("response").toString();
                    // persist receives the same string that is returned to the caller.
                    persist(array);
                    return array;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void persist(String array) {

    }

    public static final void doAsyncGet(WebApiResponseTaskListener<String> listener) {

        WebApiResponseTask<String> worker =
                new WebApiResponseTask<String>() {
                    @Override
                    public String getResponse() {
                        return doGet();
                    }
                };

        // The listener is registered without a null check, unlike the other calls here that skip a
        // null listener.
        worker.registerListener(listener);
        worker.execute();
    }

    public static class FriendsResponse {
        public String friends;
    }
}
