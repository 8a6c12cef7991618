/*
 * Fetches the league tables for one event group and turns the JSON into a Result whose data holds
 * either a map of team lists or a flat team list. loadDataFromNetwork runs doGet, which builds the
 * URL, makes one GET through the request's OkHttp client and checks the raw "response" text first.
 * When that text has no "_id", doGet returns an empty Result. Otherwise Gson parses the body with
 * DataAdapter handling the data field. Any exception, or a null body, ends in a Result flagged as
 * an error with a null message.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventGroupLeagueTablesCall extends OkHttpSpiceRequest<EventGroupLeagueTablesCall.Result> {

    /**
     * Event group id set once in the constructor and appended unchanged as the eventgroupid query
     * value.
     */
    private String mEventGroupId;

    public EventGroupLeagueTablesCall(String eventGroupId) {
        super(EventGroupLeagueTablesCall.Result.class);
        mEventGroupId = eventGroupId;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doGet();
    }

    private Result doGet() {
        String baseUrl = AppController.getInstance().getApiUrl() + "/eventgroup/leaguetable";
        // The URL is built in this order: API base, endpoint path, the shared suffix, the auth
        // params for the app context, then the event group id. The eventgroupid part starts with
        // "&", so it relies on the suffix having already opened the query string.
        String url = baseUrl + WebApiClient.getURLSuffix() +
                WebApiClient.getAuthParams(ApplicationBase.getAppContext()) +
                "&eventgroupid=" + mEventGroupId;

        try {
            String jsonResult = WebApiClient.getRequest(getOkHttpClient(), url);
            XLog.d(jsonResult);
            // A null body skips parsing and falls through to the error Result below.
            if (jsonResult != null) {
                XLog.d("start");
                JsonParser parser = new JsonParser();
                JsonObject jsonTree = (JsonObject) parser.parse(jsonResult);
                // The whole "response" element is turned into text and searched for "_id", so any
                // team record anywhere inside it counts. A missing "response" key throws here and
                // ends in the error Result.
                if (jsonTree.get("response").toString().contains("_id")) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // The adapter is bound to Data only, so it handles the response.data field
                    // while Gson parses everything else by reflection.
                    gsonBuilder.registerTypeAdapter(Result.Response.Data.class, new DataAdapter());
                    Gson gson = gsonBuilder.create();
                    return gson.fromJson(jsonResult, Result.class);

                } else {
                    // With no records the caller gets a non-error Result whose map and list are
                    // both empty, not null, so it can iterate over either without null checks.
                    final Result mainResponse = new Result();
                    mainResponse.response = new Result.Response();
                    mainResponse.response.data = new Result.Response.Data();
                    mainResponse.response.data.mapData = new HashMap<String, List<Result.TeamInfo>>();
                    mainResponse.response.data.listData = new ArrayList<Result.TeamInfo>();
                    return mainResponse;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a null body or after any exception caught above.
        Result errorResult = new Result();
        errorResult.setError(true,null);
        return errorResult;
    }

    /**
     * Mirrors the JSON shape response.data. Data fills only one of its two fields, depending on
     * whether the payload was an object or an array.
     */
    public static class Result extends BaseResult {
        public Response response;

        public static final class Response {
            public Data data;

            public static class Data {
                public Map<String, List<TeamInfo>> mapData;
                public List<TeamInfo> listData;
            }
        }

        /**
         * Every statistic is kept as a String, so callers must convert rank, points and the other
         * numbers themselves.
         */
        public static class TeamInfo implements Serializable {
            public String asmid;
            public String name;
            public String zone;
            public String rank;
            public String played;
            /**
             * "for" is a Java keyword, so the JSON key is mapped onto forField.
             */
            @SerializedName("for")
            public String forField;
            public String against;
            public String difference;
            public String points;
            public String won;
            public String drawn;
            public String lost;

        }
    }

    /**
     * Chooses the Data field from the next JSON token: a JSON object fills mapData and a JSON
     * array fills listData, and the other field stays null.
     */
    private static class DataAdapter extends TypeAdapter<Result.Response.Data> {

        @Override
        public Result.Response.Data read(JsonReader reader) throws IOException {
           XLog.d("read type");
            if(reader.peek() == JsonToken.BEGIN_OBJECT){
                final Result.Response.Data data = new Result.Response.Data();


                // A plain Gson parses the object as a map from key to team list, for example
                // {"A":[...],"B":[...]} gives two map entries.
                data.mapData = new Gson().<Map<String, List<Result.TeamInfo>>>fromJson(reader,
                        new TypeToken<Map<String,List<Result.TeamInfo>>>(){}.getType()
                );
                return data;

            } else if (reader.peek() == JsonToken.BEGIN_ARRAY){

                final Result.Response.Data data = new Result.Response.Data();

                data.listData = new Gson().<List<Result.TeamInfo>>fromJson(reader,
                        new TypeToken<List<Result.TeamInfo>>(){}.getType()
                );
                return data;
            }
            else {
                // Any other token, for example a string or null, aborts parsing. doGet catches the
                // exception and returns the error Result.
                throw new JsonParseException("unexpected json type "+reader.peek());
            }
        }

        @Override
        public void write(JsonWriter writer, Result.Response.Data value) throws IOException {

        }
    }

}
