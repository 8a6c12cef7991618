package com.galvezo.shared.remote.controllers;

import static org.junit.Assert.assertTrue;

import com.galvezo.AppHost;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.stubserver.ReplacementServer;

import org.java_websocket.WebSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatersReconnectTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    /**
     * Connects, disconnects and connects again, then the server drops every connection: the
     * connection that was started again must come back by itself (10 s later). The client's own
     * connection is followed by its socket id, as other tests' clients come and go meanwhile.
     */
    public static void assertADropIsRetriedAfterARestart(ReplacementServer server, String channel, Object client,
            Runnable connect, Runnable disconnect) {
        connect.run();
        AppHost.idleUntil("the connection", () -> subscribed(server, channel, client));
        disconnect.run();
        AppHost.idleUntil("the disconnection", () -> !subscribed(server, channel, client));
        connect.run();
        AppHost.idleUntil("the second connection", () -> subscribed(server, channel, client));

        String dropped = socketId(client);
        server.pusher.getConnections().forEach(WebSocket::close);
        long deadline = System.currentTimeMillis() + 20_000;
        while (!(subscribed(server, channel, client) && !dropped.equals(socketId(client)))
                && System.currentTimeMillis() < deadline) {
            AppHost.idle(1000);
        }
        assertTrue("reconnected after the drop", subscribed(server, channel, client));
    }

    private static boolean subscribed(ReplacementServer server, String channel, Object client) {
        String socketId = socketId(client);
        return socketId != null && server.pusher.subscribed(socketId, channel);
    }

    /** The socket id the server gave the client's current Pusher connection (client.mPusher.mClient). */
    private static String socketId(Object client) {
        try {
            Field pusher = client.getClass().getDeclaredField("mPusher");
            pusher.setAccessible(true);
            Field library = Pusher.class.getDeclaredField("mClient");
            library.setAccessible(true);
            return ((com.pusher.client.Pusher) library.get(pusher.get(client))).getConnection().getSocketId();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void checkInUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveCheckInUpdater updater = new LiveCheckInUpdater();
        assertADropIsRetriedAfterARestart(mServer, "mobileCheckins", updater, updater::connectAndStart, updater::disconnectOnWorker);
    }

    @Test
    public void matchDetailUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveMatchDetailUpdater updater = new LiveMatchDetailUpdater();
        assertADropIsRetriedAfterARestart(mServer, "mobileScores", updater, updater::connectAndStart, updater::disconnectOnWorker);
    }
}
