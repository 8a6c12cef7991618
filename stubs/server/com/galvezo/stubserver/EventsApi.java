// Part of the replacement server (see ReplacementServer): event lists, event-group trees, league tables, check-ins and
// the live scores pushed to the apps.
package com.galvezo.stubserver;

import static com.galvezo.stubserver.ReplacementServer.error;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.ReplacementServer.Answer;
import com.galvezo.stubserver.ReplacementServer.Request;
import com.galvezo.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

public final class EventsApi {

    private static final int HOUR = 3600;

    /**
     * This part's state: every event (the seed's own objects, so a check-in count changed here is the seed's too,
     * and the fixtures of the seed's "season"), the event groups by id, and each user's check-ins.
     */
    static final class Events {
        final List<JsonObject> all = new ArrayList<>();
        final Map<String, JsonObject> groups = new LinkedHashMap<>();
        final Map<String, Set<String>> checkins = new LinkedHashMap<>();
        private final State state;

        Events(State state) {
            this.state = state;
            for (JsonElement e : state.seed.getAsJsonArray("events")) {
                all.add(e.getAsJsonObject());
            }
            for (JsonElement g : state.seed.getAsJsonArray("eventgroups")) {
                groups.put(g.getAsJsonObject().get("id").getAsString(), g.getAsJsonObject());
            }
            if (state.seed.has("season")) {
                addSeason(state.seed, state.seed.getAsJsonObject("season"));
            }
            if (state.seed.has("userCheckins")) {
                for (Map.Entry<String, JsonElement> entry : state.seed.getAsJsonObject("userCheckins").entrySet()) {
                    State.addAll(checkins(entry.getKey()), entry.getValue().getAsJsonArray());
                }
            }
        }

        /**
         * Fixtures every "hours" from "datetime" between the group's teams in turn; those over two hours ago have
         * ended with a score.
         */
        private void addSeason(JsonObject seed, JsonObject season) {
            JsonObject group = groups.get(season.get("eventgroup").getAsString());
            List<JsonObject> teams = new ArrayList<>();
            for (JsonElement id : group.getAsJsonArray("attractions")) {
                for (JsonElement a : seed.getAsJsonArray("attractions")) {
                    if (a.getAsJsonObject().get("id").equals(id)) {
                        teams.add(a.getAsJsonObject());
                    }
                }
            }
            long now = System.currentTimeMillis() / 1000;
            for (int k = 0; k < season.get("count").getAsInt(); k++) {
                JsonObject home = teams.get(k % teams.size());
                JsonObject away = teams.get((k + 1) % teams.size());
                if ((k / teams.size()) % 2 == 1) {
                    JsonObject swap = home;
                    home = away;
                    away = swap;
                }
                JsonObject event = new JsonObject();
                String id = "ev-s" + k;
                long datetime = season.get("datetime").getAsLong() + (long) k * season.get("hours").getAsInt() * HOUR;
                event.addProperty("id", id);
                event.addProperty("title", State.str(home, "name") + " v " + State.str(away, "name"));
                event.addProperty("datetime", datetime);
                JsonObject venue = new JsonObject();
                venue.addProperty("name", season.getAsJsonObject("venues").get(State.str(home, "id")).getAsString());
                event.add("venue", venue);
                JsonArray attractions = new JsonArray();
                attractions.add(home.deepCopy());
                attractions.add(away.deepCopy());
                event.add("attractions", attractions);
                JsonArray eventgroups = new JsonArray();
                JsonObject eventgroup = new JsonObject();
                eventgroup.addProperty("id", State.str(group, "id"));
                eventgroup.addProperty("name", State.str(group, "name"));
                eventgroups.add(eventgroup);
                event.add("eventgroups", eventgroups);
                JsonObject images = new JsonObject();
                images.addProperty("150x150", "http://127.0.0.1:" + ReplacementServer.HTTP_PORT + "/img/" + id
                        + "-150.png");
                event.add("images", images);
                boolean ended = datetime + 2 * HOUR < now;
                if (ended) {
                    event.add("match-detail", matchDetail("Full time", "football", String.valueOf((k * 7 + 3) % 4),
                            String.valueOf((k * 5 + 1) % 3)));
                } else {
                    event.add("match-detail", new JsonArray());
                }
                event.addProperty("ended", ended);
                event.addProperty("checkins", 0);
                event.addProperty("sport", "football");
                all.add(event);
            }
        }

        synchronized Set<String> checkins(String userId) {
            return checkins.computeIfAbsent(userId, k -> new LinkedHashSet<>());
        }

        synchronized JsonObject event(String id) {
            for (JsonObject event : all) {
                if (event.get("id").getAsString().equals(id)) {
                    return event;
                }
            }
            return null;
        }

        /** The event as the user sees it: a copy with "checked-in" set. */
        synchronized JsonObject forUser(JsonObject event, User user) {
            JsonObject copy = event.deepCopy();
            copy.addProperty("checked-in", user != null && checkins(user.id).contains(event.get("id").getAsString()));
            return copy;
        }

        /** Whether the event is in the group or in a group below it; every event is in a null group. */
        synchronized boolean inGroup(JsonObject event, String groupId) {
            if (groupId == null) {
                return true;
            }
            for (JsonElement g : event.getAsJsonArray("eventgroups")) {
                if (state.groupsUnder(groupId).contains(g.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
            return false;
        }
    }

    private EventsApi() {
    }

    static Events events(ReplacementServer server) {
        return server.state.part(Events.class, Events::new);
    }

    /** The event with the "checked-in" of the user (null for none), or null if there is no such event. */
    public static JsonObject event(ReplacementServer server, String eventId, User user) {
        Events events = events(server);
        JsonObject event = events.event(eventId);
        return event == null ? null : events.forUser(event, user);
    }

    /** Sets the event's score and pushes it to the apps, as the live score feed does. */
    public static void pushScore(ReplacementServer server, String eventId, String home, String away) {
        Events events = events(server);
        synchronized (events) {
            JsonObject event = events.event(eventId);
            JsonElement old = event.get("match-detail");
            String status = old != null && old.isJsonObject() ? State.str(old.getAsJsonObject(), "status") : "Live";
            event.add("match-detail", matchDetail(status, State.str(event, "sport"), home, away));
        }
        JsonObject data = new JsonObject();
        data.addProperty("eventid", eventId);
        JsonArray score = new JsonArray();
        score.add(home);
        score.add(away);
        data.add("score_update", score);
        server.pusher.push("mobileScores", "actionEvent", data);
    }

    static void register(ReplacementServer server) {
        Comparator<JsonObject> soonest = Comparator.comparingLong(e -> e.get("datetime").getAsLong());
        server.route("/events/trending", r -> list(server, r, (e, user) -> !ended(e) && count(e) > 0,
                Comparator.comparingInt(EventsApi::count).reversed()));
        server.route("/events/recommended", r -> MainApi.withUser(server, r, u -> list(server, r,
                (e, user) -> !ended(e) && likes(server, user, e), soonest)));
        server.route("/events/by-eventgroup", r -> list(server, r, (e, user) -> !ended(e) && hasTeam(e, r),
                soonest));
        server.route("/events/results", r -> list(server, r, (e, user) -> ended(e) && hasTeam(e, r),
                soonest.reversed()));
        server.route("/user/checkins", r -> MainApi.withUser(server, r, u -> list(server, r,
                (e, user) -> events(server).checkins(user.id).contains(e.get("id").getAsString()), soonest)));
        server.route("/eventgroup/events", r -> ok(tree(server, r.param("eventgroupid"),
                g -> g.get("events").getAsInt() > 0)));
        server.route("/eventgroup/results", r -> ok(tree(server, r.param("eventgroupid"),
                g -> g.get("results").getAsInt() > 0)));
        server.route("/eventgroup/standings", r -> ok(tree(server, r.param("eventgroupid"),
                g -> g.get("leaguetable").getAsBoolean())));
        server.route("/eventgroup/leaguetable", r -> {
            JsonObject tables = server.state.seed.getAsJsonObject("leaguetables");
            JsonObject response = new JsonObject();
            String groupId = String.valueOf(r.param("eventgroupid"));
            response.add("data", tables.has(groupId) ? tables.get(groupId) : new JsonArray());
            return ok(response);
        });
        server.route("/event/checkin", r -> MainApi.withUser(server, r, user -> checkIn(server, r, user, true)));
        server.route("/event/checkout", r -> MainApi.withUser(server, r, user -> checkIn(server, r, user, false)));
    }

    /** A page (offset, limit) of the events in the request's eventgroupid that pass the test, in that order. */
    private static Answer list(ReplacementServer server, Request r, BiPredicate<JsonObject, User> which,
            Comparator<JsonObject> order) {
        Events events = events(server);
        User user = server.state.auth(r);
        List<JsonObject> items = new ArrayList<>();
        synchronized (events) {
            for (JsonObject event : events.all) {
                if (events.inGroup(event, r.param("eventgroupid")) && which.test(event, user)) {
                    items.add(events.forUser(event, user));
                }
            }
        }
        items.sort(order);
        return ok(ReplacementServer.page(items, r.intParam("offset", 0), r.intParam("limit", 30)));
    }

    /** Checks the user in or out, changes the event's count and pushes it. */
    private static Answer checkIn(ReplacementServer server, Request r, User user, boolean in) {
        Events events = events(server);
        String eventId = String.valueOf(r.param("eventid"));
        JsonObject result = new JsonObject();
        JsonObject update = new JsonObject();
        synchronized (events) {
            JsonObject event = events.event(eventId);
            if (event == null) {
                return error("No such event");
            }
            Set<String> mine = events.checkins(user.id);
            if (in && !mine.add(eventId)) {
                return error("Already checked in to this event");
            }
            if (in || mine.remove(eventId)) {
                event.addProperty("checkins", count(event) + (in ? 1 : -1));
            }
            result.addProperty("eventId", eventId);
            result.addProperty(in ? "checked-in" : "checked-out", true);
            update.addProperty("eventid", eventId);
            update.addProperty("checkins", count(event));
        }
        if (in && user.name != null) {
            JsonObject who = new JsonObject();
            JsonObject id = new JsonObject();
            id.addProperty("$id", user.id);
            who.add("_id", id);
            who.addProperty("name", user.name);
            who.addProperty("image", user.image);
            update.add("user", who);
        }
        server.pusher.push("mobileCheckins", "checkinUpdate", update);
        return ok(result);
    }

    /**
     * The children of the group (the top groups for null) as nested nodes with their counts; leaves that fail the
     * test, and groups left with no children, are left out.
     */
    private static JsonArray tree(ReplacementServer server, String groupId, Predicate<JsonObject> keepLeaf) {
        Events events = events(server);
        JsonArray nodes = new JsonArray();
        synchronized (events) {
            List<String> ids = new ArrayList<>();
            if (groupId != null && events.groups.containsKey(groupId) && events.groups.get(groupId).has("children")) {
                events.groups.get(groupId).getAsJsonArray("children").forEach(c -> ids.add(c.getAsString()));
            } else if (groupId == null) {
                ids.addAll(events.groups.keySet());
                for (JsonObject g : events.groups.values()) {
                    if (g.has("children")) {
                        g.getAsJsonArray("children").forEach(c -> ids.remove(c.getAsString()));
                    }
                }
            }
            for (String id : ids) {
                JsonObject node = node(events, id, keepLeaf);
                if (node != null) {
                    node.addProperty("rank", nodes.size());
                    nodes.add(node);
                }
            }
        }
        return nodes;
    }

    private static JsonObject node(Events events, String id, Predicate<JsonObject> keepLeaf) {
        JsonObject group = events.groups.get(id);
        JsonObject node = new JsonObject();
        node.addProperty("id", id);
        node.addProperty("name", State.str(group, "name"));
        int upcoming = 0;
        int results = 0;
        for (JsonObject event : events.all) {
            if (events.inGroup(event, id)) {
                if (ended(event)) {
                    results++;
                } else {
                    upcoming++;
                }
            }
        }
        node.addProperty("events", upcoming);
        node.addProperty("results", results);
        node.addProperty("leaguetable", group.has("leaguetable") && group.get("leaguetable").getAsBoolean());
        if (!group.has("children")) {
            return keepLeaf.test(node) ? node : null;
        }
        JsonArray children = new JsonArray();
        for (JsonElement child : group.getAsJsonArray("children")) {
            JsonObject childNode = node(events, child.getAsString(), keepLeaf);
            if (childNode != null) {
                childNode.addProperty("rank", children.size());
                children.add(childNode);
            }
        }
        node.add("children", children);
        return children.size() > 0 ? node : null;
    }

    private static boolean ended(JsonObject event) {
        return event.has("ended") && event.get("ended").getAsBoolean();
    }

    private static int count(JsonObject event) {
        return event.get("checkins").getAsInt();
    }

    /** Whether the event has the request's eventteamid among its attractions (any event when there is none). */
    private static boolean hasTeam(JsonObject event, Request r) {
        String teamId = r.param("eventteamid");
        return teamId == null || involves(event, teamId);
    }

    private static boolean involves(JsonObject event, String attractionId) {
        for (JsonElement a : event.getAsJsonArray("attractions")) {
            if (attractionId.equals(State.str(a.getAsJsonObject(), "id"))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the user likes one of the event's teams or one of its groups. */
    private static boolean likes(ReplacementServer server, User user, JsonObject event) {
        for (String like : user.likes) {
            if (involves(event, like)) {
                return true;
            }
        }
        for (String groupLike : user.groupLikes) {
            if (events(server).inGroup(event, groupLike)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject matchDetail(String status, String type, String home, String away) {
        JsonObject scores = new JsonObject();
        scores.addProperty("type", type);
        scores.addProperty("home", home);
        scores.addProperty("away", away);
        JsonObject detail = new JsonObject();
        detail.addProperty("status", status);
        detail.add("scores", scores);
        return detail;
    }
}
