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
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        PusherHuddleUserChannel channel = new PusherHuddleUserChannel();
        LiveUpdatersReconnectTest.assertADropIsRetriedAfterARestart(server, "user_u-fan", channel,
                () -> channel.connectAndStart(null, null), channel::disconnect);
    }
}
