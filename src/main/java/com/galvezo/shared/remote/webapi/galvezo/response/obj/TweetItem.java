/*
 * Gson model of a tweet with its author, text, time and media entities; getPhotoUrl returns the
 * first media item's URL when that item is a photo, otherwise null.
 */
package com.galvezo.shared.remote.webapi.galvezo.response.obj;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TweetItem {

    @SerializedName("id_str")
    public String id_str;

    @SerializedName("from_user")
    public String from_user;

    @SerializedName("from_user_name")
    public String from_user_name;

    @SerializedName("profile_image_url")
    public String profile_image_url;

    @SerializedName("created_at")
    public Date created_at;

    @SerializedName("text")
    public String text;

    @SerializedName("entities")
    public Entities entities;

    public static class Media {

        public String media_url;
        public String type;

        public static class Sizes {
            public Size medium;

            public static class Size {
                public int w;
                public int h;

            }
        }
    }

    public static class Entities {
        public Media[] media;
    }

    public String getPhotoUrl() {
        if (entities == null) {
            return null;
        }

        if (entities.media == null) {
            return null;
        }

        if (entities.media.length == 0) {
            return null;
        }

        Media item = entities.media[0];

        // Only the first media item is examined and the match is case-sensitive, so a first item
        // of type "video" gives null even if a later one is a photo; a null type throws.
        if (!item.type.equals("photo")) {
            return null;
        }

        return entities.media[0].media_url;

    }

}
