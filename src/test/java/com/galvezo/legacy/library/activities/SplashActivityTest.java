/*
 * Robolectric tests for the splash screen, run against the stub server that AppHost.start() brings
 * up before each test. Each test builds SplashActivity through setup(), then idles until the
 * splash either queues a started activity or shows a dialog. The tests then check the resulting
 * intent, the auth values written through SharedPreferencesUtil and the users recorded in the
 * server's state. Failures are caused by changing shared settings: the API URL on the
 * AppController singleton, the shadow connectivity manager's active network, or the static result
 * on ShadowGooglePlayServicesUtil. Each test puts the setting back before it presses retry.
 */
package com.galvezo.legacy.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvezo.AppHost;
import com.galvezo.ShadowGooglePlayServicesUtil;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.stubserver.ReplacementServer;
import com.google.android.gms.common.ConnectionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Stub server from AppHost.start(); its state records the users that the splash's auth request
     * creates, so tests can compare them with what was saved locally.
     */
    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        // A fresh server is started for every test, so each test sees only its own users and
        // requests.
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the splash through create, start and resume, then idles until it queues an activity.
     * peek leaves the intent queued so the predicate can be polled; getNextStartedActivity then
     * removes it, so a second call waits for a newer start.
     */
    private Intent runSplashUntilItStartsAnActivity() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("an activity after the splash", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void firstRunFetchesAndSavesAuthThenOpensTheRootScreen() {
        Intent next = runSplashUntilItStartsAnActivity();

        // With no saved auth, the splash must go to the root screen and mark the intent as coming
        // from the splash.
        assertEquals(ApplicationRootNavActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("INTENT_EXTRA_STARTING_FROM_SPLASH", false));
        String authId = SharedPreferencesUtil.getGalvezoId();
        // The saved id must name a user the server really created, and the stored token must be
        // that user's token.
        assertNotNull("auth id saved", mServer.state.user(authId));
        assertEquals(mServer.state.user(authId).token,
                SharedPreferencesUtil.getPreferences().getString(SharedPreferencesUtil.PREF_AUTH_TOKEN, null));

        // The root screen is built from the splash's own intent so it gets the same extras; after
        // idling, its fragment holder must hold the main feed.
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class, next).setup().get();
        AppHost.idle(100);
        assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder) instanceof MainFeedFragment);
    }

    @Test
    public void serverErrorShowsRetryDialogThatFetchesAgain() {
        String apiUrl = AppController.getInstance().getApiUrl();
        // An unknown path under the real API URL makes the auth request fail, which brings up the
        // connection error dialog.
        AppController.getInstance().setApiUrl(apiUrl + "/unknown");
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to contact server. Please check your connection", shadowOf(dialog).getMessage().toString());
        // Nothing is saved when the auth request fails.
        assertNull(SharedPreferencesUtil.getGalvezoId());

        // The URL is restored before the retry so that the positive button's new fetch succeeds
        // and leads to the root screen.
        AppController.getInstance().setApiUrl(apiUrl);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil("the root screen", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertNotNull(mServer.state.user(SharedPreferencesUtil.getGalvezoId()));
    }

    @Test
    public void offlineShowsNoConnectionDialogWhoseRetryStartsAgain() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network is kept so it can be restored; a null active network makes the splash
        // treat the device as offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppHost.idleUntil("the no-connection dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.no_network_dialog_msg), shadowOf(dialog).getMessage().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // In this dialog retry is the neutral button, not the positive one used by the server
        // error dialog.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppHost.idleUntil("the root screen", () -> shadowOf(mApp).peekNextStartedActivity() != null);
        assertNotNull(SharedPreferencesUtil.getGalvezoId());
    }

    @Test
    public void missingPlayServicesShowsErrorThenRequiredDialog() {
        // The shadow reports Play services as missing, so the splash shows the platform error
        // dialog first.
        ShadowGooglePlayServicesUtil.sResult = ConnectionResult.SERVICE_MISSING;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppHost.idleUntil("the Play services error dialog", () -> ShadowDialog.getLatestDialog() != null);
        // Cancelling the first dialog is what brings up the "Required" alert checked next.
        ShadowDialog.getLatestDialog().cancel();
        AppHost.idle(100);
        AlertDialog required = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Google Play Services Required", shadowOf(required).getTitle().toString());
        assertEquals("Update", required.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Declining must finish the splash without starting any activity.
        required.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(10);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(mApp).peekNextStartedActivity());
    }

    @Test
    public void laterRunStoresWhetherTheUserHasLikes() {
        // Saving an auth id and token first makes this a later run, so the splash reads the user's
        // likes instead of registering a new user.
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_ID, "u-fan");
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_TOKEN, "tok-fan");
        runSplashUntilItStartsAnActivity();
        // The defaults are chosen opposite to the expected values: false here and true below. Each
        // assertion therefore passes only if the splash really wrote the key.
        assertTrue(SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", false));

        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_ID, "u-sam");
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_TOKEN, "tok-sam");
        // The helper's earlier getNextStartedActivity consumed the first intent, so this run waits
        // for a new one.
        runSplashUntilItStartsAnActivity();
        assertFalse(SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", true));
    }
}
