/*
 * Fetches the live stream for one event and parses it into an EventUpdatesResponse. Custom Gson
 * adapters handle tweet dates, match detail and in-game events. After the typed parse, the raw
 * JSON is parsed again so that each in-game event can read its own "payload" object, matched to it
 * by position. Events whose type is unsupported are removed from the list. doAsyncGet runs the
 * same doGet inside a WebApiResponseTask and passes the result to the given listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.DateUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;

public class EventUpdatesCall {


    /**
     * commentarySince and maxTweets are always sent. datetimeSecs and sinceTweetId are sent only
     * when not null, so passing null for them asks for the unfiltered stream.
     */
    public static EventUpdatesResponse doGet(Context context, String eventId, int maxTweets, String sinceTweetId, int commentarySince, Long datetimeSecs) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        urlBuilder.append("/event/stream");
        urlBuilder.append(WebApiClient.getURLSuffix());
        urlBuilder.append("&eventid="+eventId);
        urlBuilder.append("&limit="+maxTweets);
        urlBuilder.append("&commentary-since="+commentarySince);
        if (datetimeSecs != null) urlBuilder.append("&datetime="+datetimeSecs);
        if (sinceTweetId != null) urlBuilder.append("&tweets-since="+sinceTweetId);
        urlBuilder.append(WebApiClient.getAuthParams(context));
        final String url = urlBuilder.toString();

        try {
            String jsonResult = WebApiClient.getRequest(url,null);
            if (jsonResult != null && jsonResult.length() > 0) {


                //little hack for parsing a "scorecard: []" as object
                jsonResult = jsonResult.replace("\"scorecard\":[]", "\"scorecard\":{}");

                GsonBuilder builder = new GsonBuilder();
                // Dates are read as tweet timestamps, and a date that fails to parse becomes null
                // instead of failing the whole response.
                builder.registerTypeAdapter(Date.class, new TwitterDateTypeAdapter());
                builder.registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter());
                builder.registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter());

                Gson gson = builder.create();
                Response<EventUpdatesResponse> eventUpdatesResponse = gson.fromJson(jsonResult, new TypeToken<Response<EventUpdatesResponse>>() {
                }.getType());

                // The payload step runs only when the typed parse produced an in-game events list.
                if(eventUpdatesResponse.response.inGameEvents != null) {

                    // The typed InGameEvent objects do not carry their payloads, so the raw
                    // "ingame-events" array is read again to supply each one.
                    JsonArray inGameEventsPayloadsArr = new JsonParser().parse(jsonResult).getAsJsonObject().getAsJsonObject("response").getAsJsonArray("ingame-events");

                    int ingameEventsArrSize = inGameEventsPayloadsArr.size();

                    // Payloads are matched by position, so the two lists must have the same
                    // length. A mismatch throws, the outer catch takes it and the method returns
                    // null.
                    if(ingameEventsArrSize != eventUpdatesResponse.response.inGameEvents.size()) throw new RuntimeException("these have to be the same size!!"+ ingameEventsArrSize+"!="+ eventUpdatesResponse.response.inGameEvents.size());

                    // The index starts at -1 and is raised before each next(), so it always equals
                    // the position of the current element in the raw array. Removing an element
                    // through the iterator does not shift the raw array, so later pairs stay
                    // aligned. For example, with three events where the second is unsupported,
                    // payloads 0 and 2 are applied and the list ends with two entries.
                    int index = -1;
                    Iterator<InGameEvent> iterator = eventUpdatesResponse.response.inGameEvents.listIterator();
                    while (iterator.hasNext()){
                        index++;
                        try {
                            iterator.next().processPayloadJson(inGameEventsPayloadsArr.get(index).getAsJsonObject().getAsJsonObject("payload"));
                        } catch (UnsupportedEventTypeException e) {
                            e.printStackTrace();
                            //remove this not supported events from the list
                            iterator.remove();
                        }
                    }

                }

                // Only the inner response object is returned, without the Response wrapper.
                return eventUpdatesResponse.response;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty or null body and after any exception, including the size-mismatch
        // exception.
        return null;
    }


    /**
     * doGet runs as the task's getResponse, and its result, which may be null, is handed to the
     * listener.
     */
    public static final void doAsyncGet(
            final Context context,
            final String eventId,
            final int maxTweets,
            final String sinceTweetId,
            final int commentarySince,
            final Long datetimeSecs,
            WebApiResponseTaskListener<EventUpdatesResponse> listener

    ) {


        WebApiResponseTask<EventUpdatesResponse> task = new WebApiResponseTask<EventUpdatesResponse>(
        ) {

            @Override
            public EventUpdatesResponse getResponse() {
                return doGet(context, eventId, maxTweets, sinceTweetId, commentarySince, datetimeSecs);
            }

        };

        task.registerListener(listener);
        task.execute();
    }

    /**
     * Reads a JSON string as a tweet-style date by using DateUtils.parseTwitterDate.
     */
    public static class TwitterDateTypeAdapter extends TypeAdapter<Date> {

        @Override
        public Date read(JsonReader in) throws IOException {
            // Expects a string token, so a JSON null or a number here throws from nextString.
            String dateString = in.nextString();
            try {
                return DateUtils.parseTwitterDate(dateString);
            } catch (ParseException e) {
                // An unparseable date yields a null field instead of aborting the parse.
                return null;
            }
        }

        @Override
        public void write(JsonWriter out, Date value) throws IOException {

        }
    };


}
