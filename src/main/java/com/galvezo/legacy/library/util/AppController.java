/*
 * Holds app-wide configuration in one lazily created instance that the rest of the app reaches
 * through getInstance(). Setters store API endpoints, ports, ids, flags and the current fragment
 * factory, and getters hand them back. Until a setter runs, the getters return the defaults set on
 * the fields. Main menu items are appended in order to one shared list, and getFragmentMenuIndex
 * finds an item's position in that list by its fragment type. Only getInstance is synchronized;
 * the setters and the list are not.
 */
package com.galvezo.legacy.library.util;

import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

import java.util.ArrayList;
import java.util.List;

public class AppController {
	/**
	 * The single shared instance, created on the first getInstance call and kept for the life of
	 * the process.
	 */
	private static AppController mInstance;

	private String mFlurryKey;
	private FragmentFactory mFragmentFactory; /* The fragment factory tied to the current app */

	/**
	 * Menu order is the order of addMainNavItem calls, and a list index here is the menu position
	 * that getFragmentMenuIndex reports.
	 */
	private List<SlidingMenuItem> mMainSlidingNavItems = new ArrayList<SlidingMenuItem>();

	private String mApiUrl;
	private String mHuddleApiUrl;
	private int mHuddleApiPort;
	/**
	 * Stays 8081 until setHostedHuddleApiPort changes it, unlike mHuddleApiPort, which starts at
	 * 0.
	 */
	private int mHostedHuddleApiPort = 8081;
	/**
	 * Starts as an empty string rather than null, so callers such as TagUtil's app id comparison
	 * get "" before it is set.
	 */
	private String mGalvezoAppId = "";
	private String mPackagePath = "";
	private String mHockeyAppId;
	private String mGroupId;
	private String mAttractionId;
	private String mNewsConfig;
	private boolean mHasSportsTypeHierarchy = true; //Default to true
	private boolean mIsSingleTeamApp = false;//Default to false
	private boolean mIsRelease;

	private String mGoogleApiProjectId;
	private String mGoogleApiServerClientId;

	/**
	 * Host and port of a Pusher server reached over plain ws. Null host means the Pusher service.
	 */
	private String mPusherHost;
	private int mPusherPort;


	private AppController() {
		// Singleton
	}

	/**
	 * Synchronized so that two threads making the first call at the same time cannot each create a
	 * separate instance.
	 */
	public synchronized static AppController getInstance() {
		if (mInstance == null) {
			mInstance = new AppController();
		}
		return mInstance;
	}

	/**
	 * Appends without checking for duplicates, so the same type can appear more than once in the
	 * menu.
	 */
	public void addMainNavItem(SlidingMenuItem item) {
		mMainSlidingNavItems.add(item);
	}

	/**
	 * Returns the shared list itself, so changes made by a caller alter the menu that every other
	 * caller sees.
	 */
	public List<SlidingMenuItem> getMainNavItems() {
		return mMainSlidingNavItems;
	}

	/**
	 * Scans from the front and returns the first match, skipping items with no fragment type. With
	 * item types [null, A, A], searching for A returns 1. Searching for null always returns -1,
	 * because null entries are skipped.
	 */
	public int getFragmentMenuIndex(FragmentFactory.FragmentType type) {
		for (int i = 0; i < mMainSlidingNavItems.size(); i++) {
			FragmentFactory.FragmentType fragmentType = mMainSlidingNavItems.get(i).getFragmentType();
			if (fragmentType != null) {
				if (fragmentType == type) {
					return i;
				}
			}
		}		

		// -1 when the menu has no entry of this type.
		return -1;
	}

	public String getApiUrl() {
		return mApiUrl;
	}

	public void setApiUrl(String apiUrl) {
		mApiUrl = apiUrl;
	}

	public String getHuddleApiUrl() {
		return mHuddleApiUrl;
	}
	
	public void setHuddleApiUrl(String url) {
		mHuddleApiUrl = url;
	}
	
	public String getFlurryKey() {
		return mFlurryKey;
	}
	public void setFlurryKey(String flurryKey) {
		mFlurryKey = flurryKey;
	}


	public String getPackagePath() {
		return mPackagePath;
	}

	public void setPackagePath(String packagePath) {
		mPackagePath = packagePath;
	}

	public String getGalvezoAppId() {
		return mGalvezoAppId;
	}

	public void setGalvezoAppId(String galvezoAppId) {
		mGalvezoAppId = galvezoAppId;
	}

	public void setGroupId(String groupId) {
		mGroupId = groupId;
	}

	public String getGroupId() {
		return mGroupId;
	}

	public void setNewsConfig(String newsConfig) {
		mNewsConfig = newsConfig;
	}

	public String getNewsConfig() {
		return mNewsConfig;
	}


	public String getHockeyAppId() {
		return mHockeyAppId;
	}

	public String getAttractionID() {
		return mAttractionId;
	}

	public void setAttractionID(String id) {
		this.mAttractionId = id;
	}

	public void setHockeyAppId(String id) {
		mHockeyAppId = id;
	}

	public void setHuddleApiPort(int port) {
		this.mHuddleApiPort  = port;
	}

	public int getHuddleApiPort() {
		return this.mHuddleApiPort;
	}

	public int getHostedHuddleApiPort() {
		return this.mHostedHuddleApiPort;
	}

	public void setHostedHuddleApiPort(int port) {
		this.mHostedHuddleApiPort  = port;
	}

	public FragmentFactory getFragmentFactory() {
		return mFragmentFactory;
	}

	public void setFragmentFactory(FragmentFactory factory) {
		this.mFragmentFactory = factory;
	}

    public String getGoogleApiProjectId() {
        return mGoogleApiProjectId;
    }

    public void setGoogleApiProjectId(String mGoogleApiProjectId) {
        this.mGoogleApiProjectId = mGoogleApiProjectId;
    }

    public String getGoogleApiServerClientId() {
        return mGoogleApiServerClientId;
    }

    public void setGoogleApiServerClientId(String mGoogleApiServerClientId) {
        this.mGoogleApiServerClientId = mGoogleApiServerClientId;
    }

	public String getPusherHost() {
		return mPusherHost;
	}

	public void setPusherHost(String host) {
		mPusherHost = host;
	}

	public int getPusherPort() {
		return mPusherPort;
	}

	public void setPusherPort(int port) {
		mPusherPort = port;
	}

	/**
	 * Whether the current app has a sports type hierarchy. For example, sports:college:NCAAF.
	 */
	public boolean hasSportsTypeHierarchy() {
		return mHasSportsTypeHierarchy;
	}

	public void setHasSportsTypeHierarchy(boolean mHasSportsTypeHierarchy) {
		this.mHasSportsTypeHierarchy = mHasSportsTypeHierarchy;
	}

	public boolean isSingleTeamApp() {
		return mIsSingleTeamApp;
	}

	public void setIsSingleTeamApp(boolean isSingleTeamApp) {
		this.mIsSingleTeamApp = isSingleTeamApp;
	}
}
