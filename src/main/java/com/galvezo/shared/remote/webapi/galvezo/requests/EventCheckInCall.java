/*
 * Checks the user in to an event through /event/checkin and copies the outcome into the shared
 * live check-in state. doAsyncGet creates a Handler on the calling thread and runs doGet inside a
 * WebApiResponseTask; persist then posts the model update back through that Handler. A reply with
 * no error, or with the exact error "Already checked in to this event", marks the event checked
 * in. Any exception marks it not checked in, and other server errors leave the state unchanged.
 * The parsed envelope is returned, or null on an empty body or an exception.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class EventCheckInCall {

    /**
     * handler must be non-null whenever persist is reached, because the state change is posted
     * through it.
     */
    public static Response<?> doGet(final Context context, final String eventId, final Handler handler) {
        StringBuilder builder = new StringBuilder();
        builder.append(AppController.getInstance().getApiUrl());
        builder.append("/event/checkin");
        builder.append(WebApiClient.getURLSuffix());
        builder.append("&eventid=").append(eventId);
        builder.append(WebApiClient.getAuthParams(context));

        XLog.d("setCheckIn TRUE for " + eventId);
        try {
            String responseStr = WebApiClient.getRequest(builder.toString(), null);

            if (responseStr != null && responseStr.length() > 0) {

                GsonBuilder gsonBuilder = new GsonBuilder();
                // The custom adapter lets a response value of [] parse as a null CheckInResponse
                // instead of failing the parse.
                gsonBuilder.registerTypeAdapter(CheckInResponse.class, new CheckInResponseTypeAdapter());
                Gson gson = gsonBuilder.create();

                Type responseType = new TypeToken<Response<CheckInResponse>>(){}.getType();
                final Response<?> response = gson.fromJson(responseStr, responseType);

                // Success is judged only by error being null, and the checkedIn flag in the body
                // is never read.
                if (response.error == null) {
                    // They got "checked-in"
                    persist(eventId, true, handler);
                } else {
                    XLog.w(response.error);
                    // This is an exact string match, so any other wording of the same error leaves
                    // the check-in state unchanged.
                    if (response.error.equals("Already checked in to this event")) {
                        persist(eventId, true, handler);
                    }
                    // TODO toast to notify someone or do something w/ error?
                }

                // The envelope is returned even when error is set, so the listener still sees the
                // error text.
                return response;
            }
        } catch(Exception e) {
            e.printStackTrace();
            // NOTE: If we have no network connection (or some other error) then mark as not checked in
            persist(eventId, false, handler);
        }

        return null;
    }

    /**
     * Local and remote state are both set to the same value, so they agree after any check-in
     * attempt.
     */
    private static void persist(final String eventId, final boolean checkedIn, final Handler handler) {
        XLog.d("setCheckIn for " + eventId + ":" + checkedIn);

        // Switch back to ui thread
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The state object is looked up by eventId once for each setter, with local
                // updated before remote, all on the Handler's thread.
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setLocalCheckInState(checkedIn, true);
                Model.getInstance().getLiveCheckInUserState().getCheckInState(eventId).setRemoteCheckInState(checkedIn, true);
            }
        });
    }

    public static final void doAsyncGet(final Context context, final String eventId, final WebApiResponseTaskListener<Response<?>> wrtl) {
        final Handler handler = new Handler();
        WebApiResponseTask<Response<?>> task = new WebApiResponseTask<Response<?>>() {
            @Override
            public Response<?> getResponse() {
                // Uses the Handler built on the caller's thread, so persist's updates land back on
                // that thread.
                return doGet(context, eventId, handler);
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }

    /**
     * Deals with the server sending either an object or an empty array as the check-in body.
     */
    public static class CheckInResponseTypeAdapter extends TypeAdapter<CheckInResponse> {

        @Override
        public CheckInResponse read(JsonReader reader) throws IOException {

            // Only an empty array is accepted here: endArray throws if the array has elements.
            // Everything else is parsed by a plain Gson as CheckInResponse.
            if (reader.peek() == JsonToken.BEGIN_ARRAY) {
                reader.beginArray();
                reader.endArray();
                return null;
            } else {
                // A fresh Gson without this adapter registered is used, so parsing the object does
                // not re-enter this read method.
                Gson gson = new Gson();
                return gson.fromJson(reader, CheckInResponse.class);
            }
        }

        @Override
        public void write(JsonWriter out, CheckInResponse value) throws IOException {
        }
    }

    /**
     * Mapped from the "eventId" and "checked-in" JSON keys.
     */
    public static class CheckInResponse {
        @SerializedName("eventId")
        public String eventId;
        @SerializedName("checked-in")
        public boolean checkedIn;
    }
}
