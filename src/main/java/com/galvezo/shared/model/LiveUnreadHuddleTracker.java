/*
 * Keeps one process-wide set of unread huddle ids. It is read once from a JSON array string in the
 * preferences when the instance is first made, and the whole array is written back after each
 * change. Each mutator edits the set under the lock, then saves and notifies outside it only when
 * the set really changed, so duplicate adds and removes of unknown ids write nothing.
 */
package com.galvezo.shared.model;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.util.XLog;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Observable;

/**
 * Ids of the private huddles with unread messages, kept in the preferences. Observers are
 * notified on the main thread after every change.
 */
public class LiveUnreadHuddleTracker extends Observable {
    private static LiveUnreadHuddleTracker sInstance;

    /**
     * A LinkedHashSet drops duplicates and keeps first-insertion order, so the saved array lists
     * ids in the order they were first added.
     */
    private final Set<String> mUnreadIds = new LinkedHashSet<String>();

    private LiveUnreadHuddleTracker() {
        // A missing key gives null, and the tracker starts empty.
        String saved = SharedPreferencesUtil.getPreferences().getString(SharedPreferencesUtil.PREF_HUDDLE_UNREAD_HUDDLE_IDS, null);
        if (saved != null) {
            try {
                JSONArray ids = new JSONArray(saved);
                for (int i = 0; i < ids.length(); i++) {
                    mUnreadIds.add(ids.getString(i));
                }
            } catch (JSONException e) {
                // On a parse error the ids read so far are kept. The bad string stays in the
                // preferences until the next change overwrites it.
                XLog.w("bad saved unread huddle ids: " + saved);
            }
        }
    }

    public synchronized static LiveUnreadHuddleTracker getInstance() {
        if (sInstance == null) {
            sInstance = new LiveUnreadHuddleTracker();
        }
        return sInstance;
    }

    public void addNewUnreadId(String huddleId) {
        addNewUnreadIds(new String[]{huddleId});
    }

    public void addNewUnreadIds(String[] huddleIds) {
        boolean changed;
        synchronized (this) {
            // addAll is true if at least one id was new. For example, adding ["a","b"] when "a" is
            // present returns true, but adding ["a"] again returns false.
            changed = mUnreadIds.addAll(Arrays.asList(huddleIds));
        }
        if (changed) {
            saveAndNotify();
        }
    }

    public void markAsRead(String huddleId) {
        boolean changed;
        synchronized (this) {
            changed = mUnreadIds.remove(huddleId);
        }
        if (changed) {
            saveAndNotify();
        }
    }

    public void clearAllUnread() {
        boolean changed;
        synchronized (this) {
            // changed is taken before clear because clear returns nothing.
            changed = !mUnreadIds.isEmpty();
            mUnreadIds.clear();
        }
        if (changed) {
            saveAndNotify();
        }
    }

    /**
     * Number of huddles with unread messages.
     */
    public synchronized int getOnlineUnreadCount() {
        return mUnreadIds.size();
    }

    public synchronized boolean isUnread(String huddleId) {
        return mUnreadIds.contains(huddleId);
    }

    private void saveAndNotify() {
        String json;
        synchronized (this) {
            // The snapshot is taken under the lock so it matches one state of the set, while the
            // preference write and posting stay outside it.
            json = new JSONArray(mUnreadIds).toString();
        }
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_HUDDLE_UNREAD_HUDDLE_IDS, json);
        Model.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers();
            }
        });
    }
}
