/*
 * Links a Twitter account over OAuth with twitter4j and keeps the resulting credentials in shared
 * preferences. Static methods launch the login screen and save, check, read and clear the stored
 * token, secret and user id. The instance runs a two-step flow, and both steps must use the same
 * object, in order. Step one builds a client, fetches a request token for the callback URL and
 * hands back the authentication URL. Step two takes the callback URL the login page redirected to,
 * exchanges its oauth_verifier for an access token, and returns token, secret and user id. Both
 * steps do their network work in an AsyncTask and report through callbacks on the main thread.
 */
package com.galvezo.shared.remote.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.TwitterAuthWebHostActivity;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterConnectHelper {


    /**
     * These are public and non-final, so other code can assign them. getAuthUrl,
     * GetTwitterUserName and ReplyToTweet read whatever values they hold at call time.
     */
    public static String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Sent with the request-token call as the redirect target. Step two rejects any URL that does
     * not start with this prefix.
     */
    static final String TWITTER_CALLBACK_URL = "oauth://t4jsample";

    static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

    static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";


    /**
     * Set by getAuthUrl on a background thread and read later by step two. They persist only for
     * this instance's lifetime.
     */
    private Twitter mTwitter;
    private RequestToken mRequestToken;

    public static void startTwitterLoginActivity(Activity fromActivity) {
        fromActivity.startActivity(new Intent(fromActivity, TwitterAuthWebHostActivity.class));
    }

    private static final String PREF_TWITTER_OAUTH_TOKEN = "PREF_TWITTER_OAUTH_TOKEN";
    private static final String PREF_TWITTER_OAUTH_SECRET = "PREF_TWITTER_OAUTH_SECRET";
    private static final String PREF_TWITTER_USER_ID = "PREF_TWITTER_USER_ID";

    /**
     * All three keys must be present; a partial set counts as not connected.
     * saveTwitterDetailsAfterGalvezoAuth and removeTwitterCreds write and clear exactly these
     * three keys.
     */
    public static boolean hasUserAssociatedTwitterAccount() {
        return SharedPreferencesUtil.getPreferences().contains(PREF_TWITTER_OAUTH_TOKEN) &&
                SharedPreferencesUtil.getPreferences().contains(PREF_TWITTER_OAUTH_SECRET) &&
                SharedPreferencesUtil.getPreferences().contains(PREF_TWITTER_USER_ID);
    }

    /**
     * The parameter order is user id, token, secret, which differs from the UserIdTokenAndSecret
     * constructor's token, secret, user id.
     */
    public static void saveTwitterDetailsAfterGalvezoAuth(String twitterUserId, String oauthToken, String oauthSecret) {
        SharedPreferencesUtil.savePreferences(PREF_TWITTER_OAUTH_TOKEN, oauthToken);
        SharedPreferencesUtil.savePreferences(PREF_TWITTER_OAUTH_SECRET, oauthSecret);
        SharedPreferencesUtil.savePreferences(PREF_TWITTER_USER_ID, twitterUserId);
    }

    public static void removeTwitterCreds() {
        SharedPreferencesUtil.remove(PREF_TWITTER_OAUTH_TOKEN);
        SharedPreferencesUtil.remove(PREF_TWITTER_OAUTH_SECRET);
        SharedPreferencesUtil.remove(PREF_TWITTER_USER_ID);
    }

    public static String getTwitterOAuthToken() {
        // Returns an empty string when nothing is stored; getTwitterOAuthSecret does the same.
        return SharedPreferencesUtil.getPreferences().getString(PREF_TWITTER_OAUTH_TOKEN, "");
    }

    public static String getTwitterOAuthSecret() {
        return SharedPreferencesUtil.getPreferences().getString(PREF_TWITTER_OAUTH_SECRET, "");
    }

    /**
     * Blocking network call, so it runs only inside stepOneAsyncGetAuthUrl's background task. It
     * replaces mTwitter and mRequestToken on each call, so a later step two pairs with the newest
     * request token.
     */
    private String getAuthUrl() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(TWITTER_CONSUMER_KEY);
        builder.setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET);

        Configuration configuration = builder.build();
        mTwitter = new TwitterFactory(configuration).getInstance();

        try {
            mRequestToken = mTwitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
            return mRequestToken.getAuthenticationURL();
        } catch (TwitterException e) {
            e.printStackTrace();
            // Returning null is how failure reaches onPostExecute, which then calls
            // authUrlFailedToReceive.
            return null;
        }


    }


    /**
     * authUrlReceived or authUrlFailedToReceive is called on the main thread once the background
     * fetch finishes. The caller must keep this instance alive for step two.
     */
    public void stepOneAsyncGetAuthUrl(final Activity context, final GetAuthUrlCallback getAuthUrlCallback) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                return getAuthUrl();
            }

            @Override
            protected void onPostExecute(String url) {
                if (url != null) {
                    getAuthUrlCallback.authUrlReceived(url);
                } else {
                    getAuthUrlCallback.authUrlFailedToReceive();
                }
            }
        }.execute();
    }


    public static class TwitterOAuthTokenReceivedEvent {

    }

    /**
     * Immutable result of step two, passed to GetUserCredsCallback.credsReceived.
     */
    public static class UserIdTokenAndSecret {

        public final String token;
        public final String secret;
        public final String userId;

        public UserIdTokenAndSecret(String token, String secret, String userId) {
            this.token = token;
            this.secret = secret;
            this.userId = userId;
        }

    }

    /**
     * Both methods are called from onPostExecute, so they run on the main thread.
     */
    public static interface GetAuthUrlCallback {
        void authUrlReceived(String url);

        void authUrlFailedToReceive();
    }

    public static interface GetUserCredsCallback {
        void credsReceived(UserIdTokenAndSecret userIdTokenAndSecret);

        void credsFailedToReceive();
    }

    /**
     * Blocking. Throws if step one has not stored a client and request token, or if url does not
     * start with the callback URL. Returns null when the user cancelled or exchanging the
     * oauth_verifier fails.
     */
    private UserIdTokenAndSecret getUserCredsWithCallbackUrl(String url) {
        if (mRequestToken == null || mTwitter == null) {
            throw new RuntimeException("You must only call this method ");
        }

        Uri uri = Uri.parse(url);
        if (uri != null && uri.toString().startsWith(TWITTER_CALLBACK_URL)) {
            String verifier = uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);
            // Cancel on the authorize page comes back without a verifier (only "denied").
            if (verifier == null) {
                return null;
            }
            try {
                AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);

                long userID = accessToken.getUserId();

                // The numeric user id is stored as its decimal string, matching the String user-id
                // preference.
                final String userId = Long.toString(userID);

                return new UserIdTokenAndSecret(accessToken.getToken(), accessToken.getTokenSecret(), userId);
            } catch (TwitterException e) {
                e.printStackTrace();

            }
        } else {
            throw new RuntimeException("invalid url : needs to start with:" + TWITTER_CALLBACK_URL);
        }
        return null;
    }


    /**
     * Needs step one to have finished on this same instance. A null from the blocking method,
     * whether from cancel or a failed exchange, becomes credsFailedToReceive.
     */
    public void stepTwoAsyncGetUserCredsWithCallbackUrl(final String url, final GetUserCredsCallback userCredsCallback) {
        new AsyncTask<Void, Void, UserIdTokenAndSecret>() {

            @Override
            protected UserIdTokenAndSecret doInBackground(Void... params) {
                return getUserCredsWithCallbackUrl(url);
            }

            @Override
            protected void onPostExecute(UserIdTokenAndSecret tokenAndSecret) {
                if (tokenAndSecret != null) {
                    userCredsCallback.credsReceived(tokenAndSecret);
                } else {
                    userCredsCallback.credsFailedToReceive();
                }
            }
        }.execute();
    }

}
