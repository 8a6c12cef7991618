/*
 * Polls the event-updates endpoint for one event every 10 seconds through a Handler. It tracks the
 * newest tweet id and a running count of commentary items, and sends both with each request. start
 * makes the first call, and each completed call schedules the next one until stop is called; stop
 * is final for the instance. doSingleUpdate makes one call without scheduling, but it still
 * advances the same tweet id and comment count.
 */
package com.galvezo.shared.remote.controllers;

import android.content.Context;
import android.os.Handler;

import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventUpdatesCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.TweetItem;
import com.galvezo.shared.util.XLog;

public class UnifiedEventUpdatesController {

    public static final int UPDATE_INTERVAL_MS = 10 * 1000;
    private final NewUpdatesListener mNewUpdatesListener;
    private final Context mContext;
    private final String mEventId;
    private final long mEventStartTimeUTCSeconds;
    private Handler mHandler;
    /**
     * Stays null until a response contains a tweet with a creation date; while it is null,
     * requests carry a stale indicator instead.
     */
    private String mLastReceivedTweetId;
    /**
     * Never reset once set, which is why start refuses to run after stop.
     */
    private boolean mStopCalled=false;
    /**
     * Running total of commentary items received, sent with each request.
     */
    private int mCommentTotalCount;

    public UnifiedEventUpdatesController(Context context, String eventId, long eventStartTimeUTCSeconds, NewUpdatesListener newUpdatesListener) {
        mContext  = context;
        mNewUpdatesListener = newUpdatesListener;
        mEventId = eventId;
        mEventStartTimeUTCSeconds = eventStartTimeUTCSeconds;
        // The Handler binds to the constructing thread's looper, so scheduled calls start on that
        // thread.
        mHandler = new Handler();
    }

    public void start() {
        if (mStopCalled) {
            XLog.w("Dont call start after calling stop. Create a new controller instead. This log output may result if you have delayed starting this controller using a handler and your activity or fragment has stopped before the sceduled start. You could unsced the handler instead");
            return;
        }
        doRemoteCall(true);
    }

    /**
     * Removes any pending call. A request already in flight still reaches the listener, but it
     * schedules nothing further.
     */
    public void stop() {
        mStopCalled = true;
        mHandler.removeCallbacks(mRemoteCallRunnable);
    }

    private Runnable mRemoteCallRunnable = new Runnable() {
        @Override
        public void run() {
            doRemoteCall(true);
        }
    };

    public void doSingleUpdate() {
        doRemoteCall(false);
    }

    private void doRemoteCall(final boolean scheduleNext) {

        // Example: now = 1,000,000 s and event start = 980,000 s. Then now minus 12 h = 956,800,
        // and the minimum, 956,800, is sent.
        Long staleIndicator = null;
        if(mLastReceivedTweetId == null) {
            long timePast12HoursSecondsUTC = (System.currentTimeMillis() / 1000) - 12*3600;
            staleIndicator = Math.min(mEventStartTimeUTCSeconds, timePast12HoursSecondsUTC);
        }

        EventUpdatesCall.doAsyncGet(mContext, mEventId, 10, mLastReceivedTweetId, mCommentTotalCount, staleIndicator, new WebApiResponseTaskListener<EventUpdatesResponse>() {
            @Override
            public void onLoadComplete(Integer statusCode, EventUpdatesResponse response) {
                if (response != null) { // != networkerror
                    if (response.commentary != null) {
                        mCommentTotalCount += response.commentary.length;
                    }
                    if (response.tweets != null && response.tweets.size() > 0) { // == updatenotready when tweets == null
                        // lets find the latest Tweet
                        long latestTweetCreatedAt = Long.MIN_VALUE;
                        // Picks the tweet with the greatest created_at rather than the last one in
                        // the list. Tweets without a date are skipped, and if every date is
                        // missing the stored id stays unchanged.
                        for(TweetItem tweet: response.tweets) {
                            if (tweet.created_at != null && tweet.created_at.getTime() > latestTweetCreatedAt) {
                                latestTweetCreatedAt = tweet.created_at.getTime();
                                mLastReceivedTweetId = tweet.id_str;
                            }
                        }

                    }
                    // The listener receives every non-null response, including ones with no
                    // tweets.
                    mNewUpdatesListener.updatesReceived(response);
                } else {
                    // A null response is reported as a failure, but polling continues below.
                    mNewUpdatesListener.fail();
                }
                if (scheduleNext) {
                    sceduleRemoteCall();
                }
            }
        });
    }

    private void sceduleRemoteCall() {
        if (mStopCalled) { // stop() may get called in between one doRemoteCall and the next
            return;
        }
        mHandler.postDelayed(mRemoteCallRunnable, UPDATE_INTERVAL_MS);
    }

    public interface NewUpdatesListener {
        void fail();

        void updatesReceived(EventUpdatesResponse response);
    }
}
