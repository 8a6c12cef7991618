/*
 * Gson maps each server event group onto this record, including its nested child groups, with
 * counts of attractions, results and events. It implements the likes adapter's Likeable contract
 * so the adapter can read and toggle its liked flag by id, always under the event-group type.
 */
package com.galvezo.legacy.library.model;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EventGroup implements Serializable, LikesAdapterBase.Likeable {

  @SerializedName("id") public String id;
  @SerializedName("name") public String name;
  @SerializedName("rank") public int rank;
  @SerializedName("children") public EventGroup[] children;
  @SerializedName("eventgroup") public String eventgroup;
  @SerializedName("attractions") public int attractions;
  @SerializedName("results") public int results;
  @SerializedName("events") public int events;
  @SerializedName("leaguetable") public boolean leaguetable;
  /**
   * Boxed, so it stays null when the JSON omits "liked"; setLike fills it in.
   */
  @SerializedName("liked") public Boolean liked;

  @Override public void setLike(boolean value) {
    liked = Boolean.valueOf(value);
  }

  @Override public boolean getLiked() {
    // Unboxing here needs liked to be non-null, which holds only if the JSON supplied it or
    // setLike ran first.
    return liked;
  }

  @Override public String getId() {
    return id;
  }

  @Override public Type getType() {
    return Type.EVENT_GROUP;
  }

}
