/*
 * Collects an email and password, checks them locally and sends them as a login request through a
 * RoboSpice SpiceManager, showing a progress dialog until the result arrives. Each request gets a
 * fresh random id that is kept in the saved instance state. After the activity is recreated,
 * onStart uses that id to reattach a listener to the request or read its cached result. The shared
 * LoginRequestListener dismisses the progress dialog, then either closes the screen on success or
 * shows an error dialog. The manager is started in onStart and told to stop in onStop, so requests
 * run and report back only while the activity is started.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.DialogAlertFragment;
import com.galvezo.shared.fragments.DialogProgressFragment;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.GalvezoLoginCall;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.UUID;

public class GalvezoLoginActivity extends ActivityBase implements DialogProgressFragment.FragmentDialogCancelListener {

    private static final String FRAGMENT_TAG_LOGIN_DIALOG = "FRAGMENT_TAG_LOGIN_DIALOG";
    private static final String FRAGMENT_TAG_ERROR_DIALOG = "FRAGMENT_TAG_ERROR_DIALOG";

    private static String SAVED_STATE_LOGIN_OP_ID = "SAVED_STATE_LOGIN_OP_ID";

    /**
     * Tied to this activity's start/stop cycle; execute and the cache lookups rely on it having
     * been started.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

    /**
     * Null until the first login attempt; once set, it names a request that may still be running
     * or have a cached result.
     */
    private String mLoginRequestOpId;

    private TextView mEmail, mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        setContentView(R.layout.activity_galvezo_login);

        mEmail = (TextView) findViewById(R.id.reg_email);
        mPassword = (TextView) findViewById(R.id.reg_password);

        // Restores the id of a login begun before recreation, which onStart then uses to
        // reconnect.
        if (savedInstanceState != null) {
            mLoginRequestOpId = savedInstanceState.getString(SAVED_STATE_LOGIN_OP_ID);
        }
    }

    @Override
    protected void onStart() {
        // The manager is started before hookUpPendingRequestListeners runs, because that method
        // registers listeners on it.
        mSpiceManager.start(this);
        super.onStart();
        hookUpPendingRequestListeners();
    }

    @Override
    protected void onStop() {
        XLog.d();
        // Lets the manager stop while the activity is not visible; mLoginRequestOpId is kept so
        // the next onStart can reconnect.
        mSpiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(SAVED_STATE_LOGIN_OP_ID, mLoginRequestOpId);
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.reg_login_but) {
            if (validateForm()) {
                doLoginGet();
            }
        }
    }

    private boolean validateForm() {

        // Only checks for an "@": "a@b" passes, "ab.com" fails.
        if (!mEmail.getText().toString().contains("@")) {
            showAlertDialog("Please enter a valid email");
            return false;
        }

        if (!isPasswordValid(mPassword.getText().toString())) {
            showAlertDialog("Please enter a valid password (at least 8 characters with a mix of letters and numbers)");
            return false;
        }

        return true;
    }

    static boolean isPasswordValid(String password) {
        // Needs at least eight characters, at least one digit and at least one ASCII letter:
        // "abcdefg1" passes, "abcdefgh" fails for lack of a digit, "abc12" fails on length.
        return (password.length() >= 8 && password.matches(".*[0-9].*") && password.matches(".*[a-zA-Z].*"));
    }

    private void doLoginGet() {

        showLoginProgressDialog();

        GalvezoLoginCall call = new GalvezoLoginCall(mEmail.getText().toString(), mPassword.getText().toString());
        // Each attempt gets its own id, which addListenerIfPending and getFromCache use to find
        // this request after recreation.
        mLoginRequestOpId = UUID.randomUUID().toString();

        mSpiceManager.execute(call, mLoginRequestOpId, 0L, new LoginRequestListener());
    }

    private void hookUpPendingRequestListeners() {
        if (mLoginRequestOpId != null) {
            XLog.d();
            // Two routes cover both cases: the listener joins the request if it is still running,
            // and the cache read delivers a result that finished while the activity was stopped.
            mSpiceManager.addListenerIfPending(GalvezoLoginCall.Result.class, mLoginRequestOpId, new LoginRequestListener());
            mSpiceManager.getFromCache(GalvezoLoginCall.Result.class, mLoginRequestOpId, 0L,
                    new LoginRequestListener());
        }
    }

    private void showLoginProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment progressFragment = DialogProgressFragment.newInstance(null, "Logging in...");
        progressFragment.show(fm, FRAGMENT_TAG_LOGIN_DIALOG);
    }

    private void hideLoginProgressDialog() {
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_LOGIN_DIALOG);
        if (df != null) {
            df.dismiss();
        }
    }

    private void showAlertDialog(String dialogText) {
        // Any previous error dialog is dismissed first, so at most one is shown under this tag.
        hideAlertDialog();

        FragmentManager fm = getSupportFragmentManager();
        DialogAlertFragment alertFragment = DialogAlertFragment.newInstance("Error", dialogText, "OK");
        alertFragment.show(fm, FRAGMENT_TAG_ERROR_DIALOG);

    }

    private void hideAlertDialog() {
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ERROR_DIALOG);
        if (df != null) {
            df.dismiss();
        }
    }

    /**
     * FragmentDialogCancelListener Interface Callback
     *
     * @param fragment  The progress fragment
     */
    @Override
    public void onFragmentDialogCancelled(Fragment fragment) {
        // not supported
    }

    private class LoginRequestListener implements RequestListener<GalvezoLoginCall.Result> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            XLog.w(spiceException.getMessage());
            hideLoginProgressDialog();
            // The exception message is shown in brackets after the generic text.
            showAlertDialog("Error with login, please try again (" + spiceException.getMessage() + ")");
        }

        @Override
        public void onRequestSuccess(GalvezoLoginCall.Result authToken) {
            // A null result returns before the progress dialog is dismissed.
            if (authToken == null) {
                return;
            }

            hideLoginProgressDialog();

            // Success needs both stored auth parameters and a result without error; anything else
            // shows an error with the server message in brackets, or "(?)" when there is none.
            if (AccountHelper.hasAuthParams() && !authToken.isError()) {
                finish();
            } else {
                String msg = authToken.getErrorMsg();
                showAlertDialog("Error with login, please try again "
                        + (authToken.getErrorMsg() != null ? "(" + msg + ")" : "(?)"));
            }
        }
    }
}
