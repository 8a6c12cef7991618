package com.galvezo.shared.activities;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.fragments.SocialLoginFragment;

/**
 * Base of the app's activities. It counts started activities (so the app knows when it goes into
 * the background) and can show the social login screen.
 */
public class ActivityBase extends AppCompatActivity implements SocialLoginFragment.LoginFragmentHost {

    private static final int REQUEST_CODE_SOCIAL_LOGIN = 4100;

    /**
     * Run once when SocialLoginActivity reports a successful login.
     */
    private Runnable mRunOnSuccessfulLogin;

    @Override
    protected void onStart() {
        super.onStart();
        ActivityCounter.getsInstance().activityStarted();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityCounter.getsInstance().activityStopped();
    }

    /**
     * Opens SocialLoginActivity; runnable runs if it returns with a successful login.
     */
    @Override
    public void showSocialLogin(Runnable runnable) {
        mRunOnSuccessfulLogin = runnable;
        startActivityForResult(new Intent(this, SocialLoginActivity.class), REQUEST_CODE_SOCIAL_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SOCIAL_LOGIN) {
            Runnable runnable = mRunOnSuccessfulLogin;
            mRunOnSuccessfulLogin = null;
            if (resultCode == SocialLoginActivity.RESULT_SUCCESSFUL_LOGIN && runnable != null) {
                runnable.run();
            }
        }
    }
}
