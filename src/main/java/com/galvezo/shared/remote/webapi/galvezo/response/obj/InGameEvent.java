/*
 * Turns one feed event into a list-row model in two steps. InGameEventTypeAdapter reads the id,
 * sport, normalised type and epoch-second time, and the caller then hands the event's payload JSON
 * to processPayloadJson. That method checks the type against SupportedTypes and stores the
 * matching Payload subclass in mPayload. bindData, getRowLayout and getEventType all forward to
 * mPayload, so they may only be called after processPayloadJson has returned normally;
 * getTimestampMs needs only mDate.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import android.view.View;

import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.exceptions.UnsupportedEventTypeException;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.BookingPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.ConversionPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.DropGoalPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.EndOfPlayPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.FulltimePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.GoalPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.HalftimePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.HostedHuddlePayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.KickOffPayloadCricket;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.KickOffPayloadDefault;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.Payload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.PenaltyPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.PenaltyTryPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.SubstitutionPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.TryPayload;
import com.galvezo.shared.remote.webapi.galvezo.response.payloads.WicketPayload;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class InGameEvent extends EventDetailActivity.GenericEventDetail {

    //TODO put these in the adapter
    @SerializedName("eventId")
    public String mEventId;

    /**
     * Set by the adapter from epoch seconds; getTimestampMs and the payload bindData methods read
     * it, so it must be non-null before a row is bound.
     */
    @SerializedName("dateTime")
    public Date mDate;

    @SerializedName("sport")
    public String mSport;

    @SerializedName("type")
    public String mType;

    /**
     * Transient, so Gson's reflective mapping skips it; it stays null until processPayloadJson
     * succeeds, and each row method below dereferences it.
     */
    public transient Payload mPayload;

    /**
     * Walks the object's keys by hand: each key is matched with equals, so case matters, and any
     * key not listed here is skipped, leaving its field null.
     */
    public static class InGameEventTypeAdapter extends TypeAdapter<InGameEvent> {

        @Override
        public void write(JsonWriter out, InGameEvent value) throws IOException {
        }

        @Override
        public InGameEvent read(JsonReader in) throws IOException {

            // Fields whose keys never appear stay null, and a missing type later makes
            // processPayloadJson throw.
            final InGameEvent event = new InGameEvent();

            String name;
            // The reader must sit at the start of an object, otherwise JsonReader throws
            // IllegalStateException.
            in.beginObject();
            while (in.hasNext()) {
                name = in.nextName();
                if (name.equals("eventid")) {
                    event.mEventId = in.nextString();
                } else if (name.equals("sport")) {
                    event.mSport = in.nextString();
                } else if (name.equals("type")) {
                    // Trimmed and lowercased, as isSupported does, so that the equals checks in
                    // processPayloadJson match the lowercase SupportedTypes constants.
                    event.mType = in.nextString().trim().toLowerCase();
                } else if (name.equals("datetime")) {
                    //an object instead of epoch seconds is skipped and the current date is used
                    if (in.peek() == JsonToken.BEGIN_OBJECT) {
                        XLog.d("skipping object");
                        event.mDate = new Date();
                        in.skipValue();
                    } else {
                        // The feed gives seconds and Date takes milliseconds, so 1400000000
                        // becomes 1400000000000; the product is a long, so it does not overflow
                        // int.
                        event.mDate = new Date(in.nextLong() * 1000);
                    }

                } else {
                    // skipValue consumes the whole value, nested objects and arrays included, so
                    // the next nextName call lands on the following key.
                    in.skipValue();
                }
            }
            // Consumes the closing brace so a caller reading a list of events can move on to the
            // next element.
            in.endObject();
            return event;
        }
    }

    /**
     * Whitelist of event types; every entry of SUPPORTED_TYPES needs a matching branch in
     * processPayloadJson, or that type ends in its final RuntimeException.
     */
    public static class SupportedTypes {

        public static final String KICK_OFF = "kick-off";
        public static final String FULL_TIME = "full-time";
        public static final String HALF_TIME = "half-time";
        public static final String END_OF_PLAY = "end-of-play";
        public static final String GOAL = "goal";
        public static final String WICKET = "wicket";
        public static final String SUBSTITUTION = "substitution";
        public static final String BOOKING = "booking";
        public static final String HOSTED_HUDDLE = "hosted-huddle";
        public static final String TRY = "try";
        public static final String PENALTY = "penalty";
        public static final String CONVERSION = "conversion";
        public static final String DROP_GOAL = "drop-goal";
        public static final String PENALTY_TRY = "penalty-try";

        /**
         * Only membership matters, so the order here has no effect; a constant left out of this
         * array counts as unsupported.
         */
        private static final String[] SUPPORTED_TYPES = new String[]{SUBSTITUTION, GOAL, KICK_OFF, FULL_TIME, END_OF_PLAY, HALF_TIME, BOOKING, WICKET, HOSTED_HUDDLE, TRY, CONVERSION, PENALTY, DROP_GOAL, PENALTY_TRY};
        private static final Set<String> SUPPORTED_TYPES_SET = new HashSet<>();

        static {
            for (String type : SUPPORTED_TYPES) {
                SUPPORTED_TYPES_SET.add(type.toLowerCase());
            }
        }

        /**
         * Trims and lowercases the candidate, so " Goal" counts as supported; a null candidate
         * throws NullPointerException from trim.
         */
        static boolean isSupported(String typeCandidate) {
            return SUPPORTED_TYPES_SET.contains(typeCandidate.trim().toLowerCase());
        }

    }

    /**
     * Must run after the adapter has filled mType and mSport. A null mType gives
     * JsonParseException and an unlisted type gives UnsupportedEventTypeException; otherwise a new
     * Gson maps jsonObj onto the class for the type. Gson returns null for a null element, so for
     * every type but kick-off a null jsonObj leaves mPayload null.
     */
    public void processPayloadJson(JsonObject jsonObj) throws UnsupportedEventTypeException, JsonParseException {

        if (mType == null) {
            throw new JsonParseException("type should not be null here");
        }

        if (!SupportedTypes.isSupported(mType)) {
            XLog.w("ignoring unsupported type:" + mType);
            throw new UnsupportedEventTypeException("type not supported:" + mType);
        }

        // These equals checks use mType as stored, so it must already be trimmed and lowercase: a
        // raw " Goal" passes isSupported above but matches no branch and reaches the
        // RuntimeException.
        if (mType.equals(SupportedTypes.SUBSTITUTION)) {
            mPayload = new Gson().fromJson(jsonObj, SubstitutionPayload.class);
        } else if (mType.equals(SupportedTypes.GOAL)) {
            mPayload = new Gson().fromJson(jsonObj, GoalPayload.class);
        } else if (mType.equals(SupportedTypes.KICK_OFF)) {
            // Only kick-off splits by sport: "cricket" in any case selects the cricket payload,
            // anything else the default one; mSport must be non-null here.
            if (mSport.toLowerCase().equals("cricket")) {
                // A kick-off without payload JSON still gets an empty payload object, so its row
                // can be bound.
                if (jsonObj == null) {
                    mPayload = new KickOffPayloadCricket();
                } else {
                    mPayload = new Gson().fromJson(jsonObj, KickOffPayloadCricket.class);
                }
            } else {
                if (jsonObj == null) {
                    mPayload = new KickOffPayloadDefault();
                } else {
                    mPayload = new Gson().fromJson(jsonObj, KickOffPayloadDefault.class);
                }
            }
        } else if (mType.equals(SupportedTypes.FULL_TIME)) {
            mPayload = new Gson().fromJson(jsonObj, FulltimePayload.class);
        } else if (mType.equals(SupportedTypes.END_OF_PLAY)) {
            mPayload = new Gson().fromJson(jsonObj, EndOfPlayPayload.class);
        } else if (mType.equals(SupportedTypes.HALF_TIME)) {
            mPayload = new Gson().fromJson(jsonObj, HalftimePayload.class);
        } else if (mType.equals(SupportedTypes.BOOKING)) {
            mPayload = new Gson().fromJson(jsonObj, BookingPayload.class);
        } else if (mType.equals(SupportedTypes.HOSTED_HUDDLE)) {
            mPayload = new Gson().fromJson(jsonObj, HostedHuddlePayload.class);
        } else if (mType.equals(SupportedTypes.WICKET)) {
            mPayload = new Gson().fromJson(jsonObj, WicketPayload.class);
        } else if (mType.equals(SupportedTypes.TRY)) {
            mPayload = new Gson().fromJson(jsonObj, TryPayload.class);
        } else if (mType.equals(SupportedTypes.PENALTY)) {
            mPayload = new Gson().fromJson(jsonObj, PenaltyPayload.class);
        } else if (mType.equals(SupportedTypes.PENALTY_TRY)) {
            mPayload = new Gson().fromJson(jsonObj, PenaltyTryPayload.class);
        } else if (mType.equals(SupportedTypes.CONVERSION)) {
            mPayload = new Gson().fromJson(jsonObj, ConversionPayload.class);
        } else if (mType.equals(SupportedTypes.DROP_GOAL)) {
            mPayload = new Gson().fromJson(jsonObj, DropGoalPayload.class);
        } else {
            // Reached only when a type is in SUPPORTED_TYPES_SET but has no branch above.
            throw new RuntimeException("Uh oh - this is declared as a supported type but there isnt an if to support it!!:" + mType);
        }

    }

    @Override
    public void bindData(View row, boolean isNewView, EventItem eventItem) {
        // Throws NullPointerException if processPayloadJson has not set mPayload; getRowLayout and
        // getEventType behave the same way.
        mPayload.bindData(row, isNewView, eventItem, this);
    }

    @Override
    public int getRowLayout() {
        return mPayload.getRowLayout();
    }

    @Override
    public EventDetailActivity.EventType getEventType() {
        return mPayload.getEventType();
    }

    @Override
    public long getTimestampMs() {
        return mDate.getTime();
    }

    public boolean isTypeSupported() {
        // Same trimmed, case-insensitive test as processPayloadJson, but a null mType throws
        // NullPointerException here rather than JsonParseException.
        return SupportedTypes.isSupported(this.mType);
    }
}
