/*
 * Opens Twitter content and actions by firing ACTION_VIEW intents at twitter.com web-intent URLs
 * for viewing, composing, replying and retweeting, plus an in-app reply screen when an account is
 * connected. Only the retweet path first looks for Chrome or the stock browser among the default
 * handlers and launches it directly. Every other intent goes to whatever handler the system picks.
 * Whether an account is connected comes from the credentials TwitterConnectHelper keeps in shared
 * preferences.
 */
package com.galvezo.shared.remote.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.shared.activities.TweetReplyActivity;

import java.util.List;

public class TwitterActionsHelper {


    private static final String VIEW_TWEET_URL = "https://twitter.com/%s/status/%s";

    public static void viewTweet(Context context, String screenNameMinusAt, String tweetId){

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(String.format(VIEW_TWEET_URL, screenNameMinusAt, tweetId)));
        context.startActivity(i);

    }

    private static final String COMPOSE_WEBINTENT_URL = "https://twitter.com/intent/tweet?";

    public static void fireComposeWebIntent(Context context, String text, List<String> hashTags){

        Intent i = new Intent(Intent.ACTION_VIEW);
        final StringBuilder sb = new StringBuilder();
        sb.append(COMPOSE_WEBINTENT_URL);

        if (!TextUtils.isEmpty(text)) {
            sb.append("text=");
            sb.append(Uri.encode(text));

            // The separator is added only when a hashtags parameter will follow the text.
            if (hashTags != null) {
                sb.append("&");
            }
        }

        if (hashTags != null) {
            sb.append("hashtags=");

            for(String hashtag:hashTags) {
                // Every '#' is removed before encoding. An empty list leaves "hashtags=" with
                // nothing after it.
                sb.append(Uri.encode(hashtag.replace("#","")));
                sb.append(",");
            }
        }

        i.setData(Uri.parse(sb.toString()));

        context.startActivity(i);
    }

    private static final String REPLY_WEB_INTENT = "https://twitter.com/intent/tweet?in_reply_to=";

    public static void fireReplyWebIntent(Context context, String tweetId) {
        final String uri = REPLY_WEB_INTENT + tweetId;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));

        context.startActivity(i);
    }

    /**
     * Takes a long tweet id, unlike the web-intent methods that take strings. With all three
     * stored credentials present it opens the in-app reply screen. Otherwise it shows a dialog
     * whose Connect button starts the Twitter login activity, and Cancel just dismisses it.
     */
    public static void startReplyToTweetProcess(final Activity context, long tweetId, String replyToHandle) {
        if (TwitterConnectHelper.hasUserAssociatedTwitterAccount()) {
            context.startActivity(TweetReplyActivity.getIntent(context, tweetId, replyToHandle));
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Connect to Twitter")
                    .setMessage("You need to be connected to Twitter to perform this action")
                    .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TwitterConnectHelper.startTwitterLoginActivity(context);
                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .create().show();
        }

    }

    private static final String RETWEET_WEB_INTENT = "https://twitter.com/intent/retweet?tweet_id=";
    public static void fireRetweetWebIntent(Context context, String tweetId) {
        final String uri = RETWEET_WEB_INTENT + tweetId;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uri));

        // If a preferred browser was found, checkForPerferredBrowsers has already launched it;
        // starting the intent again here would open it twice.
        if (!checkForPerferredBrowsers(context, i)) {
            context.startActivity(i);
        }
    }

    private static final String CHROME_PACKAGE = "com.android.chrome";
    private static final String DEFAULT_BROWSER_PACKAGE = "com.android.browser";


    /**
     * Launches the first default handler whose package is Chrome or the stock browser, and returns
     * true. As a side effect it sets that component on the caller's intent. It returns false
     * without launching when neither package matches, including when no handler exists.
     */
    public static boolean checkForPerferredBrowsers(Context context, Intent i) {
        final List<ResolveInfo> packages = getDefaultPackages(i);

        for (ResolveInfo resolveInfo : packages) {
            if (resolveInfo.activityInfo.packageName.equals(CHROME_PACKAGE) ||
                    resolveInfo.activityInfo.packageName.equals(DEFAULT_BROWSER_PACKAGE)) { // prefer opening the web version of twitter in a browser
                i.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                context.startActivity(i);
                return true;
            }
        }
        return false;
    }

    private static List<ResolveInfo> getDefaultPackages(Intent i) {
        // Queries through the application-wide context rather than the caller's.
        // MATCH_DEFAULT_ONLY limits results to activities that accept the intent's default
        // category.
        PackageManager packageManager = ApplicationBase.getAppContext().getPackageManager();

        // all activities that can handle the intent by default
        return packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
    }

}
