/*
 * Keeps a Pusher connection subscribed to the "mobileScores" channel and listens for two events on
 * it. "actionEvent" carries a home and away score pair, which is written into the live scores
 * router. "ingame-event" is parsed into an InGameEvent and passed to the match event router. The
 * connection opens on a worker thread. An unrequested "disconnected" event triggers a reconnect
 * after 10 seconds, unless disconnectOnWorker has set the volatile flag.
 */
package com.galvezo.shared.remote.controllers;

import android.os.Handler;

import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.Score;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.FulltimePayload;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import org.json.JSONObject;

public class LiveMatchDetailUpdater implements PusherConst {
    private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10000;
    private static final String PUSHER_LIVE_SCORES_CHANNEL = "mobileScores";
    private static final String PUSHER_LIVE_SCORES_EVENT = "actionEvent";
    private static final String PUSHER_LIVE_MATCH_DETAIL_EVENT = "ingame-event";

    private Pusher mPusher;
    private volatile boolean mHasDisconnectBeenRequested;

    /**
     * Both events are bound to the same callback, which tells them apart by event name.
     */
    public void connectAndStart() {
        mHasDisconnectBeenRequested = false;
        mPusher = new Pusher("YOUR_PUSHER_APP_KEY", "YOUR_PUSHER_APP_SECRET", null, true, null);
        mPusher.connection().bindAll(mConnectionCallbacks);

        PusherChannel channel = mPusher.subscribe(PUSHER_LIVE_SCORES_CHANNEL);
        channel.bind(PUSHER_LIVE_SCORES_EVENT, mChannelCallbacks);
        channel.bind(PUSHER_LIVE_MATCH_DETAIL_EVENT, mChannelCallbacks);

        connectToPusherOnWorker();
    }

    private void fireTestEvents() {
        final InGameEvent testEvent = new InGameEvent();
        testEvent.mType = "full-time";
        testEvent.mEventId = "51c1860d034c7dfe27000017";
        testEvent.mDate = new Date();
        testEvent.mSport = "football";
        final FulltimePayload payload = new FulltimePayload();
        payload.scores = new Score();
        payload.scores.away = "2";
        payload.scores.home = "3";
        payload.side = "away";
        payload.thumb = "http://";
        testEvent.mPayload = payload;
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Model.getInstance().getLiveMatchEventRouter().notifyListenerOfInGameEvent(testEvent);
                handler.postDelayed(this, 2000);
            }
        };
        handler.postDelayed(runnable, 2000);
    }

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

    /**
     * The flag is set on the calling thread before the worker starts, so a "disconnected" event
     * caused by this call never schedules a retry.
     */
    public void disconnectOnWorker() {
        XLog.d(toString());
        mHasDisconnectBeenRequested = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                mPusher.disconnect();
            }
        });
        t.start();
    }

    /**
     * Parsing takes two steps. Gson with the custom adapter first reads the common fields, then
     * processPayloadJson reads the "payload" object. A null payload after that raises
     * BadJsonException, which the channel callback's catch-all turns into a skipped event.
     */
    static InGameEvent parseInGameEvent(String jsonStr) throws UnsupportedEventTypeException {
        JsonParser parser = new JsonParser();
        JsonObject jsonObj = parser.parse(jsonStr).getAsJsonObject();

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(InGameEvent.class, new InGameEvent.InGameEventTypeAdapter());
        Gson gson = builder.create();
        InGameEvent gameEvent = gson.fromJson(jsonObj, InGameEvent.class);
        // JsonObject.getAsJsonObject returns null when the "payload" key is absent.
        gameEvent.processPayloadJson(jsonObj.getAsJsonObject("payload"));
        if (gameEvent.mPayload == null) {
            throw new BadJsonException("payload cant be null here!:"+gameEvent.mType +":"+ jsonStr);
        }
        return gameEvent;
    }

    private PusherCallback mChannelCallbacks = new PusherCallback() {

        @Override
        public void onEvent(String eventName, JSONObject data, final String channelName) {
            XLog.d("Received\nEvent: " + eventName + "\nChannel: " + channelName + "\nScoreData: " + data.toString());

            if (eventName.equals(PUSHER_LIVE_SCORES_EVENT)) {
                Gson gson = new Gson();
                // Example: {"eventid":"e1","score_update":["3","2"]} gives home "3" and away "2".
                MobileScore scoreEvent = gson.fromJson(data.toString(), MobileScore.class);
                if (!scoreEvent.isValid()) {
                    return;
                }

                // The chained calls imply each setter returns the score object, so both sides land
                // on the same entry for the event id.
                Model.getInstance().getLiveScoresRouter()
                        .getScore(scoreEvent.eventid)
                        .setHome(scoreEvent.getHome(), false) // dont notify of home score update we will do it on away score update
                        .setAway(scoreEvent.getAway(), true);

            } else if (eventName.equals(PUSHER_LIVE_MATCH_DETAIL_EVENT)) {
                try {
                    InGameEvent inGameEvent = parseInGameEvent(data.toString());
                    Model.getInstance().getLiveMatchEventRouter().notifyListenerOfInGameEvent(inGameEvent);
                } catch (Exception ex) {
                    // events that cannot be parsed are ignored
                    XLog.w("ignoring in-game event: " + ex);
                }

            }
        }
    };

    public PusherCallback mConnectionCallbacks = new PusherCallback() {

        public void onEvent(String eventName, JSONObject data, String channelName) {
            XLog.d("Received from connection: " + eventName);
            if (eventName.equals("disconnected")) {
                // A disconnect that was asked for ends here without scheduling a reconnect.
                if (mHasDisconnectBeenRequested) {
                    return;
                }
                // The Handler binds to the looper of the thread delivering this event, so the
                // retry runs there.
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
     * score_update holds the home score at index 0 and the away score at index 1, as strings.
     */
    public static class MobileScore {
        public String eventid;
        public String[] score_update;
        public String getHome() {
            return score_update[0];
        }
        public String getAway() {
            return score_update[1];
        }

        /**
         * Rejects null elements and the literal string "null". For example, ["null","1"] is
         * invalid and the score update is dropped.
         */
        public boolean isValid() {
            return getHome() != null && getAway() != null && !getHome().equals("null") && !getAway().equals("null");
        }

    }

}
