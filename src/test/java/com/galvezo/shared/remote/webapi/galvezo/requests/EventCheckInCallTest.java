/*
 * Checks that a check-in call parses the server's answer into a CheckInResponse and that a
 * repeated check-in returns the server's error text without counting twice, while the local
 * check-in state still shows the user as checked in.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import static com.galvezo.EventRows.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.model.Response;
import com.galvezo.shared.model.Model;
import com.galvezo.stubserver.EventsApi;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventCheckInCallTest {

    @Test
    public void checkInAnswerIsReadAsACheckInResponseAndASecondCheckInAsAlreadyDone() {
        ReplacementServer server = AppHost.start();
        // A signed-in user is needed; the call runs synchronously and returns the parsed Response.
        signIn(server, "u-sam");
        // State updates from the call are posted to this main-looper handler.
        Handler main = new Handler(Looper.getMainLooper());

        Response<?> answer = EventCheckInCall.doGet(RuntimeEnvironment.getApplication(), "ev-2", main);
        EventCheckInCall.CheckInResponse checkIn = (EventCheckInCall.CheckInResponse) answer.response;
        assertEquals("ev-2", checkIn.eventId);
        assertTrue(checkIn.checkedIn);
        // The server's check-in count for the event after this user's check-in.
        assertEquals(4, EventsApi.event(server, "ev-2", null).get("checkins").getAsInt());

        answer = EventCheckInCall.doGet(RuntimeEnvironment.getApplication(), "ev-2", main);
        assertEquals("Already checked in to this event", answer.error);
        // Lets the posted state update run before the local check-in state is read.
        AppHost.idle(10);
        assertTrue(Model.getInstance().getLiveCheckInUserState().getCheckInState("ev-2").isCheckedIn());
        // The refused second check-in leaves the server's count unchanged.
        assertEquals(4, EventsApi.event(server, "ev-2", null).get("checkins").getAsInt());
    }
}
