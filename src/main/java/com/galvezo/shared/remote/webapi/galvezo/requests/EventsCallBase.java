/*
 * Shared base for the paged event list requests. Subclasses supply the endpoint path, group id and
 * optional team id, and constructURL joins them with the attraction id, paging and auth params
 * into one URL. doGet makes the GET request, parses the EventItem array with the match-detail
 * adapter and pushes each item's scores and check-in data into the app Model before returning the
 * array. doAsyncGet runs doGet on a WebApiResponseTask and passes the result to a listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public abstract class EventsCallBase {


    /**
     * Returns null when the body is empty or when any step throws. A response with no "response"
     * array throws in the loop and also ends in null.
     */
    public EventItem[] doGet(Context context, int offset, int pageSize) {

        final String url = constructURL(context, offset, pageSize);
        try {
            String jsonResult = WebApiClient.getRequest(url,null);
            if (jsonResult != null && jsonResult.length() > 0) {
                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter());
                Gson gson = builder.create();
                Response<EventItem[]> event = new Response<>();
                event = gson.fromJson(jsonResult, new TypeToken<Response<EventItem[]>>() {
                }.getType());

                // Items are persisted before the array is returned, so the Model routers already
                // hold their scores and check-ins when the caller sees them.
                for (EventItem eventItem : event.response) {
                    persist(eventItem);
                }

                return event.response;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The query is built in a fixed order: suffix, eventgroupid, eventteamid, attractionid, offset
     * and limit, then auth params. getGroupId and getTeamId are each called twice, once for the
     * null check and once for the value.
     */
    private String constructURL(Context context, int offset, int pageSize) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append( AppController.getInstance().getApiUrl());
        urlBuilder.append(getMethod());

        urlBuilder.append(WebApiClient.getURLSuffix());

        // A null id leaves the parameter out entirely instead of sending an empty value.
        if(getGroupId() != null) {
            urlBuilder.append("&eventgroupid=");
            urlBuilder.append(getGroupId());
        }

        if(getTeamId() != null) {
            urlBuilder.append("&eventteamid=");
            urlBuilder.append(getTeamId());
        }

        // The attraction id comes from AppController, not from the subclass, so every subclass
        // sends it whenever it is set.
        final String attractionId = AppController.getInstance().getAttractionID();
        if(attractionId != null) {
            urlBuilder.append("&attractionid=");
            urlBuilder.append(attractionId);
        }

        // For example, offset 20 and pageSize 10 append "&offset=20&limit=10".
        urlBuilder.append("&offset=").append(offset).append("&limit=").append(pageSize);


        urlBuilder.append(WebApiClient.getAuthParams(context));
        return urlBuilder.toString();
    }

    /**
     * Both the paging arguments and the listener are captured by the task, and the listener
     * receives doGet's result, which may be null.
     */
    public final void doAsyncGet(final Context context, final int offset, final int pageSize, WebApiResponseTaskListener<EventItem[]> listener){
        final Handler handler = new Handler();
        WebApiResponseTask<EventItem[]> task= new WebApiResponseTask<EventItem[]>(){
            @Override
            public EventItem[] getResponse(){
                return doGet(context,offset,pageSize);
            }
        };
        task.registerListener(listener);
        task.execute();
    }


    protected abstract String getMethod();

    protected abstract String getGroupId();

    /**
     * Defaults to null, which leaves eventteamid out of the URL. Only subclasses with a team id
     * override it.
     */
    protected String getTeamId(){
        return null;
    }


    /**
     * Scores are stored only when both matchDetail and scores are present. The check-in count and
     * the user's check-in state are stored for every item.
     */
    protected void persist(final EventItem eventItem) {

        if(eventItem.matchDetail != null && eventItem.matchDetail.scores != null) {
            final String homeScore = eventItem.matchDetail.scores.getHomeScore();
            final String awayScore = eventItem.matchDetail.scores.getAwayScore();
            Model.getInstance().getLiveScoresRouter().putScores(eventItem.id, homeScore, awayScore, false);
        }

        Model.getInstance().getLiveCheckInInfoRouter().putCheckInCount(eventItem.id, eventItem.checkins, false);
        Model.getInstance().getLiveCheckInUserState().putRemoteCheckInState(eventItem.id, eventItem.checkedIn, false);
    }
}
