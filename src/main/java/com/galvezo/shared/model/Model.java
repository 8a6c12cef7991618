package com.galvezo.shared.model;

import android.os.Handler;
import android.os.Looper;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;

import java.util.UUID;

/**
 * Process-wide holder of the live data routers, plus this install's id.
 */
public class Model {
    /**
     * Preference key of the install id sent as the origin id of the user's own huddle messages.
     */
    private static final String PREF_INSTALL_UUID = "PREF_INSTALL_UUID";

    private static Model sInstance;

    private final LiveScoresRouter mLiveScoresRouter = new LiveScoresRouter();
    private final LiveHuddleRouter mLiveHuddleRouter = new LiveHuddleRouter();
    private final LiveCheckInInfoRouter mLiveCheckInInfoRouter = new LiveCheckInInfoRouter();
    private final LiveCheckInUserState mLiveCheckInUserState = new LiveCheckInUserState();
    private final LiveMatchEventRouter mLiveMatchEventRouter = new LiveMatchEventRouter();

    private String mUuid;

    private Model() {
        // Singleton
    }

    public synchronized static Model getInstance() {
        if (sInstance == null) {
            sInstance = new Model();
        }
        return sInstance;
    }

    public LiveScoresRouter getLiveScoresRouter() {
        return mLiveScoresRouter;
    }

    public LiveHuddleRouter getLiveHuddleRouter() {
        return mLiveHuddleRouter;
    }

    public LiveCheckInInfoRouter getLiveCheckInInfoRouter() {
        return mLiveCheckInInfoRouter;
    }

    public LiveCheckInUserState getLiveCheckInUserState() {
        return mLiveCheckInUserState;
    }

    public LiveMatchEventRouter getLiveMatchEventRouter() {
        return mLiveMatchEventRouter;
    }

    /**
     * A random id made on first use and kept in the preferences, so it stays the same for this
     * install.
     */
    public synchronized String getUuid() {
        if (mUuid == null) {
            mUuid = SharedPreferencesUtil.getPreferences().getString(PREF_INSTALL_UUID, null);
            if (mUuid == null) {
                mUuid = UUID.randomUUID().toString();
                SharedPreferencesUtil.savePreferences(PREF_INSTALL_UUID, mUuid);
            }
        }
        return mUuid;
    }

    /**
     * Runs at once on the main thread, else posts there. Observers of the model update views.
     */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
