/*
 * Hosts SocialLoginFragment for a sign-in started from an event check-in. Once the fragment
 * reports success, or an already connected full account is found in onStart, the screen sets
 * RESULT_SUCCESSFUL_LOGIN and finishes, so the caller can check the result code.
 */
package com.galvezo.shared.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.fragments.SocialLoginFragment;
import com.galvezo.shared.remote.AccountHelper;

public class SocialLoginActivity extends ActivityBase implements SocialLoginFragment.LoginFragmentCallbacks {

    /**
     * Callers compare against this code in onActivityResult; it differs from RESULT_OK, which is
     * -1.
     */
    public static final int RESULT_SUCCESSFUL_LOGIN = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setupActionBar();

        FragmentTransaction t = getSupportFragmentManager().beginTransaction();

        Fragment friendsList = SocialLoginFragment.newInstance(
                null,
                SocialLoginFragment.FragmentIdent.NONE,
                R.string.login_text_from_event_checkin_title,
                R.string.login_text_from_event_checkin);
        // replace keeps at most one fragment in the holder, even after the activity is recreated.
        t.replace(R.id.login_fragment_holder, friendsList);
        t.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Already connected with a full account, so report success straight away.
        if (AccountHelper.isConnectedWithFullAccount()) {
            // onStart runs each time the screen comes to the foreground, so an account that is
            // already connected returns at once without showing the login.
            socialConnectSuccess();
        }
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void socialConnectSuccess() {
        // The result code must be set before finish so it reaches the caller.
        setResult(RESULT_SUCCESSFUL_LOGIN);
        finish();
    }
}
