// Part of the replacement server (see ReplacementServer): e-mail login and registration, Twitter sign-in and the Twitter API.
package com.galvezo.stubserver;

import static com.galvezo.stubserver.ReplacementServer.API;
import static com.galvezo.stubserver.ReplacementServer.HTTP_PORT;
import static com.galvezo.stubserver.ReplacementServer.error;
import static com.galvezo.stubserver.ReplacementServer.ok;

import com.galvezo.stubserver.ReplacementServer.Answer;
import com.galvezo.stubserver.ReplacementServer.Request;
import com.galvezo.stubserver.State.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * E-mail accounts are State.User (email, password, registered). Registering turns the caller's anonymous account into
 * a registered one; its "user-image" part is kept here and served back as the user's image.
 * <p/>
 * The Twitter replacement holds the seed's "twitter" accounts and runs OAuth 1.0a: request token, an authorize page
 * whose links go to the callback the app gave, access token. /auth/twitter accepts only access tokens issued here and
 * links the Twitter account to a Galvezo account. Request carries no headers, so the OAuth token twitter4j signs the
 * REST calls with is not visible: they answer for the account signed in on this Twitter ("signedIn").
 */
public final class AccountApi {

    private static final String BASE = "http://127.0.0.1:" + HTTP_PORT;
    private static final String USER_IMAGE = "/user/image/";

    /** What this part keeps; a reset drops it. */
    static final class Accounts {
        final Map<String, byte[]> images = new LinkedHashMap<>();
        final Map<String, JsonObject> twitterAccounts = new LinkedHashMap<>();
        String signedIn;
        /** Request token to the callback the app asked for. */
        final Map<String, String> callbacks = new LinkedHashMap<>();
        /** Verifier to {request token, account id}. */
        final Map<String, String[]> verifiers = new LinkedHashMap<>();
        /** Access token to {secret, account id}. */
        final Map<String, String[]> accessTokens = new LinkedHashMap<>();
        /** Twitter account id to Galvezo user id. */
        final Map<String, String> links = new LinkedHashMap<>();
        final List<JsonObject> tweets = new ArrayList<>();

        Accounts(State state) {
            JsonObject twitter = state.seed.getAsJsonObject("twitter");
            for (JsonElement account : twitter.getAsJsonArray("accounts")) {
                twitterAccounts.put(State.str(account.getAsJsonObject(), "id"), account.getAsJsonObject());
            }
            signedIn = State.str(twitter, "signedIn");
        }
    }

    private AccountApi() {
    }

    static Accounts accounts(ReplacementServer server) {
        return server.state.part(Accounts.class, Accounts::new);
    }

    static void register(ReplacementServer server) {
        server.route("/auth/galvezo-login", r -> {
            User user = byEmail(server.state, r.param("auth-galvezo-username"));
            if (user == null || !user.registered || !user.password.equals(r.param("auth-galvezo-password"))) {
                return error("Invalid email or password");
            }
            JsonObject result = account(user);
            result.addProperty("auth-token", user.token);
            result.addProperty("likes", user.likes.size() + user.groupLikes.size());
            return ok(result);
        });
        server.route("/auth/galvezo-register", r -> register(server, r));
        server.route(USER_IMAGE + "*", r -> {
            String id = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".png", "");
            byte[] image = accounts(server).images.get(id);
            return image == null ? error("No image") : new Answer(200, "image/png", image, null);
        });
        server.route("/auth/twitter", r -> linkTwitter(server, r));

        server.route("/twitter/oauth/request_token", r -> {
            String token = "rt-" + UUID.randomUUID();
            accounts(server).callbacks.put(token, r.param("oauth_callback") == null ? "oob" : r.param("oauth_callback"));
            return form("oauth_token=" + token + "&oauth_token_secret=rts-" + token + "&oauth_callback_confirmed=true");
        });
        server.route("/twitter/oauth/authorize", r -> authorizePage(server, r));
        server.route("/twitter/oauth/authenticate", r -> authorizePage(server, r));
        server.route("/twitter/oauth/access_token", r -> {
            Accounts accounts = accounts(server);
            // Only the verifier is looked up, and the oauth_token sent with it is not compared
            // with the request token it was issued for; Twitter rejects a verifier presented with
            // another request token.
            String[] pending = accounts.verifiers.remove(String.valueOf(r.param("oauth_verifier")));
            if (pending == null) {
                return twitterError(401, 32, "Invalid or expired verifier");
            }
            accounts.callbacks.remove(pending[0]);
            JsonObject account = accounts.twitterAccounts.get(pending[1]);
            String token = pending[1] + "-" + UUID.randomUUID();
            String secret = "ats-" + UUID.randomUUID();
            accounts.accessTokens.put(token, new String[] {secret, pending[1]});
            return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + pending[1]
                    + "&screen_name=" + State.str(account, "screen_name"));
        });
        server.route("/twitter/1.1/account/verify_credentials.json", r -> {
            JsonObject account = signedIn(server);
            return account == null ? twitterError(401, 89, "Invalid or expired token.") : ReplacementServer.json(account);
        });
        server.route("/twitter/1.1/statuses/update.json", r -> postTweet(server, r));
    }

    // region Galvezo accounts

    private static Answer register(ReplacementServer server, Request r) {
        String first = r.param("first-name"), last = r.param("last-name");
        String email = r.param("email"), password = r.param("password");
        if (blank(first) || blank(last) || blank(email) || !email.contains("@") || blank(password)) {
            return error("Names, email and password are required");
        }
        User user;
        synchronized (server.state) {
            if (byEmail(server.state, email) != null) {
                return error("This email is already registered");
            }
            User caller = server.state.auth(r);
            user = caller != null && !caller.registered ? caller : server.state.newUser();
            user.name = first.trim() + " " + last.trim();
            user.email = email;
            user.password = password;
            user.registered = true;
        }
        byte[] image = part(r, "user-image");
        if (image != null) {
            accounts(server).images.put(user.id, image);
            user.image = BASE + API + USER_IMAGE + user.id + ".png";
        }
        JsonObject result = account(user);
        result.addProperty("token", user.token);
        return ok(result);
    }

    private static Answer linkTwitter(ReplacementServer server, Request r) {
        Accounts accounts = accounts(server);
        String twitterId = r.param("auth-twitter-id");
        String[] issued = accounts.accessTokens.get(String.valueOf(r.param("auth-twitter-token")));
        if (issued == null || !issued[0].equals(r.param("auth-twitter-token-secret")) || !issued[1].equals(twitterId)) {
            return error("Invalid Twitter credentials");
        }
        User user;
        synchronized (server.state) {
            user = server.state.user(accounts.links.get(twitterId));
            if (user == null) {
                // A Twitter account seen for the first time becomes the caller's (or a new) account.
                User caller = server.state.auth(r);
                user = caller != null ? caller : server.state.newUser();
                accounts.links.put(twitterId, user.id);
                if (user.name == null) {
                    user.name = State.str(accounts.twitterAccounts.get(twitterId), "name");
                }
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", user.id);
        result.addProperty("token", user.token);
        result.addProperty("likes", user.likes.size() + user.groupLikes.size());
        return ok(result);
    }

    /** The Galvezo user linked to a Twitter account, or null. */
    public static User linkedUser(ReplacementServer server, String twitterId) {
        return server.state.user(accounts(server).links.get(twitterId));
    }

    private static User byEmail(State state, String email) {
        synchronized (state) {
            for (User user : state.users.values()) {
                if (user.email != null && user.email.equalsIgnoreCase(email)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static JsonObject account(User user) {
        JsonObject result = new JsonObject();
        result.addProperty("id", user.id);
        result.addProperty("name", user.name);
        result.addProperty("image", user.image);
        return result;
    }

    /** The bytes of one part of a multipart/form-data body, or null. */
    private static byte[] part(Request r, String name) {
        if (r.contentType == null || !r.contentType.startsWith("multipart/form-data")) {
            return null;
        }
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps every byte to one char, so the part's bytes come back unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    // endregion

    // region Twitter

    /** The page the app's WebView shows: the signed-in account and links back to the app's callback. */
    private static Answer authorizePage(ReplacementServer server, Request r) {
        Accounts accounts = accounts(server);
        String token = String.valueOf(r.param("oauth_token"));
        String callback = accounts.callbacks.get(token);
        JsonObject account = signedIn(server);
        if (callback == null || account == null) {
            return ReplacementServer.text("text/html; charset=utf-8",
                    "<html><body><p>This page is no longer valid.</p></body></html>");
        }
        String verifier = "v-" + UUID.randomUUID();
        accounts.verifiers.put(verifier, new String[] {token, State.str(account, "id")});
        String separator = callback.contains("?") ? "&amp;" : "?";
        return ReplacementServer.text("text/html; charset=utf-8", "<html><body>"
                + "<p>Authorize Galvezo to use your account @" + State.str(account, "screen_name") + "?</p>"
                + "<a id=\"allow\" href=\"" + callback + separator + "oauth_token=" + token + "&amp;oauth_verifier="
                + verifier + "\">Authorize app</a> "
                + "<a id=\"cancel\" href=\"" + callback + separator + "denied=" + token + "\">Cancel</a>"
                + "</body></html>");
    }

    private static Answer postTweet(ReplacementServer server, Request r) {
        JsonObject account = signedIn(server);
        if (account == null) {
            return twitterError(401, 89, "Invalid or expired token.");
        }
        String text = String.valueOf(r.param("status"));
        Accounts accounts = accounts(server);
        synchronized (accounts) {
            for (JsonObject tweet : accounts.tweets) {
                if (tweet.get("text").getAsString().equals(text)
                        && tweet.getAsJsonObject("user").get("id_str").getAsString().equals(State.str(account, "id"))) {
                    return twitterError(403, 187, "Status is a duplicate.");
                }
            }
            if (text.length() > 140) {
                return twitterError(403, 186, "Status is over 140 characters.");
            }
            // Tweet ids here count up from 9100 in posting order, unlike Twitter's large generated
            // ids.
            long id = 9100 + accounts.tweets.size();
            JsonObject tweet = new JsonObject();
            tweet.addProperty("id", id);
            tweet.addProperty("id_str", String.valueOf(id));
            tweet.addProperty("text", text);
            tweet.addProperty("created_at",
                    new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()));
            String replyTo = r.param("in_reply_to_status_id");
            // A status that is not a reply gets -1 here, whereas Twitter's JSON gives null for
            // in_reply_to_status_id.
            tweet.addProperty("in_reply_to_status_id", replyTo == null ? -1 : Long.parseLong(replyTo));
            tweet.add("user", account);
            accounts.tweets.add(tweet);
            return ReplacementServer.json(tweet);
        }
    }

    /** Tweets posted since the last reset, oldest first. */
    public static List<JsonObject> tweets(ReplacementServer server) {
        return accounts(server).tweets;
    }

    private static JsonObject signedIn(ReplacementServer server) {
        Accounts accounts = accounts(server);
        JsonObject account = accounts.signedIn == null ? null : accounts.twitterAccounts.get(accounts.signedIn);
        if (account == null) {
            return null;
        }
        JsonObject user = account.deepCopy();
        user.addProperty("id", Long.parseLong(State.str(account, "id")));
        user.addProperty("id_str", State.str(account, "id"));
        return user;
    }

    private static Answer form(String text) {
        return ReplacementServer.text("application/x-www-form-urlencoded", text);
    }

    private static Answer twitterError(int status, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Answer(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    // endregion
}
