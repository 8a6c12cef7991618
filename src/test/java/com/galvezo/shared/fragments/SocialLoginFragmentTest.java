/*
 * Tests the login gate fragments through a small activity that stands in as their
 * FragmentGateHost: each test shows a gate or router fragment, changes the saved account state,
 * then checks which fragment fills the content area and which ident the host was handed. The
 * account is reset to anonymous before each test, so a gate first shows its login button and only
 * hands on after the auth params and the registered flag are saved. The host records the last
 * ident it received and swaps in any fragment it is given.
 */
package com.galvezo.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

/**
 * The gates hand the check-ins list to their host. No screen of the app hosts a gate yet (the root screen is no
 * FragmentGateHost), so a minimal host stands in: it shows what it is handed in place of the gate.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginFragmentTest {

    /**
     * Hosts one fragment at a time in android.R.id.content; mIdent stays null until a gate calls
     * back, so a null after a callback can only come from a null ident.
     */
    public static class GateHost extends FragmentActivity implements FragmentGateHost {
        String mIdent;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so that fragments inflated into this activity
            // resolve the app's styled attributes.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        void show(Fragment fragment) {
            // commitNow runs the transaction at once, so the caller's next assertions already see
            // the fragment and its views.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        }

        @Override
        public void fragmentGateConditionSatisfied(String ident, Fragment modernFragment) {
            mIdent = ident;
            // A gate with nothing to show next passes null; the gate then stays in place and only
            // the ident is recorded.
            if (modernFragment != null) {
                // This transaction is only queued, so content() shows the new fragment after the
                // main looper has run.
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, modernFragment).commit();
            }
        }

        Fragment content() {
            return getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    private ActivityController<GateHost> mHost;

    @Before
    public void setUp() {
        // Each test starts logged out, so a gate must show its login screen first.
        AccountHost.anonymous(AppHost.start());
        mHost = Robolectric.buildActivity(GateHost.class).setup();
    }

    @Test
    public void myCheckInsGateHandsOnTheListOnceLoggedIn() {
        mHost.get().show(SocialLoginFragment.newInstance(null, SocialLoginFragment.FragmentIdent.MY_CHECK_INS,
                R.string.login_text_from_event_checkin_title, R.string.login_text_from_event_checkin));
        assertNotNull(mHost.get().findViewById(R.id.login_galvezo_but));
        assertTrue(mHost.get().content() instanceof SocialLoginFragment);

        // Logged in on the login screen the gate opened; coming back starts the gate again.
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        AccountHelper.setConnectedWithRegisteredGalvezo(true);
        // Leaving and re-entering the screen restarts the gate, which now finds a full account;
        // the idle lets the queued replace run.
        mHost.pause().stop().restart().resume();
        AppHost.idle(100);

        assertTrue(mHost.get().content() instanceof MyCheckInsEventsFragment);
        // The gate was built with a null ident, so the host is handed null along with the list.
        assertNull(mHost.get().mIdent);
    }

    @Test
    public void gateWithoutANextFragmentReportsItsIdentOnceLoggedIn() {
        // The account is complete before the gate is shown, so the gate hands on as soon as it
        // starts.
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        AccountHelper.setConnectedWithRegisteredGalvezo(true);
        mHost.get().show(SocialLoginFragment.newInstance("login", SocialLoginFragment.FragmentIdent.NONE,
                R.string.login_text_from_event_checkin_title, R.string.login_text_from_event_checkin));

        // FragmentIdent.NONE gives no next fragment, so only the ident reaches the host and the
        // gate stays shown.
        assertEquals("login", mHost.get().mIdent);
    }

    @Test
    public void routerHandsOnTheListAtOnceUnlessRemovedFirst() {
        Fragment removed = FacebookGateRouterFragment.newInstance(FacebookGateRouterFragment.Fragments.MY_CHECK_INS,
                R.string.login_text_from_event_checkin, "left", false);
        mHost.get().show(removed);
        // Removing the router before the looper runs must cancel its pending hand-over; the idle
        // gives it the chance to run anyway.
        mHost.get().getSupportFragmentManager().beginTransaction().remove(removed).commitNow();
        AppHost.idle(100);
        assertNull("a router removed before its dispatch hands on nothing", mHost.get().mIdent);

        // With the last argument false the router hands on after one looper pass, replacing itself
        // with the list and passing its ident.
        mHost.get().show(FacebookGateRouterFragment.newInstance(FacebookGateRouterFragment.Fragments.MY_CHECK_INS,
                R.string.login_text_from_event_checkin, "checkins", false));
        AppHost.idle(100);

        assertTrue(mHost.get().content() instanceof MyCheckInsEventsFragment);
        assertEquals("checkins", mHost.get().mIdent);
    }
}
