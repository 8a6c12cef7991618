/*
 * Gson fills this like record from the server, and it implements the likes adapter's Likeable
 * contract. getType maps the raw type string onto the Likeable type enum.
 */
package com.galvezo.legacy.library.model;

import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.shared.util.XLog;
import com.google.gson.annotations.SerializedName;

public class LikeFromServer implements LikesAdapterBase.Likeable {

  @SerializedName("id") public String id;
  @SerializedName("type") public String type;  // Can be "attraction" or "eventgroup"
  @SerializedName("name") public String name;
  @SerializedName("liked") public boolean liked;

  @Override public void setLike(boolean value) {
    liked = value;
  }

  @Override public boolean getLiked() {
    return liked;
  }

  @Override public String getId() {
    return id;
  }

  @Override public Type getType() {
    // type must be non-null here, or equals throws. E.g. "attraction" maps to ATTRACTION and
    // "eventgroup" to EVENT_GROUP.
    if (type.equals("attraction")) return Type.ATTRACTION;
    if (type.equals("eventgroup")) return Type.EVENT_GROUP;

    // Any other string, such as "venue", is logged as a warning and reported as UNKNOWN.
    XLog.w("unknown type:" + type);
    return Type.UNKNOWN;
  }
}
