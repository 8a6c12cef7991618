// Part of the replacement server (see ReplacementServer): a Pusher-protocol WebSocket endpoint on 127.0.0.1. Clients
// open ws://127.0.0.1:18081/app/<key>, subscribe to public channels, and get the events the server pushes.
package com.galvezo.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PusherServer extends WebSocketServer {

    public static final int PORT = 18081;

    private final Map<String, Set<WebSocket>> mChannels = new ConcurrentHashMap<>();

    PusherServer() {
        super(new InetSocketAddress("127.0.0.1", PORT));
        setReuseAddr(true);
    }

    /** Sends an event with its data (a JSON object, sent as a string as Pusher does) to the channel's subscribers. */
    public void push(String channel, String event, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        message.addProperty("channel", channel);
        message.addProperty("data", data.toString());
        for (WebSocket socket : mChannels.getOrDefault(channel, Set.of())) {
            if (socket.isOpen()) {
                socket.send(message.toString());
            }
        }
    }

    /** How many open connections are subscribed to the channel. */
    public int subscribers(String channel) {
        return (int) mChannels.getOrDefault(channel, Set.of()).stream().filter(WebSocket::isOpen).count();
    }

    /** Whether the connection the server gave this socket id is open and subscribed to the channel. */
    public boolean subscribed(String socketId, String channel) {
        return mChannels.getOrDefault(channel, Set.of()).stream()
                .anyMatch(socket -> socket.isOpen() && socket.getAttachment().equals(socketId));
    }

    /**
     * Any path is accepted and the app key is not checked, unlike Pusher, which answers an unknown
     * key with an error and closes the connection.
     */
    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        JsonObject data = new JsonObject();
        socket.setAttachment(UUID.randomUUID().toString());
        data.addProperty("socket_id", socket.<String>getAttachment());
        data.addProperty("activity_timeout", 120);
        socket.send(message("pusher:connection_established", null, data.toString()));
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        String event = message.get("event").getAsString();
        if (event.equals("pusher:ping")) {
            socket.send(message("pusher:pong", null, "{}"));
        } else if (event.equals("pusher:subscribe") || event.equals("pusher:unsubscribe")) {
            String channel = message.getAsJsonObject("data").get("channel").getAsString();
            // Any channel is subscribed without checking an auth signature, unlike Pusher, which
            // requires one for private- and presence- channels; client- events are ignored here
            // rather than passed on to the other subscribers.
            if (event.equals("pusher:subscribe")) {
                mChannels.computeIfAbsent(channel, k -> ConcurrentHashMap.newKeySet()).add(socket);
                socket.send(message("pusher_internal:subscription_succeeded", channel, "{}"));
            } else {
                mChannels.getOrDefault(channel, Set.of()).remove(socket);
            }
        }
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        mChannels.values().forEach(sockets -> sockets.remove(socket));
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        e.printStackTrace();
    }

    @Override
    public void onStart() {
    }

    private static String message(String event, String channel, String data) {
        JsonObject message = new JsonObject();
        message.addProperty("event", event);
        if (channel != null) {
            message.addProperty("channel", channel);
        }
        message.addProperty("data", data);
        return message.toString();
    }
}
