/*
 * Runs the shared reconnect checks from LiveUpdatersReconnectTest on the huddle Pusher channels. A
 * full account's auth id is saved first, so the user channel subscribes under a name built from
 * it; the event-count and hosted-huddle channels subscribe under names built from the event id
 * given to connectAndStart.
 */
package com.galvezo.shared.remote.pusher.galvezo;

import com.galvezo.AppHost;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.controllers.LiveUpdatersReconnectTest;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PusherHuddleUserChannelTest {

    @Test
    public void userChannelRetriesADropAfterBeingStartedAgain() {
        ReplacementServer server = AppHost.start();
        // The user channel's name comes from the saved auth id, so it must be saved before the
        // channel connects.
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        PusherHuddleUserChannel channel = new PusherHuddleUserChannel();
        // The user channel takes its name from the account, so both connectAndStart arguments are
        // null.
        LiveUpdatersReconnectTest.assertADropIsRetriedAfterARestart(server, "user_u-fan", channel,
                () -> channel.connectAndStart(null, null), channel::disconnect);
    }

    @Test
    public void channelsStayDisconnectedWhenAskedDuringTheRetryWait() {
        ReplacementServer server = AppHost.start();
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        PusherHuddleUserChannel user = new PusherHuddleUserChannel();
        LiveUpdatersReconnectTest.assertADisconnectDuringTheRetryWaitHolds(server, "user_u-fan", user,
                () -> user.connectAndStart(null, null), user::disconnect);
        // The three channels run in turn on one server, each fully disconnected before the next
        // connects.
        PusherEventCountChannel counts = new PusherEventCountChannel();
        LiveUpdatersReconnectTest.assertADisconnectDuringTheRetryWaitHolds(server, "event_ev-1", counts,
                () -> counts.connectAndStart("ev-1", null), counts::disconnectOnWorker);
        PusherHostedHuddleChannel hosted = new PusherHostedHuddleChannel();
        LiveUpdatersReconnectTest.assertADisconnectDuringTheRetryWaitHolds(server, "huddle_ev-1", hosted,
                () -> hosted.connectAndStart("ev-1", null), hosted::disconnectOnWorker);
    }
}
