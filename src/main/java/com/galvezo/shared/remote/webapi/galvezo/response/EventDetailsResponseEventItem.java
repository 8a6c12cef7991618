/*
 * Gson model of the event detail response. Annotated fields read the JSON key named in their
 * annotation, so renaming a field is safe only while its annotation keeps the key.
 */
package com.galvezo.shared.remote.webapi.galvezo.response;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.ScoreCard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The event detail: an EventItem plus the in-game events, friends, sport and optional score card.
 */
public class EventDetailsResponseEventItem extends EventItem {

    /**
     * The hyphenated key cannot be a Java name, so it needs the annotation.
     */
    @SerializedName("ingame-events")
    public List<InGameEvent> inGameEvents;
    @SerializedName("friends")
    public GalvezoUser[] friends;
    /**
     * E.g. "rugby-union".
     */
    @SerializedName("sport")
    public String sportType;
    @SerializedName("superRugbyMatchURL")
    public String superRugbyMatchURL;
    /**
     * When the key is absent, Gson leaves this field null.
     */
    @SerializedName("scorecard")
    public ScoreCard scoreCard;
}
