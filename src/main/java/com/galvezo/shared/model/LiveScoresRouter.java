package com.galvezo.shared.model;

import com.galvezo.shared.activities.helper.ActivityCounter;
import com.galvezo.shared.remote.controllers.LiveMatchDetailUpdater;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import de.greenrobot.event.EventBus;

/**
 * Live scores by event id, fed by server loads and by the Pusher scores channel.
 */
public class LiveScoresRouter {
    private final Map<String, Score> mScores = new HashMap<String, Score>();
    private LiveMatchDetailUpdater mUpdater;

    LiveScoresRouter() {
        EventBus.getDefault().register(this);
    }

    /**
     * Never null: an unknown id gets a new empty score, and the same object is returned for the
     * same id afterwards.
     */
    public synchronized Score getScore(String eventId) {
        Score score = mScores.get(eventId);
        if (score == null) {
            score = new Score();
            mScores.put(eventId, score);
        }
        return score;
    }

    public void putScores(String eventId, String home, String away, boolean notify) {
        getScore(eventId).setHome(home, false).setAway(away, notify);
    }

    /**
     * Connects to the live scores channel unless already connected. The connection is closed
     * when the app moves into the background.
     */
    public synchronized void startUpdatingOnStart() {
        if (mUpdater == null) {
            mUpdater = new LiveMatchDetailUpdater();
            mUpdater.connectAndStart();
        }
    }

    // listener for ActivityCounter
    public synchronized void onEventMainThread(ActivityCounter.ApplicationMovedIntoBackgroundEvent event) {
        if (mUpdater != null) {
            mUpdater.disconnectOnWorker();
            mUpdater = null;
        }
    }

    /**
     * Home and away score of one event. Observers are notified on the main thread.
     */
    public static class Score extends Observable {
        private volatile String mHome;
        private volatile String mAway;

        /**
         * Null when not known.
         */
        public String getHome() {
            return mHome;
        }

        public String getAway() {
            return mAway;
        }

        public boolean anySet() {
            return mHome != null || mAway != null;
        }

        public Score setHome(String home, boolean notify) {
            mHome = home;
            if (notify) {
                notifyChange();
            }
            return this;
        }

        public Score setAway(String away, boolean notify) {
            mAway = away;
            if (notify) {
                notifyChange();
            }
            return this;
        }

        private void notifyChange() {
            Model.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setChanged();
                    notifyObservers();
                }
            });
        }
    }
}
