/*
 * Fetches a JSON config for this app id and its major.minor version through a RoboSpice OkHttp
 * request, and posts the parsed object on the default EventBus instead of returning it. The
 * request's own result is always null. The class Gson parses into is kept in a static field, so
 * setResponseClass must run before the request executes if a subclass of Response is wanted. A
 * failed fetch, an empty body or a parse error posts no event.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import de.greenrobot.event.EventBus;

// Loads <api url>/static/app-config/android/<app id>/<major.minor>.json and posts the result on the EventBus
public class AppConfigCall extends OkHttpSpiceRequest<Void> {
    /**
     * Shared by every instance and defaults to Response, so setting it affects all later requests.
     */
    private static Class<? extends Response> sResponseClass = Response.class;

    public static void setResponseClass(Class<? extends Response> responseClass) {
        sResponseClass = responseClass;
    }

    public AppConfigCall() {
        super(Void.class);

        XLog.d();
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        XLog.d();
        // Reads the static field when the request runs, not when it was built, so a change made
        // after construction still applies.
        return doGet(sResponseClass);
    }

    private Void doGet(Class<? extends Response> responseClass) {
        String appId = AppController.getInstance().getGalvezoAppId();
        String appVer = WebApiClient.getVersionBuildNumMajorMinor();

        StringBuffer sb = new StringBuffer();
        sb.append(AppController.getInstance().getApiUrl());
        sb.append("/static/app-config/android/" + appId + "/" + appVer + ".json");

        try {
            String responseStr = WebApiClient.getRequest(getOkHttpClient(), sb.toString());
            XLog.d(responseStr);

            // A null or empty body ends the request without posting anything, so subscribers hear
            // nothing in that case.
            if (responseStr != null && responseStr.length() > 0) {
                Gson gson = new Gson();
                Response r = gson.fromJson(responseStr, responseClass);
                // Subscribers receive an instance of whatever class was configured, typed here as
                // Response.
                fireEvent(r);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return  null;
    }

    private void fireEvent(Response r) {
        EventBus.getDefault().post(r);
    }

    /**
     * Gson fills these package-private fields by their JSON names, and a subclass chosen through
     * setResponseClass can add more.
     */
    public static class Response {

        boolean launchAd;
        String launchAdType;

    }
}
