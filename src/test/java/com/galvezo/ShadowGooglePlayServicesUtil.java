package com.galvezo;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The Robolectric device has no Play services: this says whether it has them (SUCCESS unless a test sets otherwise). */
@Implements(GooglePlayServicesUtil.class)
public class ShadowGooglePlayServicesUtil {
    public static int sResult = ConnectionResult.SUCCESS;

    @Implementation
    public static int isGooglePlayServicesAvailable(Context context) {
        return sResult;
    }
}
