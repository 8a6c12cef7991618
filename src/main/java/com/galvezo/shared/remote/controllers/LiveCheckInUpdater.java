/*
 * Keeps a Pusher connection subscribed to the "mobileCheckins" channel. Each "checkinUpdate" event
 * is parsed with Gson into a CheckInEvent and forwarded to the check-in router. The count is
 * always forwarded, but a user's check-in only when a user object with a name is present. The
 * connection is opened on a worker thread, and an unrequested "disconnected" event schedules a
 * reconnect 10 seconds later. disconnectOnWorker, which also runs when the app moves to the
 * background, sets a volatile flag that suppresses those retries.
 */
package com.galvezo.shared.remote.controllers;

import android.os.Handler;

import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONObject;

public class LiveCheckInUpdater implements PusherConst {

    /**
     * Delay before reconnecting after a connection drop that was not asked for.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10000;

    private static final String PUSHER_LIVE_CHECKIN_CHANNEL = "mobileCheckins";
    private static final String PUSHER_LIVE_CHECKIN_EVENT = "checkinUpdate";

    private Pusher mPusher;

    /**
     * Volatile because it is written on a worker thread and read from connection callbacks and
     * handler runnables on other threads.
     */
    private volatile boolean mHasDisconnectBeenRequested;

    /**
     * Resetting the flag here allows retries again after an earlier disconnect. Callbacks are
     * bound and the channel is subscribed before connecting, so no early event is missed.
     */
    public void connectAndStart() {
        mHasDisconnectBeenRequested = false;
        mPusher = new Pusher("YOUR_PUSHER_APP_KEY", "YOUR_PUSHER_APP_SECRET", null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);
        PusherChannel pusherChannel = mPusher.subscribe(PUSHER_LIVE_CHECKIN_CHANNEL);
        pusherChannel.bind(PUSHER_LIVE_CHECKIN_EVENT, mChannelCallbacks);

        connectToPusherOnWorker();
    }

    /**
     * connect runs on a new thread so the caller is not blocked while the socket opens.
     */
    private void connectToPusherOnWorker() {
        XLog.d();

        Thread t = new Thread() {
            public void run() {
                super.run();
                mPusher.connect();
            }
        };
        t.start();
    }

    public void disconnectOnWorker() {
        XLog.d(toString());
        XLog.d(Thread.currentThread().toString());
        Thread t = new Thread(new Runnable() {
            public void run() {
                XLog.d(Thread.currentThread().toString());
                // Set before the disconnect starts, so its "disconnected" event does not trigger a retry.
                mHasDisconnectBeenRequested = true;
                if (mPusher != null) {
                    mPusher.disconnect();
                }
            }
        });
        t.start();
    }

    // listener for ActivityCounter
    public void onEventBackgroundThread(ActivityCounter.ApplicationMovedIntoBackgroundEvent event) {
        // Going to the background sets the disconnect flag, so the drop that follows is not
        // retried.
        disconnectOnWorker();
    }

    private PusherCallback mChannelCallbacks = new PusherCallback() {

        @Override
        public void onEvent(String event, JSONObject data, String channelName) {

            // A new Gson instance is built for every event.
            GsonBuilder builder = new GsonBuilder();
            // protect from other types on user field! (eg bool)
            builder.registerTypeAdapter(CheckInEvent.User.class, new CheckInEvent.UserTypeAdapter());
            Gson gson = builder.create();
            // Example: {"eventid":"e1","checkins":5,"user":false} yields user null through the
            // adapter. The count 5 is put for e1 and the method then returns.
            CheckInEvent checkInEvent = gson.fromJson(data.toString(), CheckInEvent.class);

            // The count is forwarded before the user checks, so every event updates it even when
            // the user data is unusable.
            Model.getInstance().getLiveCheckInInfoRouter().putCheckInCount(checkInEvent.eventid, checkInEvent.checkins, true);
            if (checkInEvent.user == null) {
                return;
            }
            if (checkInEvent.user.name == null) {
                return;
            }
            // The user id is nested as "_id":{"$id":...}; a missing "_id" object passes null.
            Model.getInstance().getLiveCheckInInfoRouter().putCheckInEvent(checkInEvent.eventid, checkInEvent.checkins, checkInEvent.user.image, checkInEvent.user.name, checkInEvent.user.id == null ? null : checkInEvent.user.id.id);
        }
    };

    public PusherCallback mConnectionCallbacks = new PusherCallback() {

        @Override
        public void onEvent(String eventName, JSONObject data, String channel) {
            XLog.d("Received from connection: " + eventName);
            if (eventName.equals("disconnected")) {
                if (mHasDisconnectBeenRequested) {
                    return;
                }
                // new Handler() binds to the looper of the thread delivering the event, so the
                // delayed retry runs on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A disconnect asked for during the wait cancels the retry.
                        if (!mHasDisconnectBeenRequested) {
                            connectToPusherOnWorker();
                        }
                    }
                }, PUSHER_RETRY_ON_FAILED_CONNECTION_MS);
            }
        }

    };


    /**
     * Fields map by name onto the JSON keys of a check-in event.
     */
    public static class CheckInEvent {
        public String eventid;

        public int checkins;

        public User user;

        public static class User {
            public String image, name;

            @SerializedName("_id")
            public Id id;

            public static class Id {
                @SerializedName("$id")
                public String id;
            }
        }

        /**
         * write does nothing; the adapter is only used for reading.
         */
        public static class UserTypeAdapter extends TypeAdapter<User> {
            @Override
            public void write(JsonWriter jsonWriter, User user) throws IOException {
            }

            @Override
            public User read(JsonReader reader) throws IOException {
                // A JSON object is parsed with a plain Gson, which has no adapter registered and
                // so cannot recurse back into this method. Any other token, such as a boolean,
                // string or null, is skipped and turned into null.
                if (reader.peek() == JsonToken.BEGIN_OBJECT) {
                    Gson gson = new Gson(); // we could actually pass this in as a param to constructor for performance optimisation
                    return gson.fromJson(reader, User.class);
                }
                else {
                    reader.skipValue();
                    return null;
                }
            }
        }
    }


}
