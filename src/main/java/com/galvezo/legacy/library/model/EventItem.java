/*
 * Gson maps one event from the server onto this model: venue, attractions, groups, images, match
 * scores, check-ins, Twitter, cricket and Astro data. getCalender turns the UTC seconds timestamp
 * into a calendar once and then caches it. isCricket and isAstroWithAOTG decide the event's kind
 * only from whether optional fields are present. MatchDetailTypeAdapter reads match detail when
 * the server sends an empty array in place of an object, turning that into null.
 */
package com.galvezo.legacy.library.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

// Event item from server
public class EventItem implements Serializable {

  /**
   * Keys for the images map, one per image resolution.
   */
  public interface IMAGE_RES_KEYS {
    String RES_320x200 = "320x200";
    String RES_460x400 = "460x400";
    String RES_150x150 = "150x150";
  }

  @SerializedName("id") public String id;
  @SerializedName("title") public String title;
  @SerializedName("venue") public Venue venue;
  /**
   * Seconds since the epoch, not milliseconds; getCalender multiplies by 1000.
   */
  @SerializedName("datetime") public long dateTimeUtcSeconds;
  @SerializedName("attractions") public Attraction[] attractions;
  @SerializedName("eventgroups") public EventGroup[] eventGroups;
  @SerializedName("images") public Map<String, String> images;
  @SerializedName("match-detail")
  public MatchDetail matchDetail;
  @SerializedName("ended") public Boolean ended;
  @SerializedName("checked-in") public boolean checkedIn;
  @SerializedName("checkins") public int checkins;   // Number of users that have checked in
  @SerializedName("twitter") public Twitter twitter;
  @SerializedName("espnid") public String espnCricketId;
  // Stadium Astro
  @SerializedName("stadiumastro") public StadiumAstro stadiumAstro;
  @SerializedName("espntitle") public String espnTitle;

  /**
   * Filled on the first getCalender call and reused after that, so changing dateTimeUtcSeconds
   * later leaves it stale.
   */
  private Calendar mCalender;

  public Calendar getCalender() {
    if (mCalender == null) {
      // Converts seconds to milliseconds, e.g. 1500000000 becomes 1500000000000.
      Date date = new Date(dateTimeUtcSeconds * 1000);
      // A default GregorianCalendar uses the device's time zone, so its fields give local time for
      // the UTC instant.
      mCalender = new GregorianCalendar();
      mCalender.setTime(date);
    }
    return mCalender;
  }

  public boolean isCricket() {
    // Only the presence of an ESPN id marks an event as cricket; the match-detail score type is
    // not checked.
    return espnCricketId != null;
  }

  // If Astro, then return true if AOTG events
  public boolean isAstroWithAOTG() {
    return stadiumAstro != null && stadiumAstro.aotgurl != null;
  }

  public static class Attraction implements Serializable {
    public String id;
    public String name;
    public String displayName;

    public String getName() {
      // Prefers displayName and falls back to name when displayName is absent.
      return displayName == null ? name : displayName;
    }
  }

  public static class EventGroup implements Serializable {
    public String id;
    public String name;
  }

  public class Venue implements Serializable {
    public String name;
    public String city;
    public String country;
  }

  public static class MatchDetail implements Serializable {
    public String status;
    public Scores scores;

    public static class Scores implements Serializable {

      public interface Type {
        String FOOTBALL = "football";
        String CRICKET = "cricket";
      }

      public String type;
      protected String home;
      protected String away;
      protected ScoreData data;

      protected static class ScoreData implements Serializable {
        protected String home;
        protected String away;
      }

      public String getHomeScore() {
        // Uses the flat home value if present, else data.home, so data must be non-null whenever
        // home is null.
        return home == null ? data.home : home;
      }

      public String getAwayScore() {
        return away == null ? data.away : away;
      }
    }
  }

  public static class MatchDetailTypeAdapter extends TypeAdapter<MatchDetail> {
    @Override public MatchDetail read(JsonReader in) throws IOException {
      // An empty JSON array stands for no match detail: it is consumed so the reader stays in
      // step, and null is returned.
      if (in.peek() == JsonToken.BEGIN_ARRAY) {
        in.beginArray();
        in.endArray();
        return null;
      }
      // A fresh Gson instance without this adapter parses the object form by field names.
      return new Gson().fromJson(in, MatchDetail.class);
    }

    @Override public void write(JsonWriter out, MatchDetail value) throws IOException {
    }
  }

  public static class Twitter implements Serializable {
    public List hashtags;
  }

  public static class StadiumAstro implements Serializable {
    public Integer channelid;
    public String aotgurl;
  }
}
