/*
 * RoboSpice request that fetches the screen name of the connected Twitter account.
 * loadDataFromNetwork builds a twitter4j client from the consumer key and secret plus the OAuth
 * token and secret stored by TwitterConnectHelper, asks it for the screen name, logs it and
 * returns it in Result. Any exception, including twitter4j failures, propagates out of
 * loadDataFromNetwork for RoboSpice to report as a request failure.
 */
package com.galvezo.shared.remote.twitter.api;

import com.galvezo.shared.remote.twitter.TwitterConnectHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.request.SpiceRequest;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class GetTwitterUserName extends SpiceRequest<GetTwitterUserName.Result> {



    public static class Result extends BaseResult {

        public String userTwitterHandle;

        public Result(String userTwitterHandle) {
            this.userTwitterHandle = userTwitterHandle;
        }
    }

    public GetTwitterUserName() {
        super(Result.class);
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        // The factory uses its default configuration; consumer and access token are set on the
        // instance afterward.
        TwitterFactory twitterFactory = new TwitterFactory();
        final AccessToken accessToken =  loadAccessToken();
        final Twitter twitter = twitterFactory.getInstance();
        twitter.setOAuthConsumer(TwitterConnectHelper.TWITTER_CONSUMER_KEY, TwitterConnectHelper.TWITTER_CONSUMER_SECRET);
        twitter.setOAuthAccessToken(accessToken);

        String userTwitterHandle = twitter.getScreenName();
        XLog.d(userTwitterHandle);
        return new Result(userTwitterHandle);
    }

    private static AccessToken loadAccessToken(){
        String token = TwitterConnectHelper.getTwitterOAuthToken();
        String secret = TwitterConnectHelper.getTwitterOAuthSecret();
        // Reads stored credentials at request time, so disconnecting between requests affects the
        // next one.
        return new AccessToken(token, secret);
    }
}
