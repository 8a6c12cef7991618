package com.galvezo.shared.remote.controllers;

import static org.junit.Assert.assertTrue;

import com.galvezo.AppHost;
import com.galvezo.stubserver.ReplacementServer;

import org.java_websocket.WebSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatersReconnectTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
    }

    /**
     * Connects, disconnects and connects again, then the server drops every connection: the
     * connection that was started again must come back by itself (10 s later).
     */
    public static void assertADropIsRetriedAfterARestart(ReplacementServer server, String channel, Runnable connect,
            Runnable disconnect) {
        int others = server.pusher.subscribers(channel);
        connect.run();
        AppHost.idleUntil("the connection", () -> server.pusher.subscribers(channel) == others + 1);
        disconnect.run();
        AppHost.idleUntil("the disconnection", () -> server.pusher.subscribers(channel) == others);
        connect.run();
        AppHost.idleUntil("the second connection", () -> server.pusher.subscribers(channel) == others + 1);

        server.pusher.getConnections().forEach(WebSocket::close);
        long deadline = System.currentTimeMillis() + 10_000;
        while (server.pusher.subscribers(channel) < others + 1 && System.currentTimeMillis() < deadline) {
            AppHost.idle(1000);
        }
        assertTrue("reconnected after the drop", server.pusher.subscribers(channel) >= others + 1);
    }

    @Test
    public void checkInUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveCheckInUpdater updater = new LiveCheckInUpdater();
        assertADropIsRetriedAfterARestart(mServer, "mobileCheckins", updater::connectAndStart, updater::disconnectOnWorker);
    }

    @Test
    public void matchDetailUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveMatchDetailUpdater updater = new LiveMatchDetailUpdater();
        assertADropIsRetriedAfterARestart(mServer, "mobileScores", updater::connectAndStart, updater::disconnectOnWorker);
    }
}
