/*
 * Wraps a pusher-java-client Channel so that each bound event has its data string parsed into a
 * JSONObject and handed to a PusherCallback, which delivers it on the main thread.
 */
package com.galvezo.shared.remote.pusher.lib;

import com.galvezo.shared.util.XLog;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subscribed channel. Bindings stay in place across disconnects and reconnects.
 */
public class PusherChannel {
    private final Channel mChannel;

    PusherChannel(Channel channel) {
        mChannel = channel;
    }

    /**
     * Events whose data is not a JSON object are logged and dropped.
     */
    public void bind(String eventName, final PusherCallback callback) {
        mChannel.bind(eventName, new SubscriptionEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                JSONObject data;
                try {
                    // Data that is not a JSON object makes this throw, and either caught exception
                    // drops the event before anything is posted.
                    data = new JSONObject(event.getData());
                } catch (JSONException | NullPointerException e) {
                    XLog.w("dropping pusher event " + event.getEventName() + " without object data: " + event.getData());
                    return;
                }
                // Parsing runs on the library's thread, and only the callback hops to the main
                // thread.
                callback.postEvent(event.getEventName(), data, event.getChannelName());
            }
        });
    }
}
