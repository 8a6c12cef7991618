package com.galvezo.shared.remote.pusher.lib;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Receives Pusher channel events and connection state changes. onEvent always runs on the main
 * thread, so implementations may create Handlers and touch views.
 */
public abstract class PusherCallback {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param eventName   the event name, or for connection callbacks the lower-cased state name
     *                    ("connecting", "connected", "disconnecting", "disconnected", "reconnecting")
     * @param eventData   the event's data object; an empty object for connection callbacks
     * @param channelName the channel, or null for connection callbacks
     */
    public abstract void onEvent(String eventName, JSONObject eventData, String channelName);

    /**
     * Hands the event to onEvent on the main thread.
     */
    void postEvent(final String eventName, final JSONObject eventData, final String channelName) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onEvent(eventName, eventData, channelName);
            }
        });
    }
}
