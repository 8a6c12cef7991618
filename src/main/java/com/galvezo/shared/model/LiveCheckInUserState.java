package com.galvezo.shared.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Whether this user is checked in, by event id.
 */
public class LiveCheckInUserState {
    private final Map<String, CheckInState> mStates = new HashMap<String, CheckInState>();

    /**
     * Never null: an unknown id gets a new not-checked-in state, and the same object is returned
     * for the same id afterwards.
     */
    public synchronized CheckInState getCheckInState(String eventId) {
        CheckInState state = mStates.get(eventId);
        if (state == null) {
            state = new CheckInState();
            mStates.put(eventId, state);
        }
        return state;
    }

    public void putRemoteCheckInState(String eventId, boolean checkedIn, boolean notify) {
        getCheckInState(eventId).setRemoteCheckInState(checkedIn, notify);
    }

    /**
     * Marks every known event as not checked in, e.g. on logout.
     */
    public void checkOutOfAll() {
        List<CheckInState> states;
        synchronized (this) {
            states = new ArrayList<CheckInState>(mStates.values());
        }
        for (CheckInState state : states) {
            state.setRemoteCheckInState(false, true);
        }
    }

    /**
     * Check-in state of one event. The local setter is used when the user taps, before the
     * server answers; the remote setter when the server tells the state. The latest of either is
     * what isCheckedIn returns. Observers are notified on the main thread.
     */
    public static class CheckInState extends Observable {
        private volatile boolean mCheckedIn;

        public boolean isCheckedIn() {
            return mCheckedIn;
        }

        public void setLocalCheckInState(boolean checkedIn, boolean notify) {
            mCheckedIn = checkedIn;
            if (notify) {
                notifyChange();
            }
        }

        public void setRemoteCheckInState(boolean checkedIn, boolean notify) {
            mCheckedIn = checkedIn;
            if (notify) {
                notifyChange();
            }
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
