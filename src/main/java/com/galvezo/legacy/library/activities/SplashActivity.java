/*
 * Splash screen that lets the user into the app only when two conditions are met. After a 500 ms
 * delay it checks the stored auth params. Without them, it fetches new ones from the server and
 * clears the cached HasLikes flag. With them, it checks Google Play Services and asks the server
 * whether the user has likes. hasLikesCallCompleted and allCallsCompleted record each side, and
 * startMainApp opens ApplicationRootNavActivity only once both are set.
 */
package com.galvezo.legacy.library.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthApplicationCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserHasLikesCall;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class SplashActivity extends LegacyBaseActivity {

    /**
     * Cancelling the Play Services error dialog shows the required dialog again, so the user can
     * only go on after a successful check or quit.
     */
    private class GooglePlayServicesOnCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            showNeedGooglePlayServicesDialog();
        }
    }

    /**
     * Passed to the Play Services error dialog and matched in onActivityResult.
     */
    private static final int REQUEST_CODE_GOOGLE_PLAY_SERVICES = 1000;

    /**
     * Keeps setContentView to one call, although showBackgroundUi is called from several steps.
     */
    private boolean mIsBackgroundUiSet;
    /**
     * Set once the likes state is stored or deliberately cleared; one of the two conditions
     * startMainApp checks.
     */
    private boolean hasLikesCallCompleted = false;
    /**
     * Set once Google Play Services is available; the other condition startMainApp checks.
     */
    private boolean allCallsCompleted = false;


    protected void getElements()
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showBackgroundUi();

        // start the auth check after a short delay while the splash screen shows
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doStepOneAuthCheck();
            }
        }, 500);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void showBackgroundUi() {
        if(!mIsBackgroundUiSet) {
            mIsBackgroundUiSet = true;
            setContentView(R.layout.activity_splash);
        }
    }

    private void doStepOneAuthCheck() {
        // Without auth params the likes call is skipped and its flag is set at once, so only the
        // auth fetch and the Play Services check hold up startMainApp.
        if(!AccountHelper.hasAuthParams()) {
            showBackgroundUi();
            getAuthDetailsFromRemote();
            // force the likes check happen again
            SharedPreferencesUtil.remove("HasLikes");
            hasLikesCallCompleted = true;

        } else {
            // The Play Services check and the likes call both end in startMainApp, and whichever
            // finishes second opens the app. Example: Play Services is available, so
            // allCallsCompleted is set and startMainApp returns while likes is pending; the likes
            // callback then sets its flag and the app starts.
            doStepTwoGooglePlayServicesCheck();
            UserHasLikesCall.doAsyncGet(AppController.getInstance().getGroupId(), new WebApiResponseTaskListener<Integer>() {
                @Override
                public void onLoadComplete(Integer statusCode, Integer webApiResponse) {
                    if(webApiResponse != null) {
                        // A positive count is stored as true and zero as false; a null response
                        // leaves the stored value as it was but still lets the app start.
                        SharedPreferencesUtil.savePreferences("HasLikes", Boolean.valueOf(webApiResponse > 0));
                    }
                    hasLikesCallCompleted = true;
                    startMainApp();
                }
            });
        }
    }

    private void getAuthDetailsFromRemote() {
        // When offline no request is made, and the retry in the no-connection dialog reruns the
        // whole of step one.
        if (CommunicationUtility.isOnline(this)) {
            AuthApplicationCall.doAsyncGet(new WebApiResponseTaskListener<AuthApplicationCall.Result>() {
                @Override
                public void onLoadComplete(Integer statusCode, AuthApplicationCall.Result authApp) {
                    // No result (an error envelope) or a debug error string means failure. Retry
                    // repeats only the remote fetch, not the whole step one.
                    if (authApp == null || authApp.debugErrorString != null) {
                        showAuthDialogError(authApp == null ? null : authApp.debugErrorString);
                    } else {
                        // On success the new auth params are saved and the flow goes straight to
                        // the Play Services check; the likes flag was already set in step one.
                        AccountHelper.saveNewAuthParams(authApp.userId, authApp.token);
                        doStepTwoGooglePlayServicesCheck();
                    }
                }
            });
        } else {
            showNoNetworkConnection();
        }
    }

    private void showAuthDialogError(String webApiDebugString) {
            new AlertDialog.Builder(this)
                    .setMessage("Failed to contact server. Please check your connection")
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getAuthDetailsFromRemote();
                        }
                    }).create().show();
    }

    private void sendFeedbackEmail(String bodyText) {
        final Intent emailIntent = new Intent(Intent.ACTION_VIEW);
        final String mailto ="mailto:feedback@example.com";
        emailIntent.setData(Uri.parse(mailto));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Debug info for " + WebApiClient.getURLSuffix());
        emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
        startActivity(emailIntent);
    }

    private void doStepTwoGooglePlayServicesCheck() {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Any result other than SUCCESS shows the Play Services error dialog. Its resolution comes
        // back through onActivityResult with REQUEST_CODE_GOOGLE_PLAY_SERVICES, and cancelling it
        // shows the required dialog.
        if(result != ConnectionResult.SUCCESS) {
            SplashActivity.this.showBackgroundUi();
            GooglePlayServicesUtil.getErrorDialog(
                    result, this, REQUEST_CODE_GOOGLE_PLAY_SERVICES, new GooglePlayServicesOnCancelListener()).show();
        } else {
            allCallsCompleted = true;
            startMainApp();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQUEST_CODE_GOOGLE_PLAY_SERVICES:
                // The result code is ignored; availability is checked again, so only the actual
                // Play Services state decides whether to go on.
                if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                    allCallsCompleted = true;
                    startMainApp();
                } else {
                    showNeedGooglePlayServicesDialog();
                }
                break;
            default:
                XLog.w("unknown result code!");
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: Update reruns the check and its
     * error dialog, and Quit finishes the splash.
     */
    private void showNeedGooglePlayServicesDialog() {
        new AlertDialog.Builder(SplashActivity.this)
                .setTitle("Google Play Services Required")
                .setMessage("Please update Google Play Services")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doStepTwoGooglePlayServicesCheck();
                    }
                })
                .setNegativeButton("Quit app", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                }).setCancelable(false).show();
    }

    private void showNoNetworkConnection() {
        DialogUtility.getNoConnectionDialog(this, new DialogUtility.OnClickListener() {
            @Override
            public void onRetry() {
                doStepOneAuthCheck();
            }
        }).show();
    }

    protected void startMainApp() {
        // The first of the two sides to finish returns here without effect. Once both are done,
        // GCM registration runs before the root screen starts, and finish takes the splash off the
        // back stack.
        if(hasLikesCallCompleted && allCallsCompleted) {
            GcmHelper.regForGcmIfNeeded();
            Intent i = new Intent(this, ApplicationRootNavActivity.class);
            i.putExtra("INTENT_EXTRA_STARTING_FROM_SPLASH", true);
            startActivity(i);
            finish();
        }
    }
}
