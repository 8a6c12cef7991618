// Part of the replacement server (see ReplacementServer): the private-huddle server (at the root: /getGroups,
// /getHistory, /insGroup, /insMessage, /readHuddle, /unreadHuddle; bare JSON, no envelope), the hosted-huddle server
// (under HOSTED, enveloped) and the friends lists of the main API (/event/friends, /news/item-friends).
// Seeded from the seed's "huddles", "hostedHuddles" and "friends" (each user's friends); a user's unread huddles are
// State.User.unreadHuddles (seed "huddleUnread", read by MainApi's /getUnreadHuddles). A posted message is stored,
// returned by the history calls and pushed: private ones on user_<id> of the other members ("groupMessage"), hosted
// ones on huddle_<id> ("message", with the sender's originid).
package com.galvezo.stubserver;

import static com.galvezo.stubserver.ReplacementServer.HOSTED;
import static com.galvezo.stubserver.ReplacementServer.json;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.ReplacementServer.Request;
import com.galvezo.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class HuddleApi {

    private HuddleApi() {
    }

    /**
     * The huddles by id, each with its messages oldest first ({"_id", "userid", "text", "datetime" (secs),
     * "originid", ["replyto"]}); private ones also hold "users" (member ids), hosted ones "eventid".
     */
    static final class Huddles {
        final Map<String, JsonObject> groups = new LinkedHashMap<>();
        final Map<String, JsonObject> hosted = new LinkedHashMap<>();
        final JsonObject friends;
        int next = 100;

        Huddles(State state) {
            for (String key : new String[] {"huddles", "hostedHuddles"}) {
                if (state.seed.has(key)) {
                    for (JsonElement element : state.seed.getAsJsonArray(key)) {
                        JsonObject huddle = element.getAsJsonObject().deepCopy();
                        if (!huddle.has("messages")) {
                            huddle.add("messages", new JsonArray());
                        }
                        (key.equals("huddles") ? groups : hosted).put(huddle.get("_id").getAsString(), huddle);
                    }
                }
            }
            friends = state.seed.has("friends") ? state.seed.getAsJsonObject("friends") : new JsonObject();
        }

        JsonObject huddleOfMessage(String msgId) {
            for (JsonObject huddle : hosted.values()) {
                if (find(huddle, msgId) != null) {
                    return huddle;
                }
            }
            return null;
        }
    }

    static void register(ReplacementServer server) {
        server.route("/getGroups", r -> {
            Huddles huddles = huddles(server);
            synchronized (huddles) {
                String userId = r.param("userId");
                String itemId = r.param("eventId");
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject group : huddles.groups.values()) {
                    if (isMember(group, userId) && (itemId == null || itemId.equals(State.str(group, "eventid")))) {
                        mine.add(summary(server.state, group));
                    }
                }
                mine.sort((a, b) -> b.get("lastUpdate").getAsString().compareTo(a.get("lastUpdate").getAsString()));
                return json(ReplacementServer.page(mine, r.intParam("offset", 0), r.intParam("limit", 20)));
            }
        });
        server.route("/getHistory", r -> {
            Huddles huddles = huddles(server);
            synchronized (huddles) {
                JsonObject group = huddles.groups.get(r.param("groupId"));
                if (group == null || !isMember(group, r.param("userId"))) {
                    return json(MainApi.errorObject("No such huddle"));
                }
                List<JsonObject> history = new ArrayList<>();
                for (JsonElement message : group.getAsJsonArray("messages")) {
                    history.add(0, privateMessage(server.state, group, message.getAsJsonObject()));
                }
                JsonObject result = new JsonObject();
                result.add("group", summary(server.state, group));
                result.add("history", ReplacementServer.page(history, r.intParam("offset", 0), r.intParam("limit", 20)));
                return json(result);
            }
        });
        server.route("/insGroup", r -> {
            User creator = server.state.user(r.param("userId"));
            Set<String> members = new LinkedHashSet<>();
            for (String id : r.all("userIds[]")) {
                if (server.state.user(id) != null && creator != null && !id.equals(creator.id)) {
                    members.add(id);
                }
            }
            String title = r.param("title");
            if (creator == null || members.isEmpty() || title == null || title.isEmpty()) {
                return json(MainApi.errorObject("A huddle needs its creator, a title and at least one other member"));
            }
            Huddles huddles = huddles(server);
            JsonObject summary;
            synchronized (huddles) {
                JsonObject group = new JsonObject();
                group.addProperty("_id", "h-" + huddles.next++);
                group.addProperty("type", r.param("type"));
                group.addProperty("eventid", r.param("eventId"));
                group.addProperty("title", title);
                group.addProperty("ownerid", creator.id);
                JsonArray users = new JsonArray();
                users.add(creator.id);
                List<String> names = new ArrayList<>();
                for (String id : members) {
                    users.add(id);
                    names.add(user(server.state, id).get("name").getAsString().split(" ")[0]);
                }
                group.add("users", users);
                group.add("messages", new JsonArray());
                String text = r.param("initMessagePrefix") + " " + String.join(", ", names) + " " + r.param("initMessageSuffix");
                addMessage(huddles, group, creator.id, text, r.param("originId"), null);
                huddles.groups.put(group.get("_id").getAsString(), group);
                summary = summary(server.state, group);
            }
            for (String id : members) {
                server.state.user(id).unreadHuddles.add(summary.get("_id").getAsString());
                server.pusher.push("user_" + id, "newChatGroup", summary);
            }
            return json(summary);
        });
        server.route("/insMessage", r -> {
            JsonObject message = postPrivate(server, r.param("userId"), r.param("groupId"), r.param("text"), r.param("originId"));
            return json(message == null ? MainApi.errorObject("Not a member of this huddle, or no text") : message);
        });
        server.route("/readHuddle", r -> markRead(server, r, true));
        server.route("/unreadHuddle", r -> markRead(server, r, false));
        server.route(HOSTED + "/*", r -> hosted(server, r));
        server.route("/event/friends", r -> {
            JsonObject event = item(server.state.seed.getAsJsonArray("events"), "id", r.param("eventid"));
            List<String> likeable = new ArrayList<>();
            if (event != null && event.has("attractions")) {
                event.getAsJsonArray("attractions").forEach(a -> likeable.add(a.getAsJsonObject().get("id").getAsString()));
            }
            return friends(server, r, likeable, event == null ? null : event.get("id").getAsString());
        });
        server.route("/news/item-friends", r -> {
            JsonObject item = server.state.newsItem(String.valueOf(r.param("itemid")));
            List<String> likeable = new ArrayList<>();
            if (item != null && item.has("_for")) {
                item.getAsJsonArray("_for").forEach(id -> likeable.add(id.getAsString()));
            }
            return friends(server, r, likeable, null);
        });
    }

    // region private huddles

    private static ReplacementServer.Answer markRead(ReplacementServer server, Request r, boolean read) {
        User user = server.state.user(r.param("userId"));
        String groupId = r.param("groupId");
        Huddles huddles = huddles(server);
        synchronized (huddles) {
            JsonObject group = huddles.groups.get(groupId);
            if (user == null || group == null || !isMember(group, user.id)) {
                return json(MainApi.errorObject("No such huddle"));
            }
        }
        if (read) {
            user.unreadHuddles.remove(groupId);
        } else {
            user.unreadHuddles.add(groupId);
        }
        JsonObject result = new JsonObject();
        result.addProperty("groupId", groupId);
        result.addProperty("unread", !read);
        return json(result);
    }

    /** Stores a member's message, marks the huddle unread for the others and pushes it to them; null if refused. */
    private static JsonObject postPrivate(ReplacementServer server, String userId, String groupId, String text, String originId) {
        Huddles huddles = huddles(server);
        JsonObject pushed;
        List<String> others = new ArrayList<>();
        synchronized (huddles) {
            JsonObject group = huddles.groups.get(groupId);
            if (group == null || !isMember(group, userId) || text == null || text.isEmpty()) {
                return null;
            }
            pushed = privateMessage(server.state, group, addMessage(huddles, group, userId, text, originId, null));
            group.getAsJsonArray("users").forEach(id -> {
                if (!id.getAsString().equals(userId)) {
                    others.add(id.getAsString());
                }
            });
        }
        for (String id : others) {
            User member = server.state.user(id);
            if (member != null) {
                member.unreadHuddles.add(groupId);
            }
            server.pusher.push("user_" + id, "groupMessage", pushed);
        }
        return pushed;
    }

    private static JsonObject summary(State state, JsonObject group) {
        JsonArray messages = group.getAsJsonArray("messages");
        JsonObject first = messages.get(0).getAsJsonObject();
        JsonObject last = messages.get(messages.size() - 1).getAsJsonObject();
        JsonObject summary = new JsonObject();
        for (String key : new String[] {"_id", "eventid", "title", "type", "ownerid"}) {
            summary.add(key, group.get(key));
        }
        summary.addProperty("lastUpdate", iso(last.get("datetime").getAsLong()));
        summary.addProperty("startDate", iso(first.get("datetime").getAsLong()));
        summary.addProperty("messageCount", messages.size());
        JsonArray users = new JsonArray();
        group.getAsJsonArray("users").forEach(id -> users.add(user(state, id.getAsString())));
        summary.add("users", users);
        JsonObject init = new JsonObject();
        init.add("text", first.get("text"));
        init.add("originId", first.get("originid"));
        summary.add("initMessage", init);
        JsonObject lastMessage = new JsonObject();
        lastMessage.add("message", last.get("text"));
        lastMessage.add("userid", last.get("userid"));
        lastMessage.add("name", user(state, last.get("userid").getAsString()).get("name"));
        summary.add("lastMessage", lastMessage);
        return summary;
    }

    /** PrivateHuddleMsg: {"_id", "groupid", "text", "datetime", "originid", "user"}. */
    private static JsonObject privateMessage(State state, JsonObject group, JsonObject stored) {
        JsonObject message = new JsonObject();
        message.add("_id", stored.get("_id"));
        message.add("groupid", group.get("_id"));
        message.add("text", stored.get("text"));
        message.addProperty("datetime", iso(stored.get("datetime").getAsLong()));
        message.add("originid", stored.get("originid"));
        message.add("user", user(state, stored.get("userid").getAsString()));
        return message;
    }

    private static boolean isMember(JsonObject group, String userId) {
        for (JsonElement id : group.getAsJsonArray("users")) {
            if (id.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    // endregion

    // region hosted huddles

    /**
     * huddles/{id}/messages/{offset}/{limit}/, huddles/event/{eventId}/{offset}/{limit}/, huddles/event/{eventId}/count/,
     * huddles/user/{userId}/{offset}/{limit}/ (the huddles the user posted in); POST huddle/message/ and
     * huddle/message/{msgId}/report/.
     */
    private static ReplacementServer.Answer hosted(ReplacementServer server, Request r) {
        String[] p = r.path.substring(HOSTED.length() + 1).split("/");
        Huddles huddles = huddles(server);
        if (p[0].equals("huddle") && p.length == 2 && p[1].equals("message") && r.method.equals("POST")) {
            JsonObject message = postHosted(server, r.param("userid"), r.param("huddleid"), r.param("text"),
                    r.param("originid"), r.param("replyto"));
            return message == null ? ReplacementServer.error("No such huddle, or no text") : ok(message);
        }
        if (p[0].equals("huddle") && p.length == 4 && p[3].equals("report") && r.method.equals("POST")) {
            JsonObject result = new JsonObject();
            result.addProperty("reported", report(server, p[2], r.param("userid")));
            return ok(result);
        }
        synchronized (huddles) {
            if (p[0].equals("huddles") && p.length == 5 && p[2].equals("messages")) {
                JsonObject huddle = huddles.hosted.get(p[1]);
                if (huddle == null) {
                    return ReplacementServer.error("No such huddle");
                }
                List<JsonObject> messages = new ArrayList<>();
                for (JsonElement message : huddle.getAsJsonArray("messages")) {
                    messages.add(0, hostedMessage(server.state, huddle, message.getAsJsonObject()));
                }
                return ok(ReplacementServer.page(messages, Integer.parseInt(p[3]), Integer.parseInt(p[4])));
            }
            if (p[0].equals("huddles") && p.length == 4 && p[1].equals("event") && p[3].equals("count")) {
                JsonObject result = new JsonObject();
                result.addProperty("huddles", hostedOf(server.state, huddles, p[2], null).size());
                return ok(result);
            }
            if (p[0].equals("huddles") && p.length == 5 && (p[1].equals("event") || p[1].equals("user"))) {
                List<JsonObject> list = p[1].equals("event") ? hostedOf(server.state, huddles, p[2], null)
                        : hostedOf(server.state, huddles, null, p[2]);
                return ok(ReplacementServer.page(list, Integer.parseInt(p[3]), Integer.parseInt(p[4])));
            }
        }
        return ReplacementServer.error("Unknown path " + r.path);
    }

    /** HostedHuddleSummary list, latest activity first: the huddles of an event, or those the user posted in. */
    private static List<JsonObject> hostedOf(State state, Huddles huddles, String eventId, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject huddle : huddles.hosted.values()) {
            boolean posted = false;
            for (JsonElement message : huddle.getAsJsonArray("messages")) {
                posted |= message.getAsJsonObject().get("userid").getAsString().equals(userId);
            }
            if (eventId != null ? eventId.equals(State.str(huddle, "eventid")) : posted) {
                JsonObject summary = new JsonObject();
                summary.add("_id", huddle.get("_id"));
                summary.add("eventid", huddle.get("eventid"));
                summary.add("title", huddle.get("title"));
                JsonArray messages = huddle.getAsJsonArray("messages");
                long last = messages.size() == 0 ? huddle.get("datetime").getAsLong()
                        : messages.get(messages.size() - 1).getAsJsonObject().get("datetime").getAsLong();
                summary.addProperty("lastUpdate", iso(last));
                JsonObject item = item(state.seed.getAsJsonArray("events"), "id", State.str(huddle, "eventid"));
                JsonObject event = new JsonObject();
                event.addProperty("title", item == null ? "" : State.str(item, "title"));
                event.addProperty("image", item == null ? null : State.str(item.getAsJsonObject("images"), "150x150"));
                summary.add("event", event);
                list.add(summary);
            }
        }
        list.sort((a, b) -> b.get("lastUpdate").getAsString().compareTo(a.get("lastUpdate").getAsString()));
        return list;
    }

    /** Stores a hosted message (quoting the one it replies to) and pushes it on huddle_<id>; null if refused. */
    private static JsonObject postHosted(ReplacementServer server, String userId, String huddleId, String text,
            String originId, String replyTo) {
        Huddles huddles = huddles(server);
        JsonObject pushed;
        synchronized (huddles) {
            JsonObject huddle = huddles.hosted.get(huddleId);
            if (huddle == null || server.state.user(userId) == null || text == null || text.isEmpty()
                    || (replyTo != null && find(huddle, replyTo) == null)) {
                return null;
            }
            pushed = hostedMessage(server.state, huddle, addMessage(huddles, huddle, userId, text, originId, replyTo));
        }
        server.pusher.push("huddle_" + huddleId, "message", pushed);
        return pushed;
    }

    /** HostedHuddleMsg: {"_id", "huddleid", "datetime", "text", "user", "originid", "replyto", "quote"}. */
    private static JsonObject hostedMessage(State state, JsonObject huddle, JsonObject stored) {
        JsonObject message = new JsonObject();
        message.add("_id", stored.get("_id"));
        message.add("huddleid", huddle.get("_id"));
        message.addProperty("datetime", iso(stored.get("datetime").getAsLong()));
        message.add("text", stored.get("text"));
        message.add("user", user(state, stored.get("userid").getAsString()));
        message.add("originid", stored.get("originid"));
        if (stored.has("replyto")) {
            message.add("replyto", stored.get("replyto"));
            JsonObject quoted = find(huddle, stored.get("replyto").getAsString());
            if (quoted != null) {
                JsonObject quote = new JsonObject();
                quote.add("_id", quoted.get("_id"));
                quote.add("text", quoted.get("text"));
                quote.add("user", user(state, quoted.get("userid").getAsString()));
                message.add("quote", quote);
            }
        }
        return message;
    }

    /** A report takes the message out of its huddle for review: it is kept in "reported" and its removal pushed. */
    private static boolean report(ReplacementServer server, String msgId, String userId) {
        Huddles huddles = huddles(server);
        synchronized (huddles) {
            JsonObject huddle = huddles.huddleOfMessage(msgId);
            if (huddle == null || server.state.user(userId) == null) {
                return false;
            }
            JsonObject message = find(huddle, msgId);
            message.addProperty("reportedBy", userId);
            if (!huddle.has("reported")) {
                huddle.add("reported", new JsonArray());
            }
            huddle.getAsJsonArray("reported").add(message);
        }
        remove(server, msgId);
        return true;
    }

    // endregion

    // region friends

    /**
     * {"<like name>": [friends who like it], "checked-in": [friends checked in to the event], "other": [the rest],
     * "all": [every friend, with include-all]}; {} for an unknown user.
     */
    private static ReplacementServer.Answer friends(ReplacementServer server, Request r, List<String> likeable, String eventId) {
        User user = server.state.auth(r);
        JsonObject result = new JsonObject();
        JsonArray mine = user == null ? null : huddles(server).friends.getAsJsonArray(user.id);
        if (mine == null) {
            return ok(result);
        }
        JsonArray checkedIn = new JsonArray();
        JsonArray other = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonElement element : mine) {
            JsonObject seed = element.getAsJsonObject();
            User friend = server.state.user(seed.get("id").getAsString());
            JsonObject entry = new JsonObject();
            entry.addProperty("id", friend.id);
            entry.addProperty("name", friend.name);
            entry.addProperty("image", friend.image);
            entry.addProperty("primary", seed.has("primary") && seed.get("primary").getAsBoolean());
            entry.addProperty("chat", seed.has("chat") && seed.get("chat").getAsBoolean());
            boolean grouped = false;
            for (String id : likeable) {
                JsonObject attraction = item(server.state.seed.getAsJsonArray("attractions"), "id", id);
                if (attraction != null && friend.likes.contains(id)) {
                    String name = attraction.get("name").getAsString();
                    if (!result.has(name)) {
                        result.add(name, new JsonArray());
                    }
                    result.getAsJsonArray(name).add(entry);
                    grouped = true;
                }
            }
            if (eventId != null && EventDetailApi.isCheckedIn(server, eventId, friend)) {
                checkedIn.add(entry);
                grouped = true;
            }
            if (!grouped) {
                other.add(entry);
            }
            all.add(entry);
        }
        if (eventId != null) {
            result.add("checked-in", checkedIn);
        }
        result.add("other", other);
        if ("true".equals(r.param("include-all"))) {
            result.add("all", all);
        }
        return ok(result);
    }

    // endregion

    // region what changes the huddles (another user, a host); what tests look at

    /** Another member posts in a private or hosted huddle from their own device. */
    public static void post(ReplacementServer server, String userId, String huddleId, String text) {
        if (postPrivate(server, userId, huddleId, text, "device-" + userId) == null
                && postHosted(server, userId, huddleId, text, "device-" + userId, null) == null) {
            throw new IllegalArgumentException("cannot post in " + huddleId);
        }
    }

    /** A host removes a hosted message: it leaves the huddle and its removal is pushed on huddle_<id>. */
    public static void remove(ReplacementServer server, String msgId) {
        Huddles huddles = huddles(server);
        String huddleId;
        synchronized (huddles) {
            JsonObject huddle = huddles.huddleOfMessage(msgId);
            if (huddle == null) {
                return;
            }
            huddle.getAsJsonArray("messages").remove(find(huddle, msgId));
            huddleId = huddle.get("_id").getAsString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", msgId);
        server.pusher.push("huddle_" + huddleId, "remove-message", data);
    }

    /** A copy of a private or hosted huddle as stored: its messages, members, reported messages. */
    public static JsonObject huddle(ReplacementServer server, String huddleId) {
        Huddles huddles = huddles(server);
        synchronized (huddles) {
            JsonObject huddle = huddles.groups.containsKey(huddleId) ? huddles.groups.get(huddleId) : huddles.hosted.get(huddleId);
            return huddle == null ? null : huddle.deepCopy();
        }
    }

    /** The private huddles stored, by id. */
    public static List<String> huddleIds(ReplacementServer server) {
        Huddles huddles = huddles(server);
        synchronized (huddles) {
            return new ArrayList<>(huddles.groups.keySet());
        }
    }

    // endregion

    private static JsonObject addMessage(Huddles huddles, JsonObject huddle, String userId, String text, String originId,
            String replyTo) {
        JsonObject message = new JsonObject();
        message.addProperty("_id", (huddle.has("users") ? "pm-" : "hm-") + huddles.next++);
        message.addProperty("userid", userId);
        message.addProperty("text", text);
        message.addProperty("datetime", System.currentTimeMillis() / 1000);
        message.addProperty("originid", originId);
        if (replyTo != null) {
            message.addProperty("replyto", replyTo);
        }
        huddle.getAsJsonArray("messages").add(message);
        return message;
    }

    private static JsonObject find(JsonObject huddle, String msgId) {
        return item(huddle.getAsJsonArray("messages"), "_id", msgId);
    }

    private static JsonObject item(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** PrivateHuddleUser / HostedHuddleUser: {"_id", "name", "image"}. */
    private static JsonObject user(State state, String id) {
        User user = state.user(id);
        JsonObject result = new JsonObject();
        result.addProperty("_id", id);
        result.addProperty("name", user == null ? id : user.name);
        result.addProperty("image", user == null ? null : user.image);
        return result;
    }

    /** ISO-8601 as the app parses it: 2015-06-01T12:00:00.000+0000. */
    private static String iso(long secs) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(secs * 1000));
    }

    private static Huddles huddles(ReplacementServer server) {
        return server.state.part(Huddles.class, Huddles::new);
    }
}
