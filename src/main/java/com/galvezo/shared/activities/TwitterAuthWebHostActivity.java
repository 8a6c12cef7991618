package com.galvezo.shared.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.AuthTwitterCall;

/**
 * This is an activity which shows the twitter login web page and oauth stuff and
 * then finishes when its completed.
 */
public class TwitterAuthWebHostActivity extends AppCompatActivity {

    private WebView mWebView;
    private View mLoadingView;
    private TwitterConnectHelper mTwitterHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();
        setContentView(R.layout.activity_twitter_auth);
        mLoadingView = findViewById(R.id.twitter_auth_loading_view);
        mWebView = (WebView) findViewById(R.id.twitter_auth_web_view);
        // The client is installed before the auth URL is loaded, so the callback redirect is
        // caught on the first navigation.
        overrideAuthUrlCallback(mWebView);

        startTwitterAuthProcess();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches the twitter auth url and loads it into the web view, or finishes with a
     * toast when it can't be fetched.
     */
    public void startTwitterAuthProcess() {
        // A new helper for each auth run. Step two uses the same instance that fetched the auth
        // URL in step one.
        mTwitterHelper = new TwitterConnectHelper();
        mTwitterHelper.stepOneAsyncGetAuthUrl(this, new TwitterConnectHelper.GetAuthUrlCallback() {
            @Override
            public void authUrlReceived(String authUrl) {
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(authUrl);
                // Starts the repeating redraw loop once the page starts loading.
                forceWebViewRedraw();
            }

            @Override
            public void authUrlFailedToReceive() {
                Toast.makeText(TwitterAuthWebHostActivity.this,
                        getString(R.string.twitter_failed_to_connect_toast) + " (1)", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Invalidates the web view and reposts itself every 1000 ms until the activity is finishing.
     */
    private void forceWebViewRedraw() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.invalidate();
                if (!isFinishing()) {
                    mWebView.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * This method is hit right at the end, the web view redirects to the actual app, and that
     * is detected in the overrideAuthUrlCallback() method, which then calls this method to
     * actually do something about it.
     *
     * @param twitterCallbackUrl the oauth callback url the web view was redirected to
     */
    public void getTwitterUserCreds(String twitterCallbackUrl) {
        // The user has given (or denied us) twitter connect! grab the twitter creds

        mWebView.setVisibility(View.GONE);

        // The whole callback URL is passed on. The web view is already hidden, so it is not shown
        // while the creds are fetched.
        mTwitterHelper.stepTwoAsyncGetUserCredsWithCallbackUrl(twitterCallbackUrl, new TwitterConnectHelper.GetUserCredsCallback() {
            @Override
            public void credsReceived(TwitterConnectHelper.UserIdTokenAndSecret creds) {
                // Now do a galvezo web call to log in!
                doGalvezoAuthCall(creds);
            }

            @Override
            public void credsFailedToReceive() {
                Toast.makeText(TwitterAuthWebHostActivity.this, getString(R.string.twitter_failed_to_connect_toast) + " (2)", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    public void doGalvezoAuthCall(TwitterConnectHelper.UserIdTokenAndSecret twitterCreds) {
        AuthTwitterCall.doAsyncGet(
                twitterCreds.userId,
                twitterCreds.token,
                twitterCreds.secret,
                new WebApiResponseTaskListener<AuthTwitterCall.AssociateTwitter>() {
                    @Override
                    public void onLoadComplete(Integer responseCode,
                                               AuthTwitterCall.AssociateTwitter responseObject) {

                        // A null response shows a toast. Either way the activity finishes, as the
                        // web view is already hidden.
                        if (responseObject == null) {
                            Toast.makeText(TwitterAuthWebHostActivity.this,
                                    getString(R.string.twitter_failed_to_connect_toast) + " (3)", Toast.LENGTH_LONG).show();
                        }
                        finish();
                    }
                });
    }

    private void overrideAuthUrlCallback(WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("oauth") && uri.getHost().equals("t4jsample")) {
                    getTwitterUserCreds(uri.toString());
                } else {
                    view.loadUrl(url);
                }
                // Always returns true, so this client decides every navigation. URLs other than
                // the callback are loaded into the same view by hand.
                return true;
            }
        });
    }
}
