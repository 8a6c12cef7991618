// Stand-in for Google Tag Manager's DataLayer (play-services-tagmanager is not served): pushed events are only logged.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataLayer {

    public static final String EVENT_KEY = "event";

    private static final String TAG = "DataLayer";

    DataLayer() {
    }

    /** Builds a map from alternating keys and values: mapOf("k1", v1, "k2", v2, ...). */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a string: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public void pushEvent(String eventName, Map<String, Object> update) {
        Log.i(TAG, "pushEvent " + eventName + " " + update);
    }
}
