package com.galvezo.shared.model;

import com.galvezo.shared.remote.controllers.LiveCheckInUpdater;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import de.greenrobot.event.EventBus;

/**
 * Check-in counts by event id, and single check-ins passed to the listener of their event. Fed by
 * server loads and by the Pusher check-ins channel.
 */
public class LiveCheckInInfoRouter {
    private final Map<String, CheckInCount> mCounts = new HashMap<String, CheckInCount>();
    private final Map<String, CheckInEventListener> mListeners = new HashMap<String, CheckInEventListener>();

    private LiveCheckInUpdater mUpdater;
    /**
     * Screens started and not yet stopped. The channel stays connected while this is above 0.
     */
    private int mStartedCount;

    public interface CheckInEventListener {
        void checkInEventReceived(String name, int number, String image, String authorId);
    }

    /**
     * Never null: an unknown id gets a new count of 0, and the same object is returned for the
     * same id afterwards.
     */
    public synchronized CheckInCount getCheckInCountForEvent(String eventId) {
        CheckInCount count = mCounts.get(eventId);
        if (count == null) {
            count = new CheckInCount();
            mCounts.put(eventId, count);
        }
        return count;
    }

    public void putCheckInCount(String eventId, int count, boolean notify) {
        getCheckInCountForEvent(eventId).setCount(count, notify);
    }

    /**
     * Passes a check-in by a named user to the listener set for the event, on the main thread.
     */
    public void putCheckInEvent(String eventId, final int checkins, final String image, final String name, final String userId) {
        final CheckInEventListener listener;
        synchronized (this) {
            listener = mListeners.get(eventId);
        }
        if (listener == null) {
            return;
        }
        Model.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.checkInEventReceived(name, checkins, image, userId);
            }
        });
    }

    /**
     * Replaces any listener already set for the event id.
     */
    public synchronized void setListenerForInterestingEvent(String eventId, CheckInEventListener listener) {
        mListeners.put(eventId, listener);
    }

    public synchronized void removeListenerForInterestingEvent(String eventId) {
        mListeners.remove(eventId);
    }

    /**
     * Each call must be paired with stopUpdatingOnStop. The first connects to the check-ins
     * channel.
     */
    public synchronized void startUpdatingOnStart() {
        mStartedCount++;
        if (mUpdater == null) {
            mUpdater = new LiveCheckInUpdater();
            // The updater disconnects itself when the app moves into the background.
            EventBus.getDefault().register(mUpdater);
            mUpdater.connectAndStart();
        }
    }

    /**
     * The last stop of the started screens disconnects.
     */
    public synchronized void stopUpdatingOnStop() {
        if (mStartedCount > 0) {
            mStartedCount--;
        }
        if (mStartedCount == 0 && mUpdater != null) {
            EventBus.getDefault().unregister(mUpdater);
            mUpdater.disconnectOnWorker();
            mUpdater = null;
        }
    }

    /**
     * Number of users checked in to one event. Observers are notified on the main thread.
     */
    public static class CheckInCount extends Observable {
        private volatile int mCount;

        public int getCount() {
            return mCount;
        }

        private void setCount(int count, boolean notify) {
            mCount = count;
            if (notify) {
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
}
