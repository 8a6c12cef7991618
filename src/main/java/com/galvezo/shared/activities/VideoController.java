package com.galvezo.shared.activities;

import android.app.Activity;

import com.galvezo.shared.util.XLog;

/**
 * A central place to "trigger" a movideo video playback through a registered delegate.
 */
public class VideoController {

    /*****************
     * Members
     */

    private static Show3rdPartyMovideoPlayerDelegate mMovideoDelegate;

    /*****************
     * Public Methods
     */

    /**
     * Make movideo launch a video for us, via the registered delegate.
     * @param parentActivity
     * @param apiKey the item's Movideo api key
     * @param appAlias the item's Movideo application alias
     * @param mediaId the Movideo media id of the video
     */
    public static void show3rdPartyMovideoPlayer(final Activity parentActivity,
                                                 final String apiKey,
                                                 final String appAlias,
                                                 final String mediaId) {
        // With no delegate registered, playback is skipped and only an error is logged.
        if (mMovideoDelegate == null) {
            XLog.e("no delegate registered!");
            return;
        }
        mMovideoDelegate.startMovideoPlayer(parentActivity, apiKey, appAlias, mediaId);
    }

    /*****************
     * Setup
     */

    public static void setmMovideoDelegate(Show3rdPartyMovideoPlayerDelegate mMovideoDelegate) {
        // The delegate is held in a static field shared by every caller. A new call replaces the
        // previous delegate, and passing null turns playback off again.
        VideoController.mMovideoDelegate = mMovideoDelegate;
    }

    /*****************
     * Delegates
     */

    public static interface Show3rdPartyMovideoPlayerDelegate {
        void startMovideoPlayer(Activity parentActivity, String apiKey, String appAlias, String mediaId);
    }
}
