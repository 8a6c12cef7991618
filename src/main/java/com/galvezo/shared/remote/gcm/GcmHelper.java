package com.galvezo.shared.remote.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.GcmRegCall;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Keeps the GCM registration id and the app version it was obtained under in shared preferences,
 * plus the id the server last accepted for the current user.
 */
public class GcmHelper {

	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PREF_GCM_REG_ID_SENT_TO_GALVEZO = "PREF_GCM_REG_ID_SENT_TO_GALVEZO";

	public static boolean hasGcmRegId() {
		return getGcmRegId() != null;
	}

	//returns null if not present in storage OR if the app version doesnt match
	public static String getGcmRegId() {
		SharedPreferences prefs = SharedPreferencesUtil.getPreferences();
		// With an empty default, a missing key and a stored empty id both come back as null.
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			XLog.i("Registration not found.");
			return null;
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = RegHelper.getAppVersion(ApplicationBase.getAppContext());
		// A missing version key reads as Integer.MIN_VALUE, so an id stored without a version is
		// treated as absent.
		if (registeredVersion != currentVersion) {
			XLog.i("App version changed.");
			return null;
		}
		return registrationId;
	}
	
	public static String getGcmIdRegWithGalvezoForCurrentUser() {
		SharedPreferences prefs = SharedPreferencesUtil.getPreferences();
		return prefs.getString(PREF_GCM_REG_ID_SENT_TO_GALVEZO, null);
	}
	
	/**
	 * True only when both ids exist and are equal, so a new id from Google or a version change
	 * makes this false until the server accepts the new id.
	 */
	public static boolean hasRegisteredCurrentGcmRegIdWithGalvezo() {
		String regId = getGcmRegId();
		String sent = getGcmIdRegWithGalvezoForCurrentUser();

		if(regId == null) {
			return false;
		}

		if(sent == null) {
			return false;
		}

		return regId.equals(sent);
		
	}
	
	//to be called on logout
	public static void clearSavedRegIdsOnLogout() {
		// Removing both keys makes the next regForGcmIfNeeded ask Google again. The stored version
		// can stay, since an empty id is already reported as null.
		SharedPreferencesUtil.remove(PROPERTY_REG_ID);
		SharedPreferencesUtil.remove(PREF_GCM_REG_ID_SENT_TO_GALVEZO);
	}
	
	private static void sendGcmRegToGalvezoIfNeeded() {

		if(!AccountHelper.isConnectedWithFullAccount()) {
			XLog.d("stub account - dont send");
			return; //can't register while not logged in
		}
		
		//we have a reg id on google, so send it on to galvezo
		final String gcm = SharedPreferencesUtil.getPreferences().getString(PROPERTY_REG_ID, null);
		// This reads the raw stored id without the app version check that getGcmRegId applies.
		if(gcm == null) {
			XLog.w("no gcm reg id exists - last attempt to get from google mustve failed - will try again next splash - cant send to galvezo");
			return;
		}
		
		//send the registration id to galvezo
		GcmRegCall.doAsyncGet(gcm, new WebApiResponseTaskListener<GcmRegCall.Response>() {
			
			@Override
			public void onLoadComplete(Integer statusCode, GcmRegCall.Response response) {
				// Nothing is saved here, so a later regForGcmIfNeeded sends the id again.
				if(response == null) {
					XLog.w("no response - some error has occurred");		
					return;
				}
				
				if(response.registered) {
					XLog.d("success! have passed GCM reg id up to galvezo");
					// Saves the exact id that was sent, so hasRegisteredCurrentGcmRegIdWithGalvezo
					// can compare it with the current one.
					SharedPreferencesUtil.savePreferences(PREF_GCM_REG_ID_SENT_TO_GALVEZO, gcm);
				} else {
					XLog.w("has a response but not reg - why?");
				}
			}
		});
	}

	public static final void regForGcmIfNeeded() {
		new GcmHelper.RegHelper().attemptRegisterForGcm();
	}
	
	/*
	 * GCM Registration code.
	 */
	private static class RegHelper {
		private GoogleCloudMessaging mGcm;

        public void attemptRegisterForGcm() {
			mGcm = GoogleCloudMessaging.getInstance(ApplicationBase.getAppContext());
        	String regidFromStorageOrNullIfNotPresentOrAppVersionIsWrong = getGcmRegId();
        	
        	// getGcmRegId never returns an empty string, so in practice only the null case reaches
        	// this branch.
        	if(regidFromStorageOrNullIfNotPresentOrAppVersionIsWrong == null || regidFromStorageOrNullIfNotPresentOrAppVersionIsWrong.isEmpty()) {
        		attemptRegisterWithGoogleInBg();
        	} else if (!hasRegisteredCurrentGcmRegIdWithGalvezo()) {
        		XLog.d("using reg id:" + regidFromStorageOrNullIfNotPresentOrAppVersionIsWrong);
        		// A valid stored id is sent until the server has accepted it for the current user.
        		GcmHelper.sendGcmRegToGalvezoIfNeeded();
        	}
        }
        
		/**
		 * @return Application's version code from the {@code PackageManager}.
		 */
		private static int getAppVersion(Context context) {
		    try {
		        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		        // getGcmRegId compares this with the stored PROPERTY_APP_VERSION, and any
		        // difference invalidates the stored id.
		        return packageInfo.versionCode;
		    } catch (PackageManager.NameNotFoundException e) {
		        // should never happen
		        throw new RuntimeException("Could not get package name: " + e);
		    }
		}

		private void attemptRegisterWithGoogleInBg() {
			new AsyncTask<Void, Void, Boolean>() {
		        @Override
		        protected Boolean doInBackground(Void... params) {

		            try {
		            	if (mGcm == null) {
		                    mGcm = GoogleCloudMessaging.getInstance(ApplicationBase.getAppContext());
		                }
		                // register blocks on the network, which is why it runs in doInBackground.
		                // An IOException leaves storage untouched and returns false.
		                String regid = mGcm.register(AppController.getInstance().getGoogleApiProjectId());
		                XLog.i("Device registered, registration ID=" + regid);

		                // Persist the regID - no need to register again.
		                storeRegistrationId(ApplicationBase.getAppContext(), regid);
			        	return true;
			        } catch (IOException ex) {
			        	ex.printStackTrace();
			            XLog.e("Error :" + ex.getMessage());
			        }
		            return false;
		        }

		        @Override
		        protected void onPostExecute(Boolean success) {
		        	// onPostExecute runs on the main thread. The server call only follows a
		        	// successful Google registration.
		        	if(success) {
						GcmHelper.sendGcmRegToGalvezoIfNeeded();
		        	}
		        }
		    }.execute(null, null, null);
		}

		/**
		 * Stores the registration ID and the app versionCode in the application's
		 * {@code SharedPreferences}.
		 *
		 * @param context application's context.
		 * @param regid registration ID
		 */
		private void storeRegistrationId(Context context, String regid) {
		    final SharedPreferences prefs = SharedPreferencesUtil.getPreferences();
		    int appVersion = getAppVersion(context);
		    XLog.i("Saving regId on app version " + appVersion);
		    SharedPreferences.Editor editor = prefs.edit();
		    editor.putString(PROPERTY_REG_ID, regid);
		    // The id and its version are written in one commit, so they are never stored out of
		    // step.
		    editor.putInt(PROPERTY_APP_VERSION, appVersion);
		    editor.commit();
		}
    }

}
