// Part of the replacement server (see ReplacementServer): accounts, likes, the app config and the news feed.
package com.galvezo.stubserver;

import static com.galvezo.stubserver.ReplacementServer.error;
import static com.galvezo.stubserver.ReplacementServer.json;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.ReplacementServer.Request;
import com.galvezo.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MainApi {

    private MainApi() {
    }

    static void register(ReplacementServer server) {
        server.route("/auth/application", r -> {
            User user = server.state.newUser();
            JsonObject result = new JsonObject();
            result.addProperty("token", user.token);
            result.addProperty("userid", user.id);
            return ok(result);
        });
        server.route("/user/has-likes", r -> withUser(server, r, user -> {
            JsonObject result = new JsonObject();
            result.addProperty("likes", user.likes.size() + user.groupLikes.size());
            return ok(result);
        }));
        server.route("/user/register-device", r -> withUser(server, r, user -> {
            user.deviceToken = r.param("device-token");
            JsonObject result = new JsonObject();
            result.addProperty("device-registered", user.deviceToken != null && !user.deviceToken.isEmpty());
            return ok(result);
        }));
        server.route("/static/app-config/*", r -> {
            JsonObject config = new JsonObject();
            config.addProperty("launchAd", false);
            config.addProperty("launchAdType", "none");
            return json(config);
        });
        server.route("/static/custom/partner-iphone/video-eventgroups.json",
                r -> ok(server.state.seed.get("videoEventgroups")));
        server.route("/news/all", r -> feed(server, r, null));
        server.route("/news/recommended", r -> withUser(server, r, user -> feed(server, r, user)));
        server.route("/news/get-item", r -> {
            JsonObject item = server.state.newsItem(String.valueOf(r.param("itemid")));
            return item == null ? error("No such item") : ok(clean(item));
        });
        server.route("/getUnreadHuddles", r -> {
            User user = server.state.user(r.param("userId"));
            if (user == null) {
                return json(errorObject("Unknown user"));
            }
            JsonObject result = new JsonObject();
            JsonArray groups = new JsonArray();
            user.unreadHuddles.forEach(groups::add);
            result.add("groups", groups);
            return json(result);
        });
    }

    /** Runs the handler with the request's authenticated user, or answers an error. */
    static ReplacementServer.Answer withUser(ReplacementServer server, Request r,
            java.util.function.Function<User, ReplacementServer.Answer> handler) {
        User user = server.state.auth(r);
        return user == null ? error("Not authorised") : handler.apply(user);
    }

    /**
     * A page of the feed: every item for the "all" feed, the items about the user's likes for the
     * recommended one; a "-video" config keeps only the video items, and an event group keeps the
     * items about that group (items about nothing in particular stay). A null item in the state is
     * served as JSON null.
     */
    private static ReplacementServer.Answer feed(ReplacementServer server, Request r, User user) {
        boolean videoOnly = String.valueOf(r.param("news-config")).endsWith("-video");
        Set<String> group = null;
        if (r.param("eventgroupid") != null) {
            // The group, the groups below it and their attractions.
            group = new HashSet<>(server.state.groupsUnder(r.param("eventgroupid")));
            group.addAll(server.state.attractionsUnder(r.param("eventgroupid")));
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : server.state.news) {
            if (item == null) {
                items.add(null);
                continue;
            }
            if (group != null && item.has("_for") && !isFor(item, group)) {
                continue;
            }
            String type = State.str(item, "type");
            if (videoOnly && !type.endsWith("video") && !type.startsWith("youtube")) {
                continue;
            }
            if (user != null && !isAbout(item, user)) {
                continue;
            }
            items.add(clean(item));
        }
        JsonObject answer = new JsonObject();
        answer.add("response", ReplacementServer.page(items, r.intParam("offset", 0), r.intParam("limit", 20)));
        JsonObject adverts = new JsonObject();
        adverts.addProperty("adUnitID", server.state.seed.get("adUnitID").getAsString());
        answer.add("adverts", adverts);
        return json(answer);
    }

    private static boolean isFor(JsonObject item, Set<String> ids) {
        for (JsonElement id : item.getAsJsonArray("_for")) {
            if (ids.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isAbout(JsonObject item, User user) {
        if (item.has("_for")) {
            for (JsonElement id : item.getAsJsonArray("_for")) {
                if (user.likes.contains(id.getAsString()) || user.groupLikes.contains(id.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The item without the server's own keys (those starting with "_"). */
    static JsonObject clean(JsonObject item) {
        JsonObject copy = item.deepCopy();
        copy.remove("_for");
        return copy;
    }

    static JsonObject errorObject(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
