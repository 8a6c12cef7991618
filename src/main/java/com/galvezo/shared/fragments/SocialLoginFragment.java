/*
 * Shows login, register and Twitter buttons until the user holds a full account, then reports to
 * the host. onCreate checks the account first. If it is already full, onCreate sets
 * mForwardingToNextFragment and notifies the host at once, and onCreateView, onViewCreated and
 * onStart then skip their normal work. Otherwise the buttons launch separate activities, and
 * onStart, which runs again when the user comes back from them, re-checks the account and sends
 * the same notification. The host is the parent fragment if there is one, else the activity.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.GalvezoLoginActivity;
import com.galvezo.shared.activities.GalvezoRegisterActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;

/**
 * Prompts users to log in, register or connect with Twitter.
 * <p/>
 * Once the user is connected with a full account, the host (parent fragment or activity,
 * which must be a FragmentGateHost) is notified with the callback ident and, if a
 * FragmentIdent was passed, the fragment to display next.
 */
public class SocialLoginFragment extends Fragment implements View.OnClickListener {

    /**
     * Argument keys. The title and content ids are stored as boxed Integers through
     * putSerializable and read back with getInt, which works because the stored values are
     * Integers.
     */
    private static final String BUNDLE_NEXT_FRAGMENT = "BUNDLE_NEXT_FRAGMENT";
    private static final String BUNDLE_CALLBACK_IDENT = "BUNDLE_CALLBACK_IDENT";
    private static final String BUNDLE_TITLE_ID = "BUNDLE_TITLE_ID";
    private static final String BUNDLE_CONTENT_ID = "BUNDLE_CONTENT_ID";
    private View mTwitterButton;
    private View mRegButton;
    private View mLoginButton;

    private Runnable mRunOnSuccessfulLogin;
    private TextView mTitleText;
    private TextView mContentText;
    private View mGPlusButton;
    private View mFacebookButton;
    /**
     * Set once the host has been notified, so the later lifecycle methods neither build the prompt
     * nor notify a second time.
     */
    private boolean mForwardingToNextFragment;

    /**
     * Copied from the arguments in onCreate, and null when newInstance got no callback ident.
     */
    private String mCallbackIdent;

    private int mContentTextId;

    public interface LoginFragmentCallbacks {

        /**
         * Some social connect was successful, we can make request for full account now.
         */
        void socialConnectSuccess();

    }

    public enum FragmentIdent {
        NONE, MY_CHECK_INS
    }

    /**
     * @param nextFragment can be null if only the callback ident should be reported to the host
     */
    public static Fragment newInstance(String callbackIdent, FragmentIdent nextFragment, int titleId, int contentId) {
        // An arguments Bundle is always attached, so getArguments() is non-null in the lifecycle
        // methods. Absent keys are simply left out, and shouldMakeCallback and
        // makeSuccessfulLoginCallback test for that.
        Fragment frag = new SocialLoginFragment();

        Bundle extras = new Bundle();
        if (callbackIdent != null) {
            extras.putString(BUNDLE_CALLBACK_IDENT, callbackIdent);
        }
        if (nextFragment != null) {
            extras.putSerializable(SocialLoginFragment.BUNDLE_NEXT_FRAGMENT, nextFragment);
        }

        extras.putSerializable(SocialLoginFragment.BUNDLE_TITLE_ID, titleId);
        extras.putSerializable(SocialLoginFragment.BUNDLE_CONTENT_ID, contentId);

        frag.setArguments(extras);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(BUNDLE_CALLBACK_IDENT)) {
            mCallbackIdent = getArguments().getString(BUNDLE_CALLBACK_IDENT);
        }

        // The user is already logged in, so the host is notified before any view exists. With
        // throwOnFailure true this throws if neither a next fragment nor a callback ident was
        // passed.
        if (AccountHelper.isConnectedWithFullAccount()) {
            mForwardingToNextFragment = true;
            makeSuccessfulLoginCallback(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;

        if (mForwardingToNextFragment) {
            // The base Fragment, created here without a layout id, returns no view, so nothing is
            // drawn while the host moves on.
            v = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            v = inflater.inflate(R.layout.fragment_social_login, container, false);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mForwardingToNextFragment) {
            return;
        }

        mTwitterButton = view.findViewById(R.id.login_twitter_but);
        mTwitterButton.setOnClickListener(this);

        mRegButton = view.findViewById(R.id.login_register_but);
        mRegButton.setOnClickListener(this);

        mLoginButton = view.findViewById(R.id.login_galvezo_but);
        mLoginButton.setOnClickListener(this);

        mTitleText = (TextView) view.findViewById(R.id.login_title);
        mContentText = (TextView) view.findViewById(R.id.login_content);

        // A setText call with an int treats it as a string resource id, so both ids passed to
        // newInstance must be valid string resources.
        mContentTextId = getArguments().getInt(BUNDLE_CONTENT_ID);

        mTitleText.setText(getArguments().getInt(BUNDLE_TITLE_ID));
        mContentText.setText(mContentTextId);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mForwardingToNextFragment) {
            return;
        }

        // Picks up a login finished in one of the activities launched below. The
        // shouldMakeCallback test means a fragment built with neither key stays on screen instead
        // of throwing.
        if (AccountHelper.isConnectedWithFullAccount()) {
            if (shouldMakeCallback()) {
                mForwardingToNextFragment = true;
                makeSuccessfulLoginCallback(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.login_twitter_but) {
            onClickTwitter();
        } else if (v.getId() == R.id.login_register_but) {
            onClickRegister();
        } else if (v.getId() == R.id.login_galvezo_but) {
            onClickLogin();
        }

    }

    private void onClickRegister() {
        Intent intent = new Intent(getActivity(), GalvezoRegisterActivity.class);
        startActivity(intent);
    }

    private void onClickLogin() {
        Intent intent = new Intent(getActivity(), GalvezoLoginActivity.class);
        startActivity(intent);
    }

    private void onClickTwitter() {

        // The connect flow runs in its own activity, and its outcome is seen here only through the
        // account check in onStart.
        TwitterConnectHelper.startTwitterLoginActivity(getActivity());
    }

    /**
     * @return true if we should make the callback
     */
    private boolean shouldMakeCallback() {
        return getArguments().containsKey(SocialLoginFragment.BUNDLE_NEXT_FRAGMENT) || getArguments().containsKey(BUNDLE_CALLBACK_IDENT);
    }

    /**
     * Notifies the host; throws if there is nothing to report and throwOnFailure is set.
     */
    private void makeSuccessfulLoginCallback(boolean throwOnFailure) {

        Fragment fragmentToDisplay = null;

        // Without a next fragment, only the callback ident can be reported. For example, ident "x"
        // with no next fragment sends ("x", null) to the host.
        if (getArguments() == null || !getArguments().containsKey(SocialLoginFragment.BUNDLE_NEXT_FRAGMENT)) {
            if (mCallbackIdent != null) {
                makeCallbackToDirectParent(mCallbackIdent, null);
            } else {
                if (throwOnFailure) {
                    throw new RuntimeException("no extras");
                }
            }
        } else {

            SocialLoginFragment.FragmentIdent ident =
                    (SocialLoginFragment.FragmentIdent) getArguments().get(SocialLoginFragment.BUNDLE_NEXT_FRAGMENT);

            switch (ident) {
                case MY_CHECK_INS:
                    fragmentToDisplay = new MyCheckInsEventsFragment();
                    break;
                // NONE leaves fragmentToDisplay null; the host is then notified only if a
                // callback ident was passed.
                case NONE:
                    /* catch and do nothing */
                    break;
                default:
                    if (throwOnFailure) {
                        throw new RuntimeException("no case to handle fragment:" + ident.name());
                    }
            }

            // Examples: MY_CHECK_INS with no ident sends (null, a new MyCheckInsEventsFragment),
            // NONE with ident "x" sends ("x", null), and NONE with no ident sends nothing.
            if (fragmentToDisplay != null || mCallbackIdent != null) {
                makeCallbackToDirectParent(mCallbackIdent, fragmentToDisplay);
            }
        }
    }

    private void makeCallbackToDirectParent(final String callbackIdent, final Fragment fragmentToDisplay) {

        FragmentGateHost host;
        // A parent fragment takes priority over the activity. The cast throws ClassCastException
        // if the chosen host does not implement FragmentGateHost. With no parent and a null
        // activity, nobody is notified.
        if (getParentFragment() != null) {
            host = (FragmentGateHost) getParentFragment();
        } else {
            host = (FragmentGateHost) getActivity();
        }

        if (host != null) {
            host.fragmentGateConditionSatisfied(callbackIdent, fragmentToDisplay);
        }
    }

    public void runOnSuccessfulLogin(Runnable runnableToRun) {
        mRunOnSuccessfulLogin = runnableToRun;
    }

    public interface LoginFragmentHost {
        void showSocialLogin(Runnable runnable);
    }

}
