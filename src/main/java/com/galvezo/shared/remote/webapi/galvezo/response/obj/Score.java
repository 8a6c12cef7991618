package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * The score of both sides inside an in-game event payload: {"home", "away"}.
 */
public class Score implements Serializable {

    public String home;
    public String away;
}
