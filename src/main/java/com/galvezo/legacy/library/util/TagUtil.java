/*
 * Forwards an analytics event map to the Google Tag Manager data layer, but only when the
 * configured app id is "astro-android".
 */
package com.galvezo.legacy.library.util;

import android.content.Context;
import android.text.TextUtils;

import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Map;

public class TagUtil {


    public static final String EVENT = "event";
    public static final String SCREEN_NAME = "screenName";

    public static final String EVENT_CATEGORY = "eventCategory";
    public static final String EVENT_ACTION = "eventAction";
    public static final String EVENT_LABEL = "eventLabel";

    public static void tagEvent(Context context, Map<String, Object> eventData) {
        String appId = AppController.getInstance().getGalvezoAppId();
        // TextUtils.equals tolerates a null id; any other id skips tagging silently.
        if (TextUtils.equals("astro-android", appId)) {
            XLog.d("Logging to dataLayer");
            TagManager tagManager = TagManager.getInstance(context.getApplicationContext());
            DataLayer dataLayer = tagManager.getDataLayer();
            // The pushed event name is always "openScreen", and eventData supplies the variables,
            // keyed by the constants above.
            dataLayer.pushEvent("openScreen", eventData);
        }
    }

}
