/*
 * Fetches one event's details from /event/details and parses them into an
 * EventDetailsResponseEventItem. It then pushes the scores, the check-in count and the user's
 * remote check-in state into the shared live model. After that it fills each in-game event's
 * payload from the raw JSON and drops the events whose type is unsupported. persist is called
 * directly on the thread running doGet. The filled item is returned, or null when the body is
 * empty or any other exception occurs. doAsyncGet runs doGet in a WebApiResponseTask and passes
 * the result to the listener.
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
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ListIterator;

public class EventDetailsCall {

    public static EventDetailsResponseEventItem doGet(Context context, String eventId, Handler handler) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/event/details");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventid=").append(eventId);
        builder.append("&filter=wicket");
        builder.append(WebApiClient.getAuthParams(context));

        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);
            XLog.d(responseStr);

            if (responseStr != null && responseStr.length() > 0) {
                // we cant parse unstructured JSON like the "scorecard" node when it's a type mismatch:
                // expected an object but was BEGIN_ARRAY -> so we have to look for a simple "scorecard":[]
                // and replace it with a "{}" so that parsing doesn't blow up.
                // this is temporary we hope.  grr.
                String editedStr = responseStr.replace("\"scorecard\":[]", "\"scorecard\":{}");
                // The replace above matches only the exact text "scorecard":[] with no spaces, so
                // "scorecard": [] is left as it is. The body is parsed into a tree so that one
                // root serves both the typed parse and the raw payload lookups below.
                JsonObject root = new JsonParser().parse(editedStr).getAsJsonObject();

                // TODO: Fix scores and score cards for other sports
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(EventItem.MatchDetail.class, new EventItem.MatchDetailTypeAdapter())
                        .registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter())
                        .create();
                // The MatchDetail and InGameEvent adapters registered above apply wherever those
                // types appear inside the item.
                Type responseType = new TypeToken<Response<EventDetailsResponseEventItem>>(){}.getType();
                Response<?> response = gson.fromJson(root, responseType);
                // persist runs before the payloads are processed and before the size check, so the
                // model is updated even if that check later throws.
                persist((EventItem) response.response);

                // Payloads are processed only when Gson produced an in-game event list.
                if (((EventDetailsResponseEventItem)response.response).inGameEvents != null) {
                    // This expects the raw response to hold an "ingame-events" array whenever the
                    // typed list is non-null.
                    JsonArray inGameEventsJsonArray = root
                            .getAsJsonObject("response")
                            .getAsJsonArray("ingame-events");

                    // Typed list positions are paired with raw array positions, so the two sizes
                    // must match. A mismatch throws, is caught below, and doGet returns null.
                    if (inGameEventsJsonArray.size() != ((EventDetailsResponseEventItem)response.response).inGameEvents.size())  {
                        throw new RuntimeException("these have to be the same size!!" + inGameEventsJsonArray.size() + "!=" + ((EventDetailsResponseEventItem)response.response).inGameEvents.size());
                    }


                    // Do the payload here (ONLY IF WE KNOW ABOUT THE TYPE) we don't know about
                    // the type, e.g. if the api changes
                    int index = -1;
                    // index counts every element, removed ones included, because it is incremented
                    // before next(). For example, with raw events [A, B, C] where B is
                    // unsupported, B is removed at index 1 and C still reads raw index 2.
                    ListIterator<InGameEvent> ite = ((EventDetailsResponseEventItem)response.response).inGameEvents.listIterator();
                    while(ite.hasNext()) {
                        index++;

                        try {
                            InGameEvent cur = ite.next();

                            // Only UnsupportedEventTypeException is handled per element; any other
                            // exception from the payload step leaves the loop and makes doGet
                            // return null.
                            cur.processPayloadJson(inGameEventsJsonArray.get(index).getAsJsonObject().getAsJsonObject("payload"));

                        } catch (UnsupportedEventTypeException e) {
                            e.printStackTrace();
                            // Ok, need to remove this bad dude from the list
                            ite.remove();
                        }
                    }
                }


                // The returned list no longer holds the events that were removed.
                return (EventDetailsResponseEventItem) response.response;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scores are pushed only when both matchDetail and its scores exist. The check-in count and
     * the remote check-in state are pushed every time.
     */
    private static void persist(EventItem eventItem) {
        if (eventItem.matchDetail != null && eventItem.matchDetail.scores != null) {
            String scoreA = eventItem.matchDetail.scores.getHomeScore();
            String scoreB = eventItem.matchDetail.scores.getAwayScore();

            Model
                    .getInstance()
                    .getLiveScoresRouter()
                    .putScores(eventItem.id, scoreA, scoreB, false);
        }

        Model
                .getInstance()
                .getLiveCheckInInfoRouter()
                .putCheckInCount(eventItem.id, eventItem.checkins, false);
        Model
                .getInstance()
                .getLiveCheckInUserState()
                .putRemoteCheckInState(eventItem.id, eventItem.checkedIn, false);
    }

    public static final void doAsyncGet(final Context context, final String eventId, final WebApiResponseTaskListener<EventDetailsResponseEventItem> wrtl) {
        final Handler handler = new Handler();
        WebApiResponseTask<EventDetailsResponseEventItem> task = new WebApiResponseTask<EventDetailsResponseEventItem>() {
            @Override
            public EventDetailsResponseEventItem getResponse() {
                // Runs on the task, and the listener receives the filled item or null.
                return doGet(context, eventId, handler);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }
}
