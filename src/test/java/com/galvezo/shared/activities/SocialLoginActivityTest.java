/*
 * Checks the login gate that the settings screen opens before running a job that needs a full
 * account. Setup asks the settings screen to show the gate with a job that counts its runs. It
 * captures the intent started for a result and builds the gate from that same intent, so the
 * gate's result can be routed back. One test logs in through a separate login screen and returns
 * to the gate, and the other leaves through the up button. Each then hands the gate's result code
 * to the caller to see whether the job ran.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galvezo.AccountHost;
import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginActivityTest {

    /**
     * Counts how often the gated job has run: it must be exactly one after a login and zero after
     * leaving.
     */
    private final AtomicInteger mRuns = new AtomicInteger();
    private SettingsActivity mCaller;
    private Intent mGateIntent;
    private ActivityController<SocialLoginActivity> mGate;

    @Before
    public void setUp() {
        AccountHost.anonymous(AppHost.start());
        mCaller = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mCaller.showSocialLogin(mRuns::incrementAndGet);
        mGateIntent = shadowOf(mCaller).getNextStartedActivityForResult().intent;
        assertEquals(SocialLoginActivity.class.getName(), mGateIntent.getComponent().getClassName());
        mGate = Robolectric.buildActivity(SocialLoginActivity.class, mGateIntent).setup();
        AppHost.idle(10);
    }

    private String text(int id) {
        return ((TextView) mGate.get().findViewById(id)).getText().toString();
    }

    /**
     * Taps a button and returns the class the gate started. Each call consumes one started intent,
     * so the three calls below check three separate starts.
     */
    private String opens(int buttonId) {
        mGate.get().findViewById(buttonId).performClick();
        return shadowOf(mGate.get()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void gateOffersTheWaysInAndRunsTheJobOnceLoggedIn() {
        assertEquals("Log in to continue", text(R.id.login_title));
        assertEquals("Connect an account to check in and huddle with your friends.", text(R.id.login_content));
        assertEquals("Sign in with Twitter", text(R.id.login_twitter_but));
        assertEquals(TwitterAuthWebHostActivity.class.getName(), opens(R.id.login_twitter_but));
        assertEquals(GalvezoRegisterActivity.class.getName(), opens(R.id.login_register_but));
        assertEquals(GalvezoLoginActivity.class.getName(), opens(R.id.login_galvezo_but));

        // The gate is paused and stopped as if the login screen covered it. Restarting it
        // afterwards is what lets it see the new full account and finish with the success code.
        mGate.pause().stop();
        GalvezoLoginActivity login = Robolectric.buildActivity(GalvezoLoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.reg_email)).setText("fan@example.com");
        ((TextView) login.findViewById(R.id.reg_password)).setText("secret123");
        login.findViewById(R.id.reg_login_but).performClick();
        AppHost.idleUntil("the login", login::isFinishing);
        mGate.restart();

        assertTrue(mGate.get().isFinishing());
        assertEquals(SocialLoginActivity.RESULT_SUCCESSFUL_LOGIN, shadowOf(mGate.get()).getResultCode());
        // Results are delivered by hand, so the caller gets the gate's code only when the test
        // passes it on.
        shadowOf(mCaller).receiveResult(mGateIntent, shadowOf(mGate.get()).getResultCode(), null);
        assertEquals(1, mRuns.get());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
    }

    @Test
    public void leavingTheGateDoesNotRunTheJob() {
        // Up from the gate finishes it with a cancelled result, which the caller must not treat as
        // a login.
        mGate.get().onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(mGate.get().isFinishing());
        shadowOf(mCaller).receiveResult(mGateIntent, shadowOf(mGate.get()).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(mGate.get()).getResultCode());
        assertEquals(0, mRuns.get());
        assertFalse(AccountHelper.isConnectedWithFullAccount());
    }
}
