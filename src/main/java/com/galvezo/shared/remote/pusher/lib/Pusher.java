package com.galvezo.shared.remote.pusher.lib;

import com.galvezo.legacy.library.util.AppController;
import com.pusher.client.PusherOptions;

import java.util.Map;

/**
 * Pusher client for public channels. The WebSocket and protocol work is done by
 * com.pusher:pusher-java-client. Events reach the callbacks on the main thread.
 */
public class Pusher {
    private final com.pusher.client.Pusher mClient;
    private final PusherConnection mConnection;

    /**
     * @param appKey    the Pusher app key
     * @param appSecret not needed by a client of public channels; kept for the call shape
     * @param host      the Pusher host, or null to use AppController's pusher host and port over
     *                  plain ws when one is set, else the Pusher service
     * @param encrypted use wss (TLS) for an explicit host or the Pusher service
     * @param auth      not needed by a client of public channels; kept for the call shape
     */
    public Pusher(String appKey, String appSecret, String host, boolean encrypted, Map<String, String> auth) {
        PusherOptions options = new PusherOptions();
        // Callers reconnect themselves after a "disconnected" they did not ask for.
        options.setMaxReconnectionAttempts(0);

        AppController appController = AppController.getInstance();
        if (host == null && appController.getPusherHost() != null) {
            options.setHost(appController.getPusherHost());
            if (appController.getPusherPort() > 0) {
                options.setWsPort(appController.getPusherPort());
            }
            options.setUseTLS(false);
        } else {
            if (host != null) {
                options.setHost(host);
            }
            options.setUseTLS(encrypted);
        }

        mClient = new com.pusher.client.Pusher(appKey, options);
        mConnection = new PusherConnection(mClient);
    }

    public PusherConnection connection() {
        return mConnection;
    }

    /**
     * Allowed before connect(). Every subscribed channel is (re)joined each time the connection is
     * established.
     */
    public PusherChannel subscribe(String channelName) {
        return new PusherChannel(mClient.subscribe(channelName));
    }

    /**
     * Starts connecting and returns at once. May be called again after disconnect().
     */
    public void connect() {
        mClient.connect();
    }

    /**
     * Starts closing the connection and returns at once. Does nothing when already disconnected.
     */
    public void disconnect() {
        mClient.disconnect();
    }
}
