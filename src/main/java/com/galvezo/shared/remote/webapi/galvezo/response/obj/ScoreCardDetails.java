package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * One scorer on the rugby score card: {"name", "minutes": [int]}.
 */
public class ScoreCardDetails implements Serializable {

    public String name;
    public int[] minutes;
}
