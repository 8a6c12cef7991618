package com.galvezo.shared.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.SettingsActivity;
import com.galvezo.shared.activities.UrlActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.view.custom.SystemCellUtils;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private ReplacementServer mServer;
    private Application mApp;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    /** The settings screen as a flyer's "menu/settings" link opens it. */
    private SettingsActivity openFromLink() {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        WebView flyer = new WebView(feed);
        SystemCellUtils.setupWebViewUrlOverrides(flyer);
        shadowOf(flyer).getWebViewClient().shouldOverrideUrlLoading(flyer, "http://app.scorehub.example/menu/settings");
        Intent started = shadowOf(feed).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        AppHost.idle(10);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void menuEntryShowsSettingsWithTheVersion() {
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        ListView menu = root.findViewById(R.id.sliding_menu_list_view);
        int index = AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.SETTINGS);
        View row = menu.getAdapter().getView(index, null, menu);
        assertEquals("Settings", ((TextView) row.findViewById(R.id.sliding_menu_item_text)).getText().toString());

        menu.performItemClick(row, index, index);
        AppHost.idle(100);
        Fragment content = root.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder);
        assertTrue(content instanceof SettingsFragment);
        assertEquals("Galvezo 3.2.0", text(root, R.id.settings_galvezo_version_heading));
        assertEquals(View.GONE, root.findViewById(R.id.settings_account_group).getVisibility());
    }

    @Test
    public void termsOpenInTheAppAndFeedbackWritesAnEmail() {
        SettingsActivity settings = openFromLink();

        settings.findViewById(R.id.settings_tandcs).performClick();
        Intent terms = shadowOf(settings).getNextStartedActivity();
        UrlActivity page = Robolectric.buildActivity(UrlActivity.class, terms).setup().get();
        assertEquals(SettingsFragment.TERMS_URL, shadowOf((WebView) page.findViewById(R.id.url_webview)).getLastLoadedUrl());

        settings.findViewById(R.id.settings_feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback for Galvezo Android version 3.2.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logoutLeavesAFreshAnonymousAccount() {
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        AccountHelper.setConnectedWithRegisteredGalvezo(true);
        SettingsActivity settings = openFromLink();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_account_group).getVisibility());
        assertEquals("Logout of Galvezo", text(settings, R.id.settings_logout));

        settings.findViewById(R.id.settings_logout).performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        AppHost.idleUntil("the logout", () -> !progress.isShowing());

        assertNotEquals("u-fan", AccountHelper.getAuthId());
        assertNotNull(mServer.state.user(AccountHelper.getAuthId()));
        assertTrue(AccountHelper.isConnectedViaStub());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_account_group).getVisibility());
    }

    @Test
    public void logoutTheServerRefusesKeepsTheAccountAndSaysSo() {
        AccountHelper.saveNewAuthParams("u-fan", "tok-fan");
        AccountHelper.setConnectedWithRegisteredGalvezo(true);
        SettingsActivity settings = openFromLink();
        String apiUrl = AppController.getInstance().getApiUrl();
        AppController.getInstance().setApiUrl(apiUrl + "/unknown");
        try {
            settings.findViewById(R.id.settings_logout).performClick();
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            AppHost.idleUntil("the logout", () -> !progress.isShowing());
        } finally {
            AppController.getInstance().setApiUrl(apiUrl);
        }

        assertEquals("Logout failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("u-fan", AccountHelper.getAuthId());
        assertTrue(AccountHelper.isConnectedWithFullAccount());
        assertFalse(settings.isFinishing());
    }
}
