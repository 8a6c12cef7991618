package com.galvezo.shared.remote.webapi.galvezo.response;

import java.io.Serializable;

/**
 * One hosted huddle in a list: {"_id", "eventid", "title", "lastUpdate", "event": {"title", "image"}}.
 * lastUpdate is ISO-8601 with milliseconds; event is required.
 */
public class HostedHuddleSummary implements Serializable {

    public String _id;
    public String eventid;
    public String title;
    public String lastUpdate;
    public Event event;

    public static class Event implements Serializable {
        public String title;
        public String image;
    }
}
