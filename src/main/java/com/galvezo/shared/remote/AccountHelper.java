/*
 * Keeps the login state in shared preferences: an auth id and token pair, a flag for a registered
 * account, and the Twitter association. Two account kinds are derived from these. A stub has auth
 * params but neither Twitter nor the registered flag; a full account has auth params and is not a
 * stub. logoutAll swaps the current account for a fresh stub account fetched from the server, and
 * only then wipes local per-user data.
 */
package com.galvezo.shared.remote;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthApplicationCall;

public class AccountHelper {

    public static boolean isConnectedViaAnySocial() {
        return TwitterConnectHelper.hasUserAssociatedTwitterAccount();
    }

    public static boolean isConnectedViaRegisteredGalvezo() {
        return SharedPreferencesUtil.getPreferences().getBoolean("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN", false);
    }

    /**
     * Truth table: without auth params both this and isConnectedViaStub are false. With auth
     * params, this is true exactly when Twitter is linked or the registered flag is set.
     */
    public static boolean isConnectedWithFullAccount() {
        return hasAuthParams() && !isConnectedViaStub();
    }

    public static boolean isConnectedViaStub() {
        return hasAuthParams() && !isConnectedViaAnySocial() && !isConnectedViaRegisteredGalvezo();
    }

    /**
     * Only key presence is checked; both keys must exist, and their values are not inspected.
     */
    public static boolean hasAuthParams() {
        boolean hasAuthToken = SharedPreferencesUtil.getPreferences().contains("AUTH_TOKEN");
        boolean hasAuthId = SharedPreferencesUtil.getPreferences().contains("AUTH_ID");

        return hasAuthToken && hasAuthId;
    }

    public static String getAuthToken() {
        return SharedPreferencesUtil.getPreferences().getString("AUTH_TOKEN", null);
    }

    public static String getAuthId() {
        return SharedPreferencesUtil.getPreferences().getString("AUTH_ID", null);
    }

    /**
     * Both keys are written together, so hasAuthParams becomes true after this call.
     */
    public static void saveNewAuthParams(String authId, String authToken) {
        SharedPreferencesUtil.savePreferences("AUTH_ID", authId);
        SharedPreferencesUtil.savePreferences("AUTH_TOKEN", authToken);
    }

    public static void setConnectedWithRegisteredGalvezo(boolean value) {
        SharedPreferencesUtil.savePreferences("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN", value);
    }

    /**
     * Uses the overload with an explicit context; the same "HasLikes" key is removed on logout.
     */
    public static void saveHasLikes(boolean hasLikes) {
        SharedPreferencesUtil.savePreferences(ApplicationBase.getAppContext(), "HasLikes", hasLikes);
    }

    /**
     * When offline, no request is made and the callback fails at once with the no-network message.
     */
    public void logoutAll(LogoutCallback callback) {
        if (CommunicationUtility.isOnline(ApplicationBase.getAppContext())) {
            createNewStubAccountAndWipeExistingData(callback);
        } else {
            callback.failed(ApplicationBase.getAppContext().getString(R.string.no_network_toast_msg));
        }
    }

    /**
     * Local data is wiped only when the server returned a result without a debug error; on failure
     * the existing account and its data stay untouched. The new auth params are saved after the
     * Twitter creds and the registered flag are removed, so afterwards isConnectedViaStub is true.
     */
    private void createNewStubAccountAndWipeExistingData(final LogoutCallback callback) {
        AuthApplicationCall.doAsyncGet(new WebApiResponseTaskListener<AuthApplicationCall.Result>() {
            @Override
            public void onLoadComplete(Integer statusCode, AuthApplicationCall.Result result) {
                if (result != null && result.debugErrorString == null) {
                    TwitterConnectHelper.removeTwitterCreds();
                    SharedPreferencesUtil.remove("PREF_REG_GALVEZO_ACCOUNT_LOGGED_IN");
                    AccountHelper.saveNewAuthParams(result.userId, result.token);
                    SharedPreferencesUtil.remove("HasLikes");
                    GcmHelper.clearSavedRegIdsOnLogout();
                    Model.getInstance().getLiveCheckInUserState().checkOutOfAll();
                    LiveUnreadHuddleTracker.getInstance().clearAllUnread();

                    callback.success();
                } else {
                    callback.failed(ApplicationBase.getAppContext().getString(R.string.logout_error_toast_msg));
                }
            }
        });
    }

    /**
     * Exactly one of these is invoked per logoutAll call.
     */
    public interface LogoutCallback {
        void success();
        void failed(String failStr);
    }
}
