package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import java.io.Serializable;

/**
 * One cricket commentary entry; the JSON keys are the field names. type is null (plain text),
 * "ball" or "over", and datestamp is epoch seconds as a decimal string.
 */
public class EspnCommentaryItem implements Serializable {

    public String id;
    public String type;
    public String minute;
    public String text;
    public String datestamp;
    public String delivery;
    public String label;
    public String extra;
    public String over;
    public String runs;
    public String score;
    public ScoreData scoreData;
    public Batsman[] batsmen;
    public Bowler[] bowlers;

    public static class ScoreData implements Serializable {
        public String team;
        public String runs;
        public String wicket;
    }

    public static class Batsman implements Serializable {
        public String name;
        public String runs;
        public String balls;
        public String fours;
        public String sixes;
    }

    public static class Bowler implements Serializable {
        public String name;
        public String overs;
        public String maidens;
        public String runs;
        public String wickets;
    }
}
