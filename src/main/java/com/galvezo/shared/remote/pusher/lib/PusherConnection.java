package com.galvezo.shared.remote.pusher.lib;

import com.galvezo.shared.util.XLog;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The connection of one Pusher. Reports every state change to the bound callbacks.
 */
public class PusherConnection {
    private final com.pusher.client.Pusher mClient;

    PusherConnection(com.pusher.client.Pusher client) {
        mClient = client;
    }

    /**
     * The callback gets each new state as its lower-cased name, e.g. "connected" or
     * "disconnected", with empty data and a null channel.
     */
    public void bindAll(final PusherCallback callback) {
        mClient.getConnection().bind(ConnectionState.ALL, new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                String state = change.getCurrentState().name().toLowerCase(Locale.US);
                callback.postEvent(state, new JSONObject(), null);
            }

            @Override
            public void onError(String message, String code, Exception e) {
                XLog.w("pusher connection error " + code + ": " + message);
            }
        });
    }
}
