package com.galvezo.legacy.library.util;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Useful functions that are related to networking and such.
 *
 */
public final class CommunicationUtility {
	/**
	 * @param context An Android context by which a system service may be obtained.
	 * @return Whether there is network availability.
	 */
	public static boolean isOnline(Context context) {
		// A null context counts as offline instead of throwing.
		if (context == null) {
			return false;
		}

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Needs a connectivity service and an active network that is both available and connected.
		// No active network gives false.
		return ((cm != null)
				&& (cm.getActiveNetworkInfo() != null)
				&& (cm.getActiveNetworkInfo().isAvailable()) && cm.getActiveNetworkInfo().isConnected());
	}
}
