/*
 * Tests when the app sends its GCM registration id to the server, reading the preferences where
 * the id and the id last sent are stored and counting register-device requests on the stub server.
 * The splash screen registers with Google on each run, but sends the id only for a full account,
 * and sends it again only after the app's version code changes. A login sends the id from a worker
 * thread, and a logout clears both stored ids, so the next splash gets a fresh id without sending
 * it.
 */
package com.galvezo.shared.remote.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.activities.SplashActivity;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class GcmHelperTest {

    /**
     * Preference key of the id received from Google; the key of the id last sent comes from
     * GcmHelper so both sides use the same name.
     */
    private static final String REG_ID = "registration_id";
    private static final String SENT = GcmHelper.PREF_GCM_REG_ID_SENT_TO_GALVEZO;

    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    private static String pref(String key) {
        // Null when the key was never written or has been cleared.
        return SharedPreferencesUtil.getPreferences().getString(key, null);
    }

    private static void saveFullAccount() {
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        AccountHelper.setConnectedWithRegisteredGalvezo(true);
    }

    /**
     * Waits until the splash screen starts its next activity, then clears that start so the next
     * run's wait sees only its own.
     */
    private void runSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("the root screen", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        shadowOf(mApp).clearNextStartedActivities();
    }

    private long registerCalls() {
        // Counts every recorded request whose text contains the register-device path, across the
        // whole test.
        return mServer.requests().stream().filter(r -> r.contains("/user/register-device")).count();
    }

    /** What GalvezoLoginCall, GalvezoRegisterCall and AuthTwitterCall do after saving the account: on their worker thread. */
    private static void registerAsALoginDoes() throws InterruptedException {
        // Runs on a separate thread as the login calls do; join waits for it, though network work
        // it starts may finish later.
        Thread login = new Thread(GcmHelper::regForGcmIfNeeded);
        login.start();
        login.join();
    }

    @Test
    public void startRegistersAFullAccountsDeviceOncePerAppVersion() {
        saveFullAccount();
        runSplash();
        AppHost.idleUntil("the device registration", () -> pref(SENT) != null);
        String token = pref(REG_ID);
        // The sent id equals the received id, and the server stored the same value as the user's
        // device token.
        assertEquals(token, pref(SENT));
        assertEquals(token, mServer.state.user("u-fan").deviceToken);

        runSplash();
        AppHost.idle(300);
        // A second splash on the same version sends nothing, so the count stays at one.
        assertEquals(1, registerCalls());

        // Raising the version code makes the stored sent id out of date, so the next splash
        // registers again.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 2;
        runSplash();
        // The new id differs from the first, so waiting for the sent preference to change waits
        // for the second registration.
        AppHost.idleUntil("the new version's registration", () -> !token.equals(pref(SENT)));
        assertEquals(2, registerCalls());
        assertEquals(pref(REG_ID), mServer.state.user("u-fan").deviceToken);
    }

    @Test
    public void loginSendsTheIdTheStubAccountKept() throws InterruptedException {
        runSplash();
        AppHost.idleUntil("the Google registration", () -> pref(REG_ID) != null);
        AppHost.idle(100);
        // Without a full account the id is obtained from Google but not sent.
        assertEquals(0, registerCalls());
        assertNull(pref(SENT));

        saveFullAccount();
        // The id received during the earlier splash is the one sent once the account is complete.
        registerAsALoginDoes();
        AppHost.idleUntil("the device registration", () -> pref(SENT) != null);
        assertEquals(pref(REG_ID), mServer.state.user("u-fan").deviceToken);
    }

    @Test
    public void logoutClearsTheIdsSoTheStubAccountGetsANewOneAndSendsNothing() throws InterruptedException {
        saveFullAccount();
        registerAsALoginDoes();
        AppHost.idleUntil("the device registration", () -> pref(SENT) != null);
        String first = pref(REG_ID);

        AtomicBoolean loggedOut = new AtomicBoolean();
        // Only success is recorded; on failure the wait below runs out.
        new AccountHelper().logoutAll(new AccountHelper.LogoutCallback() {
            @Override
            public void success() {
                loggedOut.set(true);
            }

            @Override
            public void failed(String failStr) {
            }
        });
        AppHost.idleUntil("the logout", loggedOut::get);
        assertNull(pref(REG_ID));
        assertNull(pref(SENT));

        runSplash();
        AppHost.idleUntil("a new Google registration", () -> pref(REG_ID) != null);
        AppHost.idle(100);
        assertNotEquals(first, pref(REG_ID));
        assertNull(pref(SENT));
        // The single request is the one from before the logout; the new id was not sent.
        assertEquals(1, registerCalls());
        // The server knows the account the app now holds.
        assertNotNull(mServer.state.user(AccountHelper.getAuthId()));
    }
}
