/*
 * RoboSpice request that posts a tweet as a reply to another tweet, on behalf of the connected
 * account. It builds a twitter4j client from the consumer key and secret plus the stored OAuth
 * token and secret. It then sends a status update linked to the target tweet id.
 */
package com.galvezo.shared.remote.twitter.api;

import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.octo.android.robospice.request.SpiceRequest;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class ReplyToTweet extends SpiceRequest<ReplyToTweet.Result> {

    private final String mTweetText;
    private final long mReplyToTweetId;

    public static class Result extends BaseResult {

    }

    public ReplyToTweet(String tweetText, long replyToTweetId) {
        super(Result.class);
        mTweetText = tweetText;
        mReplyToTweetId = replyToTweetId;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        TwitterFactory twitterFactory = new TwitterFactory();

        final AccessToken accessToken =  loadAccessToken();
        final Twitter twitter = twitterFactory.getInstance();
        twitter.setOAuthConsumer(TwitterConnectHelper.TWITTER_CONSUMER_KEY, TwitterConnectHelper.TWITTER_CONSUMER_SECRET);
        twitter.setOAuthAccessToken(accessToken);

        try {
            // inReplyToStatusId ties the new status to mReplyToTweetId so it appears as a reply.
            StatusUpdate statusUpdate = new StatusUpdate(mTweetText).inReplyToStatusId(mReplyToTweetId);
            twitter.updateStatus(statusUpdate);
            return new Result();
        } catch (TwitterException e) {
            e.printStackTrace();
            Result res = new Result();
            res.setError(true, "Error sending tweet");
            return res;
        }


    }

    /**
     * Same lookup as GetTwitterUserName.loadAccessToken; the token and secret are read fresh on
     * each request.
     */
    private static AccessToken loadAccessToken(){
        String token = TwitterConnectHelper.getTwitterOAuthToken();
        String secret = TwitterConnectHelper.getTwitterOAuthSecret();
        return new AccessToken(token, secret);
    }
}
