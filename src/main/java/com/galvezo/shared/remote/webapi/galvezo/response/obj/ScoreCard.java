package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * Rugby score card: {"home": Side, "away": Side}.
 */
public class ScoreCard implements Serializable {

    public Side home;
    public Side away;

    /**
     * {"tries", "conversions", "penalties"}, each a list of scorers.
     */
    public static class Side implements Serializable {

        public ScoreCardDetails[] tries;
        public ScoreCardDetails[] conversions;
        public ScoreCardDetails[] penalties;
    }
}
