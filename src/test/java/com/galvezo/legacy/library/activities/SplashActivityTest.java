package com.galvezo.legacy.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    private Intent runSplashUntilItStartsAnActivity() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("an activity after the splash", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void firstRunFetchesAndSavesAuthThenOpensTheRootScreen() {
        Intent next = runSplashUntilItStartsAnActivity();

        assertEquals(ApplicationRootNavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_EXTRA_STARTING_FROM_SPLASH", false));
        String authId = SharedPreferencesUtil.getGalvezoId();
        assertNotNull("auth id saved", mServer.state.user(authId));
        assertEquals(mServer.state.user(authId).token,
                SharedPreferencesUtil.getPreferences().getString(SharedPreferencesUtil.PREF_AUTH_TOKEN, null));
    }

    @Test
    public void laterRunStoresWhetherTheUserHasLikes() {
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_ID, "u-fan");
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_TOKEN, "tok-fan");
        runSplashUntilItStartsAnActivity();
        assertTrue(SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", false));

        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_ID, "u-sam");
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_TOKEN, "tok-sam");
        runSplashUntilItStartsAnActivity();
        assertFalse(SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", true));
    }
}
