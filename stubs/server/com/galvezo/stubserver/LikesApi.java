// Part of the replacement server (see ReplacementServer): likes: the likes lists, the like-able group tree and set-likes.
package com.galvezo.stubserver;

import static com.galvezo.stubserver.MainApi.withUser;
import static com.galvezo.stubserver.ReplacementServer.error;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Attractions and event groups come from the seed ("attractions", "eventgroups": children and attractions by id);
 * a user's likes are State.User.likes (attraction ids) and groupLikes (event group ids). The groups listed in the
 * seed's "likeableEventgroups" are liked as a whole: the hierarchy shows them with a "liked" state.
 */
final class LikesApi {

    /** The app's own group: the top of the like-able hierarchy when no group is asked for. */
    static final String APP_GROUP = "4d483d20ee59a7c1f5661c6a";

    private LikesApi() {
    }

    static void register(ReplacementServer server) {
        server.route("/user/get-likes", r -> withUser(server, r, user -> {
            String group = r.param("eventgroupid");
            if (group != null && find(server.state, "eventgroups", group) == null) {
                return error("No such event group");
            }
            Set<String> inGroup = group == null ? null : server.state.attractionsUnder(group);
            JsonArray likes = new JsonArray();
            for (String id : user.likes) {
                JsonObject attraction = find(server.state, "attractions", id);
                if (attraction != null && (inGroup == null || inGroup.contains(id))) {
                    likes.add(like(attraction, "attraction", true));
                }
            }
            for (String id : user.groupLikes) {
                JsonObject eventGroup = find(server.state, "eventgroups", id);
                if (eventGroup != null && (group == null || server.state.groupsUnder(group).contains(id))) {
                    likes.add(like(eventGroup, "eventgroup", true));
                }
            }
            return ok(likes);
        }));
        server.route("/eventgroup/attractions", r -> withUser(server, r, user -> {
            String group = r.param("eventgroupid");
            if (group == null || find(server.state, "eventgroups", group) == null) {
                return error("No such event group");
            }
            JsonArray attractions = new JsonArray();
            for (String id : server.state.attractionsUnder(group)) {
                JsonObject attraction = find(server.state, "attractions", id);
                if (attraction != null) {
                    attractions.add(like(attraction, "attraction", user.likes.contains(id)));
                }
            }
            return ok(attractions);
        }));
        server.route("/eventgroup/likes", r -> withUser(server, r, user -> {
            String group = r.param("eventgroupid") == null ? APP_GROUP : r.param("eventgroupid");
            JsonObject parent = find(server.state, "eventgroups", group);
            if (parent == null) {
                return error("No such event group");
            }
            return ok(children(server.state, parent, user));
        }));
        server.route("/user/set-likes", r -> withUser(server, r, user -> {
            JsonObject result = new JsonObject();
            synchronized (server.state) {
                result.addProperty("likes-added", change(server.state, "attractions", user.likes, r.all("add[]"), true));
                result.addProperty("likes-deleted", change(server.state, "attractions", user.likes, r.all("delete[]"), false));
                result.addProperty("eventgroup-likes-added",
                        change(server.state, "eventgroups", user.groupLikes, r.all("add-eventgroups[]"), true));
                result.addProperty("eventgroup-likes-deleted",
                        change(server.state, "eventgroups", user.groupLikes, r.all("delete-eventgroups[]"), false));
                result.addProperty("has-likes", !user.likes.isEmpty() || !user.groupLikes.isEmpty());
            }
            return ok(result);
        }));
    }

    /** Adds or removes the known ids of one kind; returns how many changed. */
    private static int change(State state, String kind, Set<String> likes, List<String> ids, boolean add) {
        int changed = 0;
        for (String id : ids) {
            if (find(state, kind, id) != null && (add ? likes.add(id) : likes.remove(id))) {
                changed++;
            }
        }
        return changed;
    }

    /** The children of a group as EventGroup JSON, nested all the way down; like-able ones carry "liked". */
    private static JsonArray children(State state, JsonObject parent, User user) {
        JsonArray result = new JsonArray();
        if (!parent.has("children")) {
            return result;
        }
        Set<String> likeable = ids(state.seed.getAsJsonArray("likeableEventgroups"));
        int rank = 0;
        for (JsonElement childId : parent.getAsJsonArray("children")) {
            JsonObject child = find(state, "eventgroups", childId.getAsString());
            if (child == null) {
                continue;
            }
            JsonObject group = new JsonObject();
            group.addProperty("id", State.str(child, "id"));
            group.addProperty("name", State.str(child, "name"));
            group.addProperty("rank", rank++);
            group.addProperty("eventgroup", State.str(parent, "id"));
            group.add("children", children(state, child, user));
            group.addProperty("attractions", state.attractionsUnder(State.str(child, "id")).size());
            group.addProperty("leaguetable", child.has("leaguetable") && child.get("leaguetable").getAsBoolean());
            if (likeable.contains(State.str(child, "id"))) {
                group.addProperty("liked", user.groupLikes.contains(State.str(child, "id")));
            }
            result.add(group);
        }
        return result;
    }

    private static JsonObject like(JsonObject item, String type, boolean liked) {
        JsonObject like = new JsonObject();
        like.addProperty("id", State.str(item, "id"));
        like.addProperty("type", type);
        like.addProperty("name", State.str(item, "name"));
        like.addProperty("liked", liked);
        return like;
    }

    /** The seed item of that kind ("attractions" or "eventgroups") with that id, or null. */
    private static JsonObject find(State state, String kind, String id) {
        for (JsonElement element : state.seed.getAsJsonArray(kind)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static Set<String> ids(JsonArray values) {
        Set<String> result = new LinkedHashSet<>();
        State.addAll(result, values);
        return result;
    }
}
