/*
 * Turns one JSON feed entry into a model object, either by handing it to a typed Data subclass or
 * by filling the flat public fields directly. The constructor first calls parseIntoDataObject,
 * which reads "type" and, for some types, a sub-type from "source" or from the payload's "type".
 * For recognised combinations it builds a Data subclass, mostly through Gson, and callers then
 * read it through getUncastData. When no Data object results, only in-game and lovefootball
 * entries are mapped into the flat fields, and any other type raises UnsupportedTypeException. The
 * is... predicates compare the stored type and sub-type against the constant interfaces at the
 * bottom.
 */
package com.galvezo.legacy.library.model;

import android.text.TextUtils;

import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CricketWicket;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItem implements Serializable {

    /**
     * Read from the top-level "itemid", but only on the flat-field path; it stays null when typed
     * data was built.
     */
    public String id;
    public String title;
    public String author;
    /**
     * Copied from the top-level "datetime" with optLong, so it is 0 when the key is absent.
     */
    public long date;
    public String excerpt;
    public String thumbnail;
    /**
     * Payload "eventid" of an in-game entry; empty rather than null when the key is missing,
     * because optString is used.
     */
    public String eventId;
    public Huddle huddle;
    public CricketScore cricketScore;

    /**
     * The constructor in this file does not set the image size fields.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * Payload "type" of an in-game entry, such as "goal"; the same value is also copied into
     * excerpt.
     */
    public String matchEventType;
    public String side;
    /**
     * Payload "minute" read with optInt, so it is 0 when the key is absent.
     */
    public int minute;
    public String player;
    public int playerNo;
    public String scoreType;
    /**
     * Two entries, home first and away second, taken from the payload's "score" object; null when
     * the payload has no "score".
     */
    public String[] scores;
    /**
     * Same home/away layout as scores, taken from the payload's "teams" object; null when that key
     * is absent.
     */
    public String[] teams;
    public String content;

    public String contentUrl;
    public String galvezoType;
    public String origUrl;
    public String image;

    private boolean espnImageType;
    public  int contentHeight;
    public String source;

    // Raw "type" / sub-type strings of the entry and the typed data parsed from it, if any
    private String mType;
    /**
     * Holds "source" for social activity and the payload "type" for in-game entries; null for
     * other types, which getSubType turns into an empty string.
     */
    private String mSubType;
    /**
     * Non-null exactly when parseIntoDataObject built a typed object; in that case the flat fields
     * keep their default values.
     */
    private Data mUncastData;

    /**
     * Built by Gson from the payload's "huddle" value, so field names such as _id and eventid must
     * match the JSON keys.
     */
    public static class Huddle implements Serializable {

        public Event event;
        public String eventid;
        public String _id;
        public String title;

        public static class Event implements Serializable {
            public String image;
            public String title;
        }
    }

    /**
     * Runs and wickets are kept as strings per side and per innings; the second-innings fields
     * stay null when the JSON has no second innings.
     */
    public static class CricketScore implements Serializable {
        public String homeRunsInningOne;
        public String homeWicket;

        public String homeRunsInningTwo;
        public String homeWicketTwo;

        public String awayRunsInningOne;
        public String awayWicket;

        public String awayRunsInningTwo;
        public String awayWicketTwo;

        // e.g "187-6 & 102-8"
        public String getHomeDisplayString() {
            StringBuilder sb = new StringBuilder();
            // A missing first-innings run total is shown as "0", while the wicket count is
            // appended as it stands.
            if (homeRunsInningOne != null) {
                sb.append(homeRunsInningOne);
            }
            else {
                sb.append("0");
            }
            sb.append("-");
            sb.append(homeWicket);

            // The second innings is added only when both its runs and its wickets are present, so
            // a half-filled innings is left out.
            if (homeRunsInningTwo != null && homeWicketTwo != null) {
                sb.append(" & ");
                sb.append(homeRunsInningTwo);
                sb.append("-");
                sb.append(homeWicketTwo);
            }

            return sb.toString();
        }

        // e.g "187-6 & 102-8"
        public String getAwayDisplayString() {
            // Same layout as the home string, built from the away fields: for example, "210" and
            // "4" with no second innings give "210-4".
            StringBuilder sb = new StringBuilder();

            if (awayRunsInningOne != null) {
                sb.append(awayRunsInningOne);
            }
            else {
                sb.append("0");
            }

            sb.append("-");
            sb.append(awayWicket);

            if (awayRunsInningTwo != null && awayWicketTwo != null) {
                sb.append(" & ");
                sb.append(awayRunsInningTwo);
                sb.append("-");
                sb.append(awayWicketTwo);
            }

            return sb.toString();
        }

        /**
         * Expects an object keyed "1" and optionally "2", each holding "home" and "away" objects
         * that carry "runs" and "wickets". getJSONObject and getString throw JSONException when a
         * required key is missing.
         */
        public static CricketScore parse(JSONObject jsonObj) throws JSONException {
            CricketScore res = new CricketScore();

            if (jsonObj.getJSONObject("1").has("home") && jsonObj.getJSONObject("1").has("away")) {
                // Inning 1
                res.homeRunsInningOne = jsonObj.getJSONObject("1").getJSONObject("home").getString("runs");
                res.homeWicket = jsonObj.getJSONObject("1").getJSONObject("home").getString("wickets");
                res.awayRunsInningOne = jsonObj.getJSONObject("1").getJSONObject("away").getString("runs");
                res.awayWicket = jsonObj.getJSONObject("1").getJSONObject("away").getString("wickets");

            } else {
                // A first innings that lacks either side is rejected, and the message carries the
                // whole object indented by two spaces for inspection.
                throw new BadJsonException("Entry 1 should have both 'home' and 'away' entries \n" + jsonObj.toString(2));
            }

            if (jsonObj.has("2")) { // the second inning is optional
                // Inning 2
                if (jsonObj.getJSONObject("2").has("home")) {
                    res.homeRunsInningTwo = jsonObj.getJSONObject("2").getJSONObject("home").getString("runs");
                    res.homeWicketTwo = jsonObj.getJSONObject("2").getJSONObject("home").getString("wickets");
                }

                if (jsonObj.getJSONObject("2").has("away")) {
                    res.awayRunsInningTwo = jsonObj.getJSONObject("2").getJSONObject("away").getString("runs");
                    res.awayWicketTwo = jsonObj.getJSONObject("2").getJSONObject("away").getString("wickets");
                }
            }

            return res;
        }
    }

    public static class CricketPerson implements Serializable {

        public String name;
        public CardName cardName;

        public static class CardName implements Serializable {
            @SerializedName("long")
            public String longStr;
            @SerializedName("short")
            public String shortStr;
        }
    }

    public static class User implements Serializable {
        public String name;
        public String id;
        public String image;
    }


    /**
     * A null argument leaves every field at its default, including the type, which then stays
     * null.
     */
    public NewsItem(JSONObject jsonObj) throws JSONException, UnsupportedTypeException {
        if (jsonObj == null) {
            return;
        }

        // Once typed data exists, the flat fields are skipped entirely and callers must use
        // getUncastData.
        if (parseIntoDataObject(jsonObj)) {
            return;
        }

        this.id = jsonObj.optString("itemid");

        JSONObject payloadObj = jsonObj.optJSONObject("payload");
        // Reaching here means no Data was built; for in-game entries this covers sub-types other
        // than the cricket ones. The type is never null at this point, because optString returns
        // an empty string for a missing key.
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)) {
            matchEventType = payloadObj.optString("type");
            // For example, sub-type "goal" is accepted because it appears in
            // SupportedInGameSubTypes.ALL, while a sub-type outside that list goes through only
            // when a "huddle" key exists.
            if (!isInGameSubTypeSupported(matchEventType) && !payloadObj.has("huddle")) { // unsupported sub-types are still accepted when the payload has a "huddle"
                throw new UnsupportedTypeException(matchEventType);
            }
            title = payloadObj.optString("title");
            author = "";
            date = jsonObj.optLong("datetime");
            // The excerpt repeats the in-game event type instead of holding prose.
            excerpt = payloadObj.optString("type");
            thumbnail = payloadObj.optString("thumb");
            eventId = payloadObj.optString("eventid");
            minute = payloadObj.optInt("minute");
            matchEventType = payloadObj.optString("type");
            player = payloadObj.optString("player");
            playerNo = payloadObj.optInt("playerNo");
            scoreType = payloadObj.optString("scoreType");
            side = payloadObj.optString("side");


            if (payloadObj.has("score")) {
                // optString inside the score object yields an empty string for a side that is
                // missing.
                scores = new String[]{payloadObj.optJSONObject("score").optString("home"), payloadObj.optJSONObject("score").optString("away")};
            }

            if (payloadObj.has("teams")) {
                teams = new String[]{payloadObj.optJSONObject("teams").optString("home"), payloadObj.optJSONObject("teams").optString("away")};
            }

            if (payloadObj.has("huddle")) {
                // getString returns the huddle value as JSON text, and Gson then maps that text
                // onto Huddle.
                huddle = new Gson().fromJson(payloadObj.getString("huddle"), Huddle.class);
            }

        } else if (mType.equalsIgnoreCase(NewsTypes.TYPE_LOVE_FOOTBALL_STR)) {
            // The title is set to the type constant itself, and the other text fields are set to
            // empty strings.
            title = NewsTypes.TYPE_LOVE_FOOTBALL_STR;
            author = "";
            date = jsonObj.optLong("datetime");
            excerpt = "";
            thumbnail = "";
        } else {
            // The message joins type and source with a colon, for example "foo:bar".
            throw new UnsupportedTypeException(mType + ":" + jsonObj.optString("source"));
        }


    }


    public String getType() {
        return mType;
    }

    public String getSubType() {
        // Never returns null: a sub-type that was not set comes back as an empty string.
        return mSubType == null ? "" : mSubType;
    }

    /**
     * Tests only whether the "payload" key is present, not what it holds.
     */
    public static boolean checkHasPayload(JSONObject jsonObj) {
        return jsonObj.has("payload");
    }

    /**
     * Callers cast the result to the Data subclass that matches getType and getSubType; it is null
     * on the flat-field path.
     */
    public Data getUncastData() {
        return mUncastData;
    }

    /**
     * Always sets the type, using an empty string when the key is absent, and returns true only
     * when a Data object was built. An unknown social source, an in-game entry without a payload
     * or with a non-cricket sub-type, and an unlisted type all return false.
     */
    private boolean parseIntoDataObject(JSONObject jsonObj) throws JSONException {
        /* News */
        mType = jsonObj.optString("type");
        // The news test is a standalone if; the following chain uses else-if, so only one branch
        // can assign the data.
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_NEWS_STR)) {
            mUncastData = DataNews.parse(jsonObj);
        }

        /* Social Activity */
        if (mType.equalsIgnoreCase(NewsTypes.TYPE_SOCIAL_ACTIVITY)) {
            // Social activity is split by the entry's "source"; a source matching none of the five
            // constants leaves the data null.
            mSubType = jsonObj.optString("source");
            if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_CHECKIN)){
                mUncastData = DataSocialCheckIn.parse(jsonObj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_LIKE)) {
                mUncastData = DataSocialLike.parse(jsonObj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_JOIN)) {
                mUncastData = DataSocialJoin.parse(jsonObj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_CHAT_GROUP)) {
                mUncastData = DataSocialChatGroup.parse(jsonObj);
            } else if (mSubType.equalsIgnoreCase(SupportedSocialActivtyTypes.TYPE_GALVEZO_USER_THUMB)) {
                mUncastData = DataSocialThumb.parse(jsonObj);
            }
        }
        /* Instagram */
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_INSTAGRAM)) {
            mUncastData = DataInstagram.parse(jsonObj);
        }

        /* Espn */
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_ESPN_IMAGE)){
            mUncastData = DataEspnImage.parse(jsonObj);
        }
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_ESPN_VIDEO)){
            mUncastData = DataEspnVideo.parse(jsonObj);
        }

        /* Twitter */
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_TWEET_STR)){
            mUncastData = DataTweet.parse(jsonObj);
        }

        /* In-Game */
        else if (mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)) {
            // The in-game sub-type is found in the payload
            if (jsonObj.has("payload")) {
                JSONObject payloadObj = jsonObj.optJSONObject("payload");
                // The empty default keeps the sub-type non-null here, so the comparisons below
                // cannot fail on a missing key.
                mSubType = payloadObj.optString("type", "");
                if (mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_KICK_OFF)
                        || mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_END_OF_PLAY)) {
                    // Kick-off and end-of-play share one data class; the isSubTypeCricket...
                    // predicates tell them apart.
                    mUncastData = DataCricketStartAndEndOfPlay.parse(jsonObj);
                } else if (mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_WICKET)) {
                    mUncastData = DataCricketWicket.parse(jsonObj);
                }
            }
        }

        /* System */
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_SYSTEM)){
            mUncastData = DataSystem.parse(jsonObj);
        }

        /* Astro Video */
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_ASTRO_VIDEO)) {
            mUncastData = DataAstroVideo.parse(jsonObj);
        }

        /* Youtube Official */
        else if(mType.equalsIgnoreCase(NewsTypes.TYPE_YOUTUBE_OFFICIAL_STR)) {
            mUncastData = DataYoutubeOfficial.parse(jsonObj);
        }

        // A false result makes the constructor fall back to filling the flat fields.
        return mUncastData != null;
    }


    /**
     * Extends Gson's JsonParseException, which is unchecked, so callers are not forced to catch it
     * even though the constructor declares it.
     */
    public static class UnsupportedTypeException extends JsonParseException {
        public UnsupportedTypeException(String msg) {
            super(msg);
        }

        public UnsupportedTypeException(String msg, Throwable cause) {
            super(msg, cause);
        }

        public UnsupportedTypeException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Checks case-insensitive membership in NewsTypes.ALL; for example "Tweet" gives true, while
     * null or an empty string gives false.
     */
    public static boolean isNewsTypeSupported(String type) {
        if (type == null) {
            return false;
        }

        if (type.isEmpty()) {
            return false;
        }
        boolean res = false;
        for (String supportedType : NewsTypes.ALL) {
            if (type.equalsIgnoreCase(supportedType)) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * Same check as isNewsTypeSupported but against SupportedInGameSubTypes.ALL; the constructor
     * uses it to reject in-game sub-types that are not listed.
     */
    private static boolean isInGameSubTypeSupported(String subtype) {
        if (subtype == null) {
            return false;
        }

        if (subtype.isEmpty()) {
            return false;
        }

        boolean res = false;
        for (String supportedType : SupportedInGameSubTypes.ALL) {
            if (subtype.equalsIgnoreCase(supportedType)) {
                res = true;
                break;
            }
        }

        return res;
    }

    public boolean isSubTypeCricketWicket() {
        // The null check is needed because the sub-type is set only for social and in-game
        // entries.
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)
                && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_WICKET);
    }

    public boolean isSubTypeCricketEndOfPlay() {
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)
                && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_END_OF_PLAY);
    }

    public boolean isSubTypeCricketStartOfPlay() {
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INGAME_STR)
                && mSubType != null && mSubType.equalsIgnoreCase(SupportedInGameSubTypes.TYPE_CRICKET_KICK_OFF);
    }

    public boolean isSystemType() {
        // Compares while ignoring case, matching the way parseIntoDataObject picked the type.
        return mType.equalsIgnoreCase(NewsTypes.TYPE_SYSTEM);
    }

    public boolean isTweet() {
        return mType.equalsIgnoreCase(NewsTypes.TYPE_TWEET_STR);
    }

    public boolean isEspnImageType() {
        // TextUtils.equals compares case-sensitively and accepts a null type, unlike the
        // equalsIgnoreCase predicates around it.
        return TextUtils.equals(mType, NewsTypes.TYPE_ESPN_IMAGE);
    }

    public boolean isEspnVideoType() {
        return TextUtils.equals(mType, NewsTypes.TYPE_ESPN_VIDEO);
    }

    public boolean isInstagram() {
        return mType.equalsIgnoreCase(NewsTypes.TYPE_INSTAGRAM);
    }

    /**
     * ALL feeds isNewsTypeSupported, so a type added here must also be added to ALL to be reported
     * as supported.
     */
    public interface NewsTypes {
        String TYPE_NEWS_STR = "news";
        String TYPE_ESPN_IMAGE = "espn-image";
        String TYPE_ESPN_VIDEO = "espn-video";
        String TYPE_INGAME_STR = "galvezo-ingame";
        String TYPE_YOUTUBE_OFFICIAL_STR = "youtube-official";
        String TYPE_LOVE_FOOTBALL_STR = "lovefootball";
        String TYPE_TWEET_STR = "tweet";
        String TYPE_INSTAGRAM = "instagram";
        String TYPE_SYSTEM = "system";
        String TYPE_ASTRO_VIDEO = "astro-video";
        String TYPE_SOCIAL_ACTIVITY = "social-activity";

        String[] ALL = {TYPE_NEWS_STR, TYPE_ESPN_IMAGE, TYPE_ESPN_VIDEO, TYPE_INGAME_STR, TYPE_YOUTUBE_OFFICIAL_STR, TYPE_LOVE_FOOTBALL_STR, TYPE_TWEET_STR, TYPE_INSTAGRAM, TYPE_SYSTEM, TYPE_ASTRO_VIDEO, TYPE_SOCIAL_ACTIVITY};

    }

    /**
     * Football sub-types are parsed through the flat fields, while the three cricket ones are also
     * parsed into typed data by parseIntoDataObject.
     */
    public interface SupportedInGameSubTypes {
        String TYPE_KICK_OFF = "kick-off";
        String TYPE_GOAL = "goal";
        String TYPE_YELLOW_CARD = "yellow-card";
        String TYPE_RED_CARD = "red-card";
        String TYPE_SUBSTITUTION = "substitution";
        String TYPE_FULL_TIME = "full-time";

        String TYPE_CRICKET_WICKET = "cricket-wicket";
        String TYPE_CRICKET_KICK_OFF = "cricket-kick-off";
        String TYPE_CRICKET_END_OF_PLAY = "cricket-end-of-play";

        String[] ALL = {TYPE_KICK_OFF, TYPE_GOAL, TYPE_YELLOW_CARD, TYPE_RED_CARD, TYPE_SUBSTITUTION, TYPE_FULL_TIME, TYPE_CRICKET_WICKET, TYPE_CRICKET_KICK_OFF, TYPE_CRICKET_END_OF_PLAY};
    }

    /**
     * Compared, ignoring case, against the entry's "source" when the type is social activity.
     */
    public interface SupportedSocialActivtyTypes{
        String TYPE_GALVEZO_CHECKIN = "galvezo-checkin";
        String TYPE_GALVEZO_LIKE = "galvezo-like";
        String TYPE_GALVEZO_JOIN = "galvezo-join";
        String TYPE_GALVEZO_CHAT_GROUP = "galvezo-chat-group";
        String TYPE_GALVEZO_USER_THUMB = "galvezo-user-thumb";

        String[] ALL = {TYPE_GALVEZO_CHECKIN, TYPE_GALVEZO_LIKE, TYPE_GALVEZO_JOIN, TYPE_GALVEZO_CHAT_GROUP, TYPE_GALVEZO_USER_THUMB};
    }

    /**
     * Empty base type that only lets the typed entries share one field and one return type.
     */
    public abstract static class Data implements Serializable {}


    /**
     * Gson maps the whole entry: "itemid" goes to articleId and "userthumb" to serverLikeStatus.
     */
    public static class DataNews extends Data {
        @SerializedName("itemid")
        public String articleId;
        public long datetime;
        public Payload payload;

        @SerializedName("userthumb")
        String serverLikeStatus;
        /**
         * Set only on the device through setLocalLikeStatus, and overrides the server value while
         * it is non-null.
         */
        String localLikeStatus;

        private static final String THUMBS_UP_STR = "up";
        private static final String THUMBS_DOWN_STR = "down";
        private static final String THUMBS_NONE_STR = "none";

        public enum ThumbStatus {
            UP,
            DOWN,
            NONE
        }

        /**
         * NONE clears the server status to null, so getLikeStatus falls through to NONE.
         */
        public void setServerLikeStatus(ThumbStatus status) {
            switch (status) {
                case UP:
                    this.serverLikeStatus = THUMBS_UP_STR;
                    break;
                case DOWN:
                    this.serverLikeStatus = THUMBS_DOWN_STR;
                    break;
                case NONE:
                    this.serverLikeStatus = null;
                default:
                    break;
            }
        }

        /**
         * NONE is stored as the string "none" rather than null, so that a local reset still
         * overrides a server up or down.
         */
        public void setLocalLikeStatus(ThumbStatus status) {
            switch (status) {
                case UP:
                    this.localLikeStatus = THUMBS_UP_STR;
                    break;
                case DOWN:
                    this.localLikeStatus = THUMBS_DOWN_STR;
                    break;
                case NONE:
                    this.localLikeStatus = THUMBS_NONE_STR;
                default:
                    break;
            }
        }

        /**
         * Back to null, so the server status decides again.
         */
        public void clearLocalLikeStatus() {
            this.localLikeStatus = null;
        }

        // A local status takes precedence over the server one
        public ThumbStatus getLikeStatus() {
            ThumbStatus status = ThumbStatus.NONE;

            // Trace: local null and server "up" give UP; local "none" and server "up" give NONE;
            // an unrecognised string leaves the initial NONE.
            if (localLikeStatus == null && serverLikeStatus == null) {
                status = ThumbStatus.NONE;
            } else if (localLikeStatus != null) {
                if (localLikeStatus.equals(THUMBS_UP_STR)) {
                    status = ThumbStatus.UP;
                } else if (localLikeStatus.equals(THUMBS_DOWN_STR)) {
                    status = ThumbStatus.DOWN;
                } else if (localLikeStatus.equals(THUMBS_NONE_STR)) {
                    status = ThumbStatus.NONE;
                }
            } else if (serverLikeStatus != null) {
                if (serverLikeStatus.equals(THUMBS_UP_STR)) {
                    status = ThumbStatus.UP;
                } else if (serverLikeStatus.equals(THUMBS_DOWN_STR)) {
                    status = ThumbStatus.DOWN;
                }
            }

            return status;
        }

        /**
         * Gson reads the entry's JSON text; keys without a matching field are ignored.
         */
        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataNews.class);
        }

        /**
         * Its shape is reused by DataSocialThumb for the item a user rated.
         */
        public static class Payload implements Serializable {
            public String title;
            public String content;
            public String synopsis;
            public String image;
            public String author;
            public String url;
            public String source;
            public String thumb;

        }
    }


    /**
     * Filled by Gson; the image object carries its own url and pixel size.
     */
    public static class DataInstagram extends Data {
        public long datetime;

        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataInstagram.class);
        }

        public static class Payload implements Serializable {
            public String author;
            public String caption;
            public String thumb;

            public Image image;

            public static class Image implements Serializable {
                public String url;
                public int width;
                public int height;
            }
        }

    }

    /**
     * Filled by Gson; imageMeta holds the image dimensions separately from the image URL.
     */
    public static class DataEspnImage extends Data {
        public long datetime;

        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataEspnImage.class);
        }

        public static class Payload implements Serializable {
            public String author;
            public String description;
            public String source;
            public String thumb;
            public String image;
            public String thumbProfile;

            public ImageMeta imageMeta;

            public static class ImageMeta implements Serializable {
                public int width;
                public int height;
            }
        }

    }


    /**
     * Filled by Gson from "datetime" and the payload's text and video fields.
     */
    public static class DataEspnVideo extends Data {
        public long datetime;

        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataEspnVideo.class);
        }

        public static class Payload implements Serializable {
            public String description;
            public String title;
            public String video;
            public String thumb;
            public String source;
        }

    }

    /**
     * Filled by Gson, including the group members and creator as GalvezoUser objects.
     */
    public static class DataSocialChatGroup extends Data {
        public String itemid;
        public String externalid;
        public long datetime;

        public Payload payload;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSocialChatGroup.class);
        }

        public static class Payload implements Serializable {

            public String groupid;
            public String type;
            public String title;
            public String subjectid;
            public GalvezoUser[] members;
            public GalvezoUser creator;

        }
    }

    /**
     * Filled by Gson; the rated item embeds a news-style payload.
     */
    public static class DataSocialThumb extends Data {
        public long datetime;

        public Payload payload;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSocialThumb.class);
        }

        public static class Payload implements Serializable {
            public GalvezoUser user;
            public Item item;

            /**
             * The item payload reuses DataNews.Payload, so it needs the same keys as a news entry.
             */
            public static class Item implements Serializable {
                public String id;
                public String type;
                public DataNews.Payload payload;
            }
        }
    }

    /**
     * Filled by Gson from "datetime", "type" and the joining user in the payload.
     */
    public static class DataSocialJoin extends Data {
        public long datetime;

        public Payload payload;

        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSocialJoin.class);
        }

        public static class Payload implements Serializable {
            public User user;

            public static class User implements Serializable {
                public String name;
                public String id;
                public String image;
            }
        }
    }

    /**
     * Filled by Gson; attractions arrives as a JSON array of id and name pairs.
     */
    public static class DataSocialLike extends Data {
        public long datetime;
        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSocialLike.class);
        }

        public static class Payload implements Serializable {
            public User user;
            public Attraction[] attractions;

            public static class Attraction implements Serializable {
                public String id;
                public String name;
            }

            public static class User implements Serializable {
                public String name;
                public String id;
                public String image;
            }
        }
    }

    /**
     * Filled by Gson; the event carries its own "datetime" besides the entry's one.
     */
    public static class DataSocialCheckIn extends Data {
        public long datetime;
        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSocialCheckIn.class);
        }

        public static class Payload implements Serializable {
            public User user;
            public Event event;

            public static class Event implements Serializable {
                public String title;
                public String venue;
                public String city;
                public long datetime;
                public String id;
            }

            public static class User implements Serializable {
                public String name;
                public String image;
                public String id;
            }
        }
    }

    /**
     * Gson reads the top-level "height" and "content" keys; height becomes 0 when absent.
     */
    public static class DataSystem extends Data {
        public int height;
        public String content;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataSystem.class);
        }
    }

    /**
     * Gson fills every field except the score, whose JSON sits under "score" with innings keys
     * that no field matches.
     */
    public static class DataCricketStartAndEndOfPlay extends Data {
        public String title;
        public long datetime;
        public String eventid;
        public Payload payload;

        public static Data parse(JSONObject jsonObj) throws JSONException {
            DataCricketStartAndEndOfPlay self = new Gson().fromJson(jsonObj.toString(), DataCricketStartAndEndOfPlay.class);
            // getJSONObject throws JSONException when the entry has no payload; without a "score"
            // key, cricketScore stays null.
            if (jsonObj.getJSONObject("payload").has("score")) {
                self.payload.cricketScore = CricketScore.parse(jsonObj.getJSONObject("payload").getJSONObject("score"));
            }

            return self;
        }

        public static class Payload implements Serializable {
            public Teams teams;
            public String thumb;
            public CricketScore cricketScore;

            public static class Teams implements Serializable {
                public String home;
                public String away;
            }
        }
    }

    /**
     * Filled by Gson; the wicket details are mapped onto CricketWicket.
     */
    public static class DataCricketWicket extends Data {

        public  long datetime;
        public Payload payload;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataCricketWicket.class);
        }

        public static class Payload implements Serializable {
            public String eventid;
            public String title;
            public CricketWicket wicket;
        }
    }

    public static class DataTweet extends Data {

        public long datetime;

        public Payload payload;
        String type;

        public static Data parse(JSONObject jsonObj) {
            return new Gson().fromJson(jsonObj.toString(), DataTweet.class);
        }

        public static final class Payload implements Serializable {
            @SerializedName("id_str")
            public String tweetId;
            @SerializedName("text")
            public String text;
            @SerializedName("profile_image_url")
            public String thumb;
            @SerializedName("from_user")
            public String from_user_twitter_handle;
            @SerializedName("from_user_name")
            public String from_user_full_name;

            @SerializedName("entities")
            public Entities entities;

            public static class Entities implements Serializable {
                @SerializedName("media")
                public Media[] media;
                public static class Media implements Serializable {
                    @SerializedName("media_url")
                    public String mediaUrl;
                }
            }
        }

        // Returns a url to a large image if available.
        public String getLargeImageUrl() {
            // Only the first media item is used; null is returned when entities or media are
            // missing or the array is empty.
            if (payload.entities != null && payload.entities.media != null && payload.entities.media.length > 0) {
                return payload.entities.media[0].mediaUrl;
            }
            return null;
        }
    }

    /**
     * Built by hand rather than through Gson, because keys such as "api-key" and
     * "application-aliases" do not fit Java field names.
     */
    public static class DataAstroVideo extends Data {
        public String id;
        public String title;
        public String thumbnail;
        public String excerpt;
        public Long date;
        public String content;

        public String movideoApiKey;
        public String movideoAlias;
        public String movideoMediaId;

        public static Data parse(JSONObject jsonObj) {
            DataAstroVideo item = new DataAstroVideo();

            item.id = jsonObj.optString("itemid");
            JSONObject payloadObj = jsonObj.optJSONObject("payload");

            item.title = payloadObj.optString("title");
            // A missing or non-object "image", or a missing "url", leaves the thumbnail as an
            // empty string instead of failing the whole entry.
            try {
                item.thumbnail = payloadObj.getJSONObject("image").getString("url");
            }
            catch (JSONException e) {
                item.thumbnail = "";
            }

            item.excerpt = payloadObj.optString("description");
            // optLong yields 0 when "datetime" is absent, which is then boxed into the Long.
            item.date = jsonObj.optLong("datetime");
            item.content = payloadObj.optString("content");
            item.movideoApiKey = payloadObj.optString("api-key");
            try {
                // The alias is the "android" entry of "application-aliases"; it is empty when
                // either level is missing.
                item.movideoAlias = payloadObj.getJSONObject("application-aliases").optString("android");
            } catch (JSONException e) {
                item.movideoAlias = "";
            }
            // The media id comes from the payload's "id", separate from the item id read from
            // "itemid".
            item.movideoMediaId = payloadObj.optString("id");

            return item;
        }
    }

    public static class DataYoutubeOfficial extends Data{
        public String id;
        public String title;
        public String thumbnail;
        public String excerpt;
        public Long date;
        public String content;
        public String author;

        /**
         * Built by hand: the excerpt takes the payload's "content", while content takes the
         * payload's "player".
         */
        public static Data parse(JSONObject jsonObj) {
            DataYoutubeOfficial self = new DataYoutubeOfficial();

            self.id = jsonObj.optString("itemid");
            JSONObject payloadObj = jsonObj.optJSONObject("payload");
            self.title = payloadObj.optString("title");
            self.thumbnail = payloadObj.optString("thumb");
            self.excerpt = payloadObj.optString("content");
            // optLong gives 0 when "datetime" is missing, so date is never null here.
            self.date = jsonObj.optLong("datetime");
            self.content = payloadObj.optString("player");
            self.author = payloadObj.optString("author");

            return self;
        }
    }
}
