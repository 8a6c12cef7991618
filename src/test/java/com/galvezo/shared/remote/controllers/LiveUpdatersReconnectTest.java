/*
 * Holds the shared reconnect checks for Pusher-based live clients and runs them on the check-in
 * and match-detail updaters. A client is reached by reflection through its mPusher field to the
 * library's Pusher client, and a channel counts as subscribed when the stub server lists the
 * client's current socket id on that channel. One check restarts the connection and then has the
 * server close every socket, waiting for a resubscription under a new socket id. The other
 * disconnects while the retry is waiting and expects the state to stay DISCONNECTED. Other callers
 * pass their own channel name and connect and disconnect actions.
 */
package com.galvezo.shared.remote.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvezo.AppHost;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonParser;
import com.pusher.client.connection.ConnectionState;

import org.java_websocket.WebSocket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LiveUpdatersReconnectTest {

    /**
     * The stub server returned by AppHost.start; tests read its Pusher subscriptions and push
     * messages through it.
     */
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
        // Connect, disconnect and connect again, each waited for, so the drop hits a connection
        // that was started a second time.
        connect.run();
        AppHost.idleUntil("the connection", () -> subscribed(server, channel, client));
        disconnect.run();
        AppHost.idleUntil("the disconnection", () -> !subscribed(server, channel, client));
        connect.run();
        AppHost.idleUntil("the second connection", () -> subscribed(server, channel, client));

        // The current socket id is kept so that a reconnection can be told apart from the old,
        // dropped connection.
        String dropped = socketId(client);
        // Closing every server-side socket drops this client and any others still open.
        server.pusher.getConnections().forEach(WebSocket::close);
        // Twenty seconds leaves room for the ten-second retry plus the reconnect and resubscribe.
        long deadline = System.currentTimeMillis() + 20_000;
        // Waits until the client is subscribed under a socket id other than the dropped one, or
        // the deadline passes.
        while (!(subscribed(server, channel, client) && !dropped.equals(socketId(client)))
                && System.currentTimeMillis() < deadline) {
            AppHost.idle(1000);
        }
        assertTrue("reconnected after the drop", subscribed(server, channel, client));
    }

    /**
     * Connects, the server drops every connection, and the client is disconnected while its retry waits: the retry
     * must not connect again.
     */
    public static void assertADisconnectDuringTheRetryWaitHolds(ReplacementServer server, String channel, Object client,
            Runnable connect, Runnable disconnect) {
        connect.run();
        AppHost.idleUntil("the connection", () -> subscribed(server, channel, client));
        server.pusher.getConnections().forEach(WebSocket::close);
        // The library reports DISCONNECTED once it has seen the socket close; the retry is
        // scheduled after that.
        AppHost.idleUntil("the drop", () -> library(client).getConnection().getState() == ConnectionState.DISCONNECTED);
        for (int i = 0; i < 10; i++) {
            AppHost.idle(10); // delivers the "disconnected" event, which schedules the retry
        }
        disconnect.run();
        // Sixty idles of 250 ms cover 15 s, longer than the retry wait, so a retry that ignored
        // the disconnect would have reconnected by now.
        for (int i = 0; i < 60; i++) {
            AppHost.idle(250);
        }
        assertEquals(ConnectionState.DISCONNECTED, library(client).getConnection().getState());
    }

    private static boolean subscribed(ReplacementServer server, String channel, Object client) {
        String socketId = socketId(client);
        // The socket id is null before the server has accepted a connection, so a client not yet
        // connected counts as unsubscribed.
        return socketId != null && server.pusher.subscribed(socketId, channel);
    }

    /** The socket id the server gave the client's current Pusher connection. */
    private static String socketId(Object client) {
        return library(client).getConnection().getSocketId();
    }

    /** The client's current Pusher library client (client.mPusher.mClient). */
    private static com.pusher.client.Pusher library(Object client) {
        try {
            // getDeclaredField finds only fields declared on the client's own class, so mPusher
            // must be declared there and not inherited.
            Field pusher = client.getClass().getDeclaredField("mPusher");
            pusher.setAccessible(true);
            Field library = Pusher.class.getDeclaredField("mClient");
            library.setAccessible(true);
            return (com.pusher.client.Pusher) library.get(pusher.get(client));
        } catch (ReflectiveOperationException e) {
            // A missing field is a test setup fault, so it is rethrown unchecked instead of being
            // declared by every caller.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void checkInUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveCheckInUpdater updater = new LiveCheckInUpdater();
        // The check-in updater subscribes to mobileCheckins, the match-detail updater to
        // mobileScores.
        assertADropIsRetriedAfterARestart(mServer, "mobileCheckins", updater, updater::connectAndStart, updater::disconnectOnWorker);
    }

    @Test
    public void matchDetailUpdaterRetriesADropAfterBeingStartedAgain() {
        LiveMatchDetailUpdater updater = new LiveMatchDetailUpdater();
        assertADropIsRetriedAfterARestart(mServer, "mobileScores", updater, updater::connectAndStart, updater::disconnectOnWorker);
    }

    @Test
    public void updatersStayDisconnectedWhenAskedDuringTheRetryWait() {
        LiveCheckInUpdater checkIns = new LiveCheckInUpdater();
        // Both updaters run the check in turn against the same server, the first disconnecting
        // before the second connects.
        assertADisconnectDuringTheRetryWaitHolds(mServer, "mobileCheckins", checkIns, checkIns::connectAndStart, checkIns::disconnectOnWorker);
        LiveMatchDetailUpdater matches = new LiveMatchDetailUpdater();
        assertADisconnectDuringTheRetryWaitHolds(mServer, "mobileScores", matches, matches::connectAndStart, matches::disconnectOnWorker);
    }

    @Test
    public void checkInByAUserWithoutAnIdReachesTheEventsListener() {
        String[] names = new String[1];
        // The listener writes into a one-element array because the lambda cannot assign a local
        // variable.
        Model.getInstance().getLiveCheckInInfoRouter().setListenerForInterestingEvent("ev-1", (name, number, image, authorId) -> names[0] = name);
        LiveCheckInUpdater updater = new LiveCheckInUpdater();
        updater.connectAndStart();
        AppHost.idleUntil("the connection", () -> subscribed(mServer, "mobileCheckins", updater));
        // The pushed user object carries a name but no id; the listener must still be called with
        // that name.
        mServer.pusher.push("mobileCheckins", "checkinUpdate",
                JsonParser.parseString("{\"eventid\":\"ev-1\",\"checkins\":3,\"user\":{\"name\":\"Ann\"}}").getAsJsonObject());
        AppHost.idleUntil("the check-in", () -> names[0] != null);
        assertEquals("Ann", names[0]);
        updater.disconnectOnWorker();
    }
}
