package com.galvezo.shared.model;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes live in-game events to the one listener registered for their event id.
 */
public class LiveMatchEventRouter {
    private final Map<String, InGameEventListener> mListeners = new HashMap<String, InGameEventListener>();

    public interface InGameEventListener {
        void inGameEventReceived(InGameEvent e);
    }

    /**
     * Replaces any listener already set for the event id.
     */
    public synchronized void setListenerForInGameEvent(String eventId, InGameEventListener listener) {
        mListeners.put(eventId, listener);
    }

    public synchronized void removeListenerForInGameEvent(String eventId) {
        mListeners.remove(eventId);
    }

    /**
     * Events for an id nobody listens to are dropped. The listener runs on the main thread.
     */
    public void notifyListenerOfInGameEvent(final InGameEvent e) {
        final InGameEventListener listener;
        synchronized (this) {
            listener = mListeners.get(e.mEventId);
        }
        if (listener == null) {
            return;
        }
        Model.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                listener.inGameEventReceived(e);
            }
        });
    }
}
