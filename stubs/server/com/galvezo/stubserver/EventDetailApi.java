// Part of the replacement server (see ReplacementServer): event details, the live stream and the hosted-huddle count,
// and the pushes of a live event (in-game events, hosted huddles, status; scores and check-ins are EventsApi's).
// The event itself, its check-in count and who is checked in are EventsApi's; the live parts of an event (tweets,
// commentary, earlier check-ins, in-game events, friends, scorecard, hosted-huddle count) come from the seed's
// "eventLive", the hosted-huddle count from HuddleApi's seed "hostedHuddles" when there is one.
package com.galvezo.stubserver;

import static com.galvezo.stubserver.ReplacementServer.HOSTED;
import static com.galvezo.stubserver.ReplacementServer.error;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.ReplacementServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class EventDetailApi {

    private EventDetailApi() {
    }

    /** The live parts of the events by id, made from the seed on first use after a reset. */
    static final class Live {
        final JsonObject seedLive;
        final JsonArray seedHosted;
        final Map<String, JsonObject> events = new LinkedHashMap<>();
        final Set<String> notReady = new HashSet<>();

        Live(State state) {
            seedLive = state.seed.has("eventLive") ? state.seed.getAsJsonObject("eventLive") : new JsonObject();
            seedHosted = state.seed.has("hostedHuddles") ? state.seed.getAsJsonArray("hostedHuddles") : null;
        }

        synchronized JsonObject of(String id) {
            return events.computeIfAbsent(id, k -> {
                JsonObject live = seedLive.has(id) ? seedLive.getAsJsonObject(id).deepCopy() : new JsonObject();
                for (String key : new String[] {"tweets", "commentary", "checkins", "ingame-events", "friends"}) {
                    if (!live.has(key)) {
                        live.add(key, new JsonArray());
                    }
                }
                int hosted = 0;
                if (seedHosted != null) {
                    for (JsonElement huddle : seedHosted) {
                        hosted += id.equals(State.str(huddle.getAsJsonObject(), "eventid")) ? 1 : 0;
                    }
                } else if (live.has("hostedHuddles")) {
                    hosted = live.get("hostedHuddles").getAsInt();
                }
                live.addProperty("hostedHuddles", hosted);
                return live;
            });
        }
    }

    static void register(ReplacementServer server) {
        server.route("/event/details", r -> {
            JsonObject result = EventsApi.event(server, String.valueOf(r.param("eventid")), server.state.auth(r));
            if (result == null) {
                return error("No such event");
            }
            JsonObject live = live(server).of(r.param("eventid"));
            synchronized (live(server)) {
                result.add("ingame-events", live.get("ingame-events").deepCopy());
                result.add("friends", live.get("friends").deepCopy());
                if (live.has("scorecard")) {
                    result.add("scorecard", live.get("scorecard").deepCopy());
                }
            }
            return ok(result);
        });
        server.route("/event/stream", r -> {
            if (EventsApi.event(server, String.valueOf(r.param("eventid")), null) == null) {
                return error("No such event");
            }
            Live all = live(server);
            JsonObject live = all.of(r.param("eventid"));
            JsonObject result = new JsonObject();
            synchronized (all) {
                if (!all.notReady.contains(r.param("eventid"))) {
                    result.add("tweets", tweets(live.getAsJsonArray("tweets"), r));
                }
                JsonArray commentary = new JsonArray();
                JsonArray items = live.getAsJsonArray("commentary");
                for (int i = Math.max(0, r.intParam("commentary-since", 0)); i < items.size(); i++) {
                    JsonObject item = items.get(i).getAsJsonObject().deepCopy();
                    item.addProperty("datestamp", String.valueOf(item.remove("datetime").getAsLong()));
                    commentary.add(item);
                }
                result.add("commentary", commentary);
                result.add("checkins", live.get("checkins").deepCopy());
                result.add("ingame-events", live.get("ingame-events").deepCopy());
                if (live.has("scorecard")) {
                    result.add("scorecard", live.get("scorecard").deepCopy());
                }
            }
            return ok(result);
        });
        // Exact paths for the seed's events, so that the rest of the hosted-huddle server stays HuddleApi's.
        for (JsonElement event : server.state.seed.getAsJsonArray("events")) {
            String id = event.getAsJsonObject().get("id").getAsString();
            server.route(HOSTED + "/huddles/event/" + id + "/count/", r -> {
                JsonObject result = new JsonObject();
                result.addProperty("huddles", hostedHuddles(server, id));
                return ok(result);
            });
        }
    }

    /**
     * The newest tweets (at most limit) after the tweets-since id, else from the datetime given,
     * newest first, with created_at in Twitter's format.
     */
    private static JsonArray tweets(JsonArray all, Request r) {
        int from = 0;
        String since = r.param("tweets-since");
        long sinceSecs = r.param("datetime") == null ? Long.MIN_VALUE : Long.parseLong(r.param("datetime"));
        for (int i = 0; i < all.size(); i++) {
            JsonObject tweet = all.get(i).getAsJsonObject();
            if (since != null ? since.equals(State.str(tweet, "id_str")) : tweet.get("datetime").getAsLong() < sinceSecs) {
                from = i + 1;
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy kk:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray result = new JsonArray();
        for (int i = all.size() - 1; i >= from && result.size() < r.intParam("limit", 10); i--) {
            JsonObject tweet = all.get(i).getAsJsonObject().deepCopy();
            tweet.addProperty("created_at", format.format(new Date(tweet.remove("datetime").getAsLong() * 1000)));
            result.add(tweet);
        }
        return result;
    }

    private static Live live(ReplacementServer server) {
        return server.state.part(Live.class, Live::new);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Adds the item, dated now, to a live list of the event. */
    private static void add(ReplacementServer server, String eventId, String list, JsonObject item) {
        item.addProperty("datetime", now());
        synchronized (live(server)) {
            live(server).of(eventId).getAsJsonArray(list).add(item);
        }
    }

    // region what changes an event's live state (the data feeds, a host)

    /** A new tweet about the event, seen by the next poll of the stream. */
    public static void tweet(ReplacementServer server, String eventId, String id, String fromUser, String text) {
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id_str", id);
        tweet.addProperty("from_user", fromUser);
        tweet.addProperty("from_user_name", fromUser);
        tweet.addProperty("profile_image_url", "http://127.0.0.1:" + ReplacementServer.HTTP_PORT + "/img/" + fromUser + ".png");
        tweet.addProperty("text", text);
        add(server, eventId, "tweets", tweet);
    }

    /** A new plain commentary line, seen by the next poll of the stream. */
    public static void commentary(ReplacementServer server, String eventId, String id, String minute, String text) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("minute", minute);
        item.addProperty("text", text);
        add(server, eventId, "commentary", item);
    }

    /** A new in-game event of the type with the payload: stored, and pushed on mobileScores (ingame-event). */
    public static void inGameEvent(ReplacementServer server, String eventId, String type, JsonObject payload) {
        JsonObject event = new JsonObject();
        event.addProperty("eventid", eventId);
        event.addProperty("sport", State.str(EventsApi.event(server, eventId, null), "sport"));
        event.addProperty("type", type);
        event.add("payload", payload);
        add(server, eventId, "ingame-events", event);
        server.pusher.push("mobileScores", "ingame-event", event);
    }

    /** A host opens (or removes) a hosted huddle of the event: the new count is pushed on event_<id>. */
    public static void hostedHuddle(ReplacementServer server, String eventId, boolean created) {
        JsonObject data = new JsonObject();
        synchronized (live(server)) {
            JsonObject live = live(server).of(eventId);
            int count = Math.max(0, live.get("hostedHuddles").getAsInt() + (created ? 1 : -1));
            live.addProperty("hostedHuddles", count);
            data.addProperty("count", count);
        }
        server.pusher.push("event_" + eventId, created ? "new-hosted-huddle" : "remove-hosted-huddle", data);
    }

    /** The friend no longer counts among the event's friends (seen by the next details call). */
    public static void friendLeft(ReplacementServer server, String eventId, String friendId) {
        synchronized (live(server)) {
            JsonArray friends = live(server).of(eventId).getAsJsonArray("friends");
            friends.asList().removeIf(friend -> friendId.equals(State.str(friend.getAsJsonObject(), "id")));
        }
    }

    /** The number of hosted huddles of the event. */
    public static int hostedHuddles(ReplacementServer server, String eventId) {
        synchronized (live(server)) {
            return live(server).of(eventId).get("hostedHuddles").getAsInt();
        }
    }

    /** A new match status: set on the (seed's) event and pushed on event_<id> (status-update). */
    public static void status(ReplacementServer server, String eventId, String status) {
        for (JsonElement event : server.state.seed.getAsJsonArray("events")) {
            if (event.getAsJsonObject().get("id").getAsString().equals(eventId)) {
                JsonElement detail = event.getAsJsonObject().get("match-detail");
                if (detail != null && detail.isJsonObject()) {
                    detail.getAsJsonObject().addProperty("status", status);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        server.pusher.push("event_" + eventId, "status-update", data);
    }

    /** Whether the user is checked in to the event (EventsApi keeps the check-ins). */
    public static boolean isCheckedIn(ReplacementServer server, String eventId, State.User user) {
        JsonObject event = EventsApi.event(server, eventId, user);
        return event != null && event.get("checked-in").getAsBoolean();
    }

    /** While not ready, the stream of the event answers without tweets ("update not ready"). */
    public static void streamReady(ReplacementServer server, String eventId, boolean ready) {
        synchronized (live(server)) {
            if (ready) {
                live(server).notReady.remove(eventId);
            } else {
                live(server).notReady.add(eventId);
            }
        }
    }

    // endregion
}
