/*
 * Fetches news for one event from the "/event/news" endpoint and parses the whole body directly
 * into a Result with Gson. It returns null for an empty body or on any exception.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class EventsNewsCall {


    /**
     * The URL is the API base, the path, the suffix with eventid, then the auth params from the
     * no-argument getAuthParams.
     */
    public Result doGet(String eventId) {
        String baseUrl = AppController.getInstance().getApiUrl();

        String queryParams =
                WebApiClient.getURLSuffix() +
                "&eventid=" + eventId;
        String url = baseUrl + "/event/news" + queryParams + WebApiClient.getAuthParams();
        try {
            // Unlike the other calls in this package, the URL is passed here as the second
            // argument and null as the first.
            String jsonResult = WebApiClient.getRequest(null,url);
            XLog.d(jsonResult);
            if (jsonResult != null && jsonResult.length() > 0) {
                Gson gson = new Gson();
                return gson.fromJson(jsonResult,Result.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The top-level fields source, type, typegroup and datetime are read from the root of the JSON
     * body, next to whatever Response itself declares.
     */
    public static class Result extends Response {
        public String source;
        public String type;
        public String typegroup;
        public long datetime;

        /**
         * Payload is a nested type that Result itself does not declare as a field.
         */
        public static class Payload{
            /**
             * The JSON key "api-key" contains a hyphen, so it is mapped to apiKey.
             */
            @SerializedName("api-key")public String apiKey;
            public String token;
            public String id;
            public String title;
            public String description;
            public Image image;

            public static class Image{
                public String url;
            }
        }
    }
}
