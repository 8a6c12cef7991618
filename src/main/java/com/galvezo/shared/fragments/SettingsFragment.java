/*
 * Runs the settings screen: it shows the app name with its build number, shows the account group
 * only for a full account, and routes taps on terms, feedback and logout. Logout shows a progress
 * dialog the user can't cancel until the logout callback arrives, then re-reads the account state
 * to update the screen.
 */
package com.galvezo.shared.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.activities.UrlActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.util.XLog;

public class SettingsFragment extends FragmentAnimHack implements View.OnClickListener {
    /**
     * Opened inside UrlActivity when the terms row is tapped.
     */
    public static final String TERMS_URL = "http://www.terms-host.example/resource/mobile/static/iphone-terms.html";

    //view members
    private ProgressDialog mLoggingOutDialog;

    private View mAccountGroup;
    private TextView mLogOutBtn;
    private TextView mAppVersion;
    private View mTerms;
    private View mFeedbackBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAccountGroup = view.findViewById(R.id.settings_account_group);
        mLogOutBtn = (TextView) view.findViewById(R.id.settings_logout);
        mAppVersion = (TextView) view.findViewById(R.id.settings_galvezo_version_heading);
        mTerms = view.findViewById(R.id.settings_tandcs);
        mFeedbackBtn = view.findViewById(R.id.settings_feedback);
        // Reads the account state once here and again after a successful logout.
        showAndHideAccountButtons();
        setAppNameAndVersion();

        //set listeners
        mLogOutBtn.setOnClickListener(this);
        mTerms.setOnClickListener(this);
        mFeedbackBtn.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setAppNameAndVersion() {
        // The build number comes from WebApiClient and is joined to the app name with a single
        // space.
        String appVersion = getString(R.string.app_name) + " " + WebApiClient.getVersionBuildNum();
        mAppVersion.setText(appVersion);
        String logOutText = "Logout of " + getString(R.string.app_name);
        mLogOutBtn.setText(logOutText);
    }

    private void showAndHideAccountButtons() {
        // The whole account group, logout button included, is hidden for anything but a full
        // account.
        if (AccountHelper.isConnectedWithFullAccount()) {
            mAccountGroup.setVisibility(View.VISIBLE);
        } else {
            mAccountGroup.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves three views, so the tapped view's id picks the action.
        if (v.getId() == R.id.settings_tandcs) {
            showTerms();
        } else if (v.getId() == R.id.settings_feedback) {
            sendFeedbackEmail();
        } else if (v.getId() == R.id.settings_logout) {
            logoutPressed();
        }
    }

    private void sendFeedbackEmail() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The target is read from a string resource; the subject carries the app name and build
        // number to identify the version.
        i.setData(Uri.parse(getString(R.string.feedback_email_address)));
        i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + getResources().getString(R.string.app_name) + " Android version " + WebApiClient.getVersionBuildNum());
        i.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(i);
    }

    private void showTerms() {
        startActivity(UrlActivity.getIntent(getActivity(), TERMS_URL));
    }

    private void logoutPressed() {
        XLog.d();
        // Indeterminate and not cancelable, so only the callback below can close it.
        mLoggingOutDialog = ProgressDialog.show(getActivity(), "Logging out", "Please wait", true, false);
        (new AccountHelper()).logoutAll(new AccountHelper.LogoutCallback() {
            @Override
            public void failed(String failedMessage) {
                XLog.d();
                // The toast uses the application context and appears only while the screen is
                // visible.
                if (isVisible()) {
                    Toast.makeText(ApplicationBase.getAppContext(), failedMessage, Toast.LENGTH_LONG).show();
                }
                //only dismiss while still attached to the activity
                if(isAdded()) {
                    mLoggingOutDialog.dismiss();
                }
            }

            @Override
            public void success() {
                XLog.d();
                // Returns early once the fragment is no longer attached, touching no views.
                if(!isAdded()){
                    return;
                }
                mLoggingOutDialog.dismiss();
                // Refreshes the account group from AccountHelper's state after logout.
                showAndHideAccountButtons();

            }
        });
    }

    private void fbConnectPressed() {
    }


}
