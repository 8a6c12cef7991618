/*
 * Listens on the signed-in user's personal Pusher channel and hands huddle events to an
 * EventsCallback on the thread that started the connection. connectAndStart stores the callback,
 * builds a Pusher client, binds the connection listener, subscribes to the user channel and binds
 * both event names to one channel listener, then connects on a new thread. Channel events are
 * parsed with Gson and posted through mCallingThreadHandler. A "disconnected" connection event
 * schedules a reconnect after a delay unless disconnect() has set mHasDisconnectBeenRequested.
 */
package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the pusher on the user's personal channel - user_$galvezoId - and delivers
 * new huddles and group messages to an EventsCallback.
 */
public class PusherHuddleUserChannel implements PusherConst {
    private Pusher mPusher;

    //these pusher names are hardcoded and correspond to the events sent via pusher.
    private static final String PUSHER_EVENT_NEW_GROUP_MSG = "groupMessage";
    private static final String PUSHER_EVENT_NEW_CHAT_GROUP = "newChatGroup";
    /**
     * Joined with the stored user id, so an id of 20 gives the channel user_20.
     */
    private static final String PUSHER_LIVE_HUDDLE_CHANNEL = "user_"; //channel like user_20 etc

    /**
     * Wait before a reconnect attempt after a "disconnected" event: 10000 ms, that is ten seconds.
     */
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10000;

    public interface EventsCallback {
        void newHuddleMsgReceivedViaPusher(HuddleMsg huddleMsg);

        void newHuddleSummaryReceivedViaPusher(HuddleSummary newHuddle);
    }

    private EventsCallback mEventsCallback;

    /**
     * Assigned in connectToPusherOnWorker before the worker thread calls connect, so it is set by
     * the time channel events can arrive.
     */
    private Handler mCallingThreadHandler; //used to call the EventsCallback on the calling thread, since
    //the pusher is connected on a worker thread.

    @SuppressWarnings("FieldCanBeLocal")
    private PusherCallback mChannelCallbacks = new PusherCallback() {
        @Override
        public void onEvent(final String eventName, final JSONObject eventData, final String channelName) {
            XLog.d("Received\nEvent: " + eventName + "\nChannel: " + channelName);
            // Pretty-prints with an indent of 3 only for logging; a formatting failure is printed
            // and delivery still goes ahead.
            try {
                XLog.d(eventData.toString(3));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final Gson gson = new GsonBuilder().create();

            // A new huddle whose initMessage is null is dropped without notifying the callback.
            if (eventName.equals(PUSHER_EVENT_NEW_CHAT_GROUP)) {
                final HuddleSummary huddleSummary = gson.fromJson(eventData.toString(), HuddleSummary.class);
                if (huddleSummary.initMessage == null) {
                    return;
                }
                mCallingThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventsCallback.newHuddleSummaryReceivedViaPusher(huddleSummary);
                    }
                });

            } else if (eventName.equals(PUSHER_EVENT_NEW_GROUP_MSG)) {
                // Here parsing runs inside the posted runnable, so the PrivateHuddleMsg is built
                // on the handler's thread and passed on as a HuddleMsg.
                mCallingThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PrivateHuddleMsg msg = gson.fromJson(eventData.toString(), PrivateHuddleMsg.class);
                        mEventsCallback.newHuddleMsgReceivedViaPusher(msg);
                    }
                });
            } else {
                XLog.w("was not expecting this event:" + eventName);
            }
        }
    };

    /**
     * Set by disconnect() and cleared by connectAndStart; read both when "disconnected" arrives
     * and again when a pending retry fires.
     */
    private boolean mHasDisconnectBeenRequested;

    public PusherCallback mConnectionCallbacks = new PusherCallback() {
        @Override
        public void onEvent(String eventName, final JSONObject eventData, final String channelName) {
            XLog.d("Received from connection: " + eventName);
            //Retries connecting after the connection was lost, unless disconnect() was requested
            if (eventName.equals("disconnected")) {
                // After disconnect(), a lost connection is not retried until the next connectAndStart.
                if (mHasDisconnectBeenRequested) {
                    return;
                }

                // This Handler is bound to the looper of whichever thread delivers the connection
                // event.
                new Handler().postDelayed(new Runnable() {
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
     * Must run on a thread with a Looper, since connectToPusherOnWorker creates the posting
     * Handler from the current thread.
     */
    public void connectAndStart(String channel, EventsCallback eventsCallback) {
        XLog.d();

        mEventsCallback = eventsCallback;
        mHasDisconnectBeenRequested = false;

        mPusher = new Pusher("YOUR_PUSHER_APP_KEY", "YOUR_PUSHER_APP_SECRET", null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);

        // The channel argument is overwritten here with the user_ prefix plus the id read from
        // SharedPreferencesUtil.
        channel = PUSHER_LIVE_HUDDLE_CHANNEL + SharedPreferencesUtil.getGalvezoId();

        XLog.d("connecting to channel:" + channel);

        // Subscription and both bindings are set up before connect is called, so each expected
        // event already has a listener.
        PusherChannel channelRef = mPusher.subscribe(channel);
        channelRef.bind(PUSHER_EVENT_NEW_CHAT_GROUP, mChannelCallbacks);
        channelRef.bind(PUSHER_EVENT_NEW_GROUP_MSG, mChannelCallbacks);

        connectToPusherOnWorker();
    }

    /**
     * Relies on mPusher, which only connectAndStart assigns, so it must be called after
     * connectAndStart.
     */
    public void disconnect() {
        XLog.d(toString());
        mPusher.disconnect();
        mHasDisconnectBeenRequested = true;
    }

    /**
     * Each call recreates mCallingThreadHandler on the current thread, so after a retry the
     * callbacks are posted to the thread that ran the retry runnable; connect() then runs on a new
     * thread each time.
     */
    private void connectToPusherOnWorker() {
        XLog.d(toString());
        mCallingThreadHandler = new Handler();
        new Thread() {
            @Override
            public void run() {
                super.run();
                mPusher.connect();
            }
        }.start();
    }
}
