// Part of the replacement server (see ReplacementServer): its in-memory state, loaded from stubs/server/seed.json.
package com.galvezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class State {

    public static final class User {
        public String id, token, name, image, email, password, deviceToken;
        public boolean registered;
        public final Set<String> likes = new LinkedHashSet<>();
        public final Set<String> groupLikes = new LinkedHashSet<>();
        public final Set<String> unreadHuddles = new LinkedHashSet<>();
    }

    public final JsonObject seed;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<JsonObject> news = new ArrayList<>();
    private final Map<Class<?>, Object> mParts = new LinkedHashMap<>();

    State(JsonObject seed) {
        this.seed = seed;
        shiftDates(seed, System.currentTimeMillis() / 1000 - seed.get("epoch").getAsLong());
        for (JsonElement element : seed.getAsJsonArray("users")) {
            JsonObject o = element.getAsJsonObject();
            User user = new User();
            user.id = o.get("id").getAsString();
            user.token = o.get("token").getAsString();
            user.name = str(o, "name");
            user.image = str(o, "image");
            user.email = str(o, "email");
            user.password = str(o, "password");
            user.registered = o.has("registered") && o.get("registered").getAsBoolean();
            addAll(user.likes, o.getAsJsonArray("likes"));
            users.put(user.id, user);
        }
        for (JsonElement element : seed.getAsJsonArray("news")) {
            news.add(element.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> entry : seed.getAsJsonObject("huddleUnread").entrySet()) {
            addAll(users.get(entry.getKey()).unreadHuddles, entry.getValue().getAsJsonArray());
        }
    }

    /** The state that one part of the server keeps, made from this state on first use (so a reset drops it). */
    public synchronized <T> T part(Class<T> type, java.util.function.Function<State, T> create) {
        return type.cast(mParts.computeIfAbsent(type, k -> create.apply(this)));
    }

    /** A new anonymous account with a fresh id and token. */
    public synchronized User newUser() {
        User user = new User();
        user.id = "u-" + UUID.randomUUID().toString().substring(0, 8);
        user.token = "tok-" + UUID.randomUUID();
        users.put(user.id, user);
        return user;
    }

    /** The user whose auth-user and auth-token parameters the request carries, or null. */
    public synchronized User auth(ReplacementServer.Request request) {
        User user = users.get(request.param("auth-user"));
        return user != null && user.token.equals(request.param("auth-token")) ? user : null;
    }

    public synchronized User user(String id) {
        return id == null ? null : users.get(id);
    }

    /** The seed's event group with that id, or null. */
    public JsonObject group(String id) {
        for (JsonElement element : seed.getAsJsonArray("eventgroups")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The group and every group below it (the seed's groups list their children by id), in seed order. */
    public Set<String> groupsUnder(String groupId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(groupId);
        JsonObject group = group(groupId);
        if (group != null && group.has("children")) {
            for (JsonElement child : group.getAsJsonArray("children")) {
                ids.addAll(groupsUnder(child.getAsString()));
            }
        }
        return ids;
    }

    /** The attraction ids of a group and of every group below it, in seed order. */
    public Set<String> attractionsUnder(String groupId) {
        Set<String> ids = new LinkedHashSet<>();
        for (String id : groupsUnder(groupId)) {
            JsonObject group = group(id);
            if (group != null) {
                addAll(ids, group.getAsJsonArray("attractions"));
            }
        }
        return ids;
    }

    public JsonObject newsItem(String id) {
        for (JsonObject item : news) {
            if (id.equals(str(item, "itemid"))) {
                return item;
            }
        }
        return null;
    }

    /** Moves every epoch-seconds "datetime" by shift, so the seed's times fall around now. */
    private static void shiftDates(JsonElement element, long shift) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> shiftDates(e, shift));
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (entry.getKey().equals("datetime") && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber()) {
                    entry.setValue(new com.google.gson.JsonPrimitive(value.getAsLong() + shift));
                } else {
                    shiftDates(value, shift);
                }
            }
        }
    }

    static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    static void addAll(Set<String> target, JsonArray values) {
        if (values != null) {
            for (JsonElement value : values) {
                target.add(value.getAsString());
            }
        }
    }
}
