/*
 * Opens the web page screen on the terms address and checks how it loads. The page must load with
 * the app cache on, stored in a webview folder of the external cache directory, with the default
 * cache mode. The up button must then close the screen.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.fakes.RoboWebSettings;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UrlActivityTest {

    @Test
    public void showsThePageWithTheCacheOnAndUpCloses() {
        AppHost.start();
        Application app = RuntimeEnvironment.getApplication();
        UrlActivity activity = Robolectric.buildActivity(UrlActivity.class,
                UrlActivity.getIntent(app, SettingsFragment.TERMS_URL)).setup().get();
        WebView web = activity.findViewById(R.id.url_webview);
        assertEquals(SettingsFragment.TERMS_URL, shadowOf(web).getLastLoadedUrl());
        // The cast holds because the WebView under Robolectric hands out its fake settings, which
        // record what the screen set.
        RoboWebSettings settings = (RoboWebSettings) web.getSettings();
        assertTrue(settings.getAppCacheEnabled());
        assertEquals(new File(app.getExternalCacheDir(), "webview").getAbsolutePath(), settings.getAppCachePath());
        assertEquals(WebSettings.LOAD_DEFAULT, settings.getCacheMode());

        // Up is sent as a menu item selection, the same route the action bar uses.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }
}
