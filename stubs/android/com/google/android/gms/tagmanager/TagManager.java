// Stand-in for Google Tag Manager's TagManager (play-services-tagmanager is not served): hands out the one DataLayer, whose pushes are only logged.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {

    private static TagManager sInstance;

    private final DataLayer mDataLayer = new DataLayer();

    private TagManager() {
    }

    public static synchronized TagManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TagManager();
        }
        return sInstance;
    }

    public DataLayer getDataLayer() {
        return mDataLayer;
    }
}
