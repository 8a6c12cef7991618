/*
 * Gson model of one event-stream poll. Unannotated fields read the JSON key of the same name, and
 * when a key is absent Gson leaves its field null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.EspnCommentaryItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.ScoreCard;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.TweetItem;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One poll of the event stream. tweets must be present ([] when empty); the rest is optional.
 */
public class EventUpdatesResponse {

    public List<TweetItem> tweets;
    public EspnCommentaryItem[] commentary;
    public CheckInHistory[] checkins;
    /**
     * The hyphenated key cannot be a Java name, so it is mapped here.
     */
    @SerializedName("ingame-events")
    public List<InGameEvent> inGameEvents;
    @SerializedName("scorecard")
    public ScoreCard scoreCard;
}
