/*
 * Fetches the list of video event groups, optionally narrowed to one group id, and returns the
 * "response" array parsed by Gson. The request goes to a fixed full address instead of joining
 * getApiUrl with getMethod. It returns null when the body is empty or when any exception is
 * thrown.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class EventGroupVideosCall extends EventGroupCallBase {

    @Override
    protected String getMethod() {
        return "/eventgroup/videos";
    }

    @Override
    public EventGroup[] doGet(Context context, String groupId) {
        final StringBuilder urlBuilder = new StringBuilder();


        urlBuilder.append("http://api.sportsfeed.example/app-api/api/1.5/static/custom/partner-iphone/video-eventgroups.json");

        urlBuilder.append(WebApiClient.getURLSuffix());

        // A null groupId leaves out the filter, so the request asks for all video event groups.
        if(groupId != null) {
            urlBuilder.append("&eventgroupid="+groupId);
        }

        urlBuilder.append(WebApiClient.getAuthParams(context));
        final String url = urlBuilder.toString();
        try {
            String jsonResult = WebApiClient.getRequest(url,null);
            XLog.d(jsonResult);
            // An empty or null body skips parsing and the method returns null.
            if (jsonResult != null && jsonResult.length() > 0) {

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();
                Response<EventGroup[]> event = new Response<>();
                event = gson.fromJson(jsonResult, new TypeToken<Response<EventGroup[]>>() {
                }.getType());
                // Only the inner array is handed back, so the outer Response wrapper is dropped.
                return event.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
