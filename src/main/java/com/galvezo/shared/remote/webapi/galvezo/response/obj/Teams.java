/*
 * Holds two team names; getTeamname returns home when its argument equals the home name, otherwise
 * away.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.text.TextUtils;

public class Teams {

    public String home = null;
    public String away = null;

    public String getTeamname(String homeOrAway) {
        if (TextUtils.equals(homeOrAway, this.home)) {
            return this.home;
        } else {
            return this.away;
        }
    }
}
