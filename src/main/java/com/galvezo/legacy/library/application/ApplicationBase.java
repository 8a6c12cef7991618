/*
 * Base Application that runs a fixed sequence of overridable setup hooks in onCreate, then records
 * the static instance and context that other library code reads through getInstance and
 * getAppContext. Subclasses must supply API keys and may replace the video delegate, tracking,
 * fragment factory, logo or navigation menu hooks. The navigation items and the fragment factory
 * go into the AppController singleton. The version and package name read from the package manager
 * go to WebApiClient and AppController. showEventStats is a shared entry point that opens the
 * stats screen for one event.
 */
package com.galvezo.legacy.library.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.FileCache;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.EventStatsActivity;
import com.galvezo.shared.ui.nav.DefaultRootLevelFragmentFactory;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

public abstract class ApplicationBase extends Application {

    protected static final String GOOGLE_API_LEGACY_PROJECT_GPLUS_SERVER_CLIENT_ID = "YOUR_GPLUS_SERVER_CLIENT_ID";
    protected static final String GOOGLE_API_GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";

    /**
     * Called from onCreate before the static instance and context are assigned, so an
     * implementation cannot rely on getInstance or getAppContext.
     */
    public abstract void setupApiKeys();


    //region dependency setup interfaces

    public interface APP_IDS {
        String CricInfo = "YOUR_PARTNER_APP_ID";
    }

    //endregion

    //region static members

    private static ApplicationBase mInstance;

    /**
     * Returns null until onCreate reaches doLegacySetup, which assigns both this and the context
     * below.
     */
    public static ApplicationBase getInstance() {
        return mInstance;
    }

    private static Context mAppContext;

    public static Context getAppContext() {
        return mAppContext;
    }
    //endregion

    @Override
    public void onCreate() {
        super.onCreate();

        // The first three hooks run before doLegacySetup, so getInstance and getAppContext still
        // return null inside them on first creation; setupTracking runs after it and can use them.
        setup3rdPartyVideoDelegate();

        //api keys
        setupApiKeys();

        //nav items
        setupDefaultSlidingMenuItems();

        //legacy setup
        doLegacySetup();

        setupTracking();
    }

    /**
     * Empty by default; runs last in onCreate, after the static instance, context, file cache and
     * package data are set up.
     */
    protected void setupTracking() {
    }

    public int getActionBarLogoResourceId() {
        return R.drawable.ab_logo;
    }

    //region list setups

    protected void setupDefaultSlidingMenuItems() {
        // The factory is installed before any item is added, and each item pairs an icon and a
        // title string with a fragment type; overriding this method replaces the whole menu.
        AppController.getInstance().setFragmentFactory(getFragmentFactory());
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_news, R.string.main_nav_feeds, FragmentFactory.FragmentType.FEED));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_world, R.string.main_nav_all_sports_fixtures, FragmentFactory.FragmentType.LIVE_SCORES));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_results, R.string.main_nav_results, FragmentFactory.FragmentType.RESULTS));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_standings, R.string.main_nav_atsro_standings, FragmentFactory.FragmentType.LEAGUE_TABLES));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_faves, R.string.main_nav_my_faves, FragmentFactory.FragmentType.MY_FAVES));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_huddles, R.string.main_nav_huddles, FragmentFactory.FragmentType.HUDDLES));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_world, R.string.main_nav_trending, FragmentFactory.FragmentType.TRENDING));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_faves, R.string.main_nav_recommended, FragmentFactory.FragmentType.RECOMMENDED));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_results, R.string.main_nav_my_check_ins, FragmentFactory.FragmentType.MY_CHECK_INS));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_news, R.string.main_nav_videos, FragmentFactory.FragmentType.ASTRO_VIDEO));
        AppController.getInstance().addMainNavItem(SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_settings, R.string.main_nav_settings, FragmentFactory.FragmentType.SETTINGS));
    }


    /**
     * Returns a new factory on each call; overriding it swaps the root-level fragments without
     * rewriting the menu setup.
     */
    public FragmentFactory getFragmentFactory() {
        return new DefaultRootLevelFragmentFactory();
    }
    //endregion

    private void doLegacySetup() {
        mInstance = this;

        //set globals for the library to use
        mAppContext = getApplicationContext();

        //initialize the file cache
        FileCache.getInstance().initializeStore(this);

        // If the package lookup fails, the exception is only printed and startup continues, with
        // the version string and package path never set.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);

            WebApiClient.setVersionBuildNum(pi.versionName);
            AppController.getInstance().setPackagePath(pi.packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; runs first in onCreate, before the API keys are set.
     */
    protected void setup3rdPartyVideoDelegate() {
    }

    public void showEventStats(Context context, EventItem eventItem) {
        // Only the event id is passed, under the "INTENT_KEY_EVENT_ID" extra; the receiving screen
        // gets nothing else about the event.
        Intent intent = new Intent(context, EventStatsActivity.class);
        intent.putExtra("INTENT_KEY_EVENT_ID", eventItem.id);
        context.startActivity(intent);
    }

}
