/*
 * Reads and writes the app's private SharedPreferences file, which is named after the package
 * name. Each operation has a Context overload and a context-free overload; the context-free one
 * uses ApplicationBase.getAppContext(). Every save and remove opens an editor, makes one change
 * and commits it synchronously.
 */
package com.galvezo.legacy.library.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvezo.legacy.library.application.ApplicationBase;

public class SharedPreferencesUtil {
	/**
	 * These strings are the keys stored on disk. Changing a value leaves previously saved data
	 * under the old key, where it can no longer be read.
	 */
	public static final String PREF_AUTH_ID = "AUTH_ID";
	public static final String PREF_AUTH_TOKEN = "AUTH_TOKEN";

    public static final String PREF_GOOGLE_PLUS_ID = "PREF_GOOGLE_PLUS_ID";
    public static final String PREF_LEGACY_FB_ACCESS_TOKEN = "FB_ACCESS_TOKEN";

	public static final String PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN = "PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN";
	public static final String PREF_TWITTER_USER_ID = "PREF_TWITTER_USER_ID";
	public static final String PREF_TWITTER_OAUTH_TOKEN = "PREF_TWITTER_OAUTH_TOKEN";
	public static final String PREF_TWITTER_OAUTH_SECRET = "PREF_TWITTER_OAUTH_SECRET";

	//TODO change these to use google names
	public static final String PREF_CONNECTED_FB_ID = "PRE_FB_ID";
	public static final String PREF_CONNECTED_FB_NAME = "PRE_FB_NAME";
	
	public static final String PREF_GALVEZO_FRIENDS_RAW_JSON = "PREF_GALVEZO_FRIENDS_RAW_JSON";
	
	public static final String PREF_GCM_REG_ID_SENT_TO_GALVEZO = "PREF_GCM_REG_ID_SENT_TO_GALVEZO";
	public static final String PREF_GCM_APP_VERSION = "appVersion";
	public static final String PREF_GCM_REG_ID = "registration_id";

	public static final String PREF_HUDDLE_UNREAD_HUDDLE_IDS = "PREF_HUDDLE_UNREAD_HUDDLE_IDS";
	//TODO do we use this?
	public static final String PREF_HAS_LIKES = "HasLikes";
	

	@Deprecated
	public static SharedPreferences getPreferences(Context context) {
		// A null context fails here with a clear message instead of later inside
		// getSharedPreferences. This includes the case where ApplicationBase.getAppContext()
		// returns null.
		if (context == null) {
			throw new NullPointerException("You CANNOT pass a null context here!");
		}
		// Every overload ends up using this one file, so all keys share a single namespace.
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}
	
	public static SharedPreferences getPreferences() {
		return getPreferences(ApplicationBase.getAppContext());
	}
	
	public static void savePreferences(String key, String value) {
		savePreferences(ApplicationBase.getAppContext(), key, value);
	}
	
	public static void savePreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putString(key, value);
		// commit writes to disk before returning; its boolean result is ignored, so a failed write
		// goes unreported.
		editor.commit();
	}
	
	/**
	 * A null Boolean throws a NullPointerException when it is unboxed for putBoolean.
	 */
	public static void savePreferences(String key, Boolean value) {
		savePreferences(ApplicationBase.getAppContext(), key, value);
	}
	
	public static void savePreferences(Context context, String key, Boolean value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	/**
	 * Only a Context overload takes an int. A context-free call with an int widens to the long
	 * overload and is stored with putLong, so it must be read back with getLong.
	 */
	public static void savePreferences(Context context, String key, int value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void savePreferences(String key, long value) {
		savePreferences(ApplicationBase.getAppContext(), key, value);
	}
	
	public static void savePreferences(Context context, String key, long value) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public static void remove(String key) {
		remove(ApplicationBase.getAppContext(), key);
	}
	
	public static void remove(Context context, String key) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.remove(key);
		editor.commit();
	}

	public static String getGalvezoId() {
		// Returns null when no auth id has been saved.
		return getPreferences(ApplicationBase.getAppContext()).getString(PREF_AUTH_ID, null);
	}

}
