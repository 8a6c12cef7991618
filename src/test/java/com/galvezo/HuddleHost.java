package com.galvezo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.stubserver.ReplacementServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** Host support for the huddle tests: the signed-in user, Pusher subscribers, what a list shows. */
public final class HuddleHost {

    private HuddleHost() {
    }

    /** Saves the auth params of a seeded user, as a log-in does. */
    public static void signIn(String id, String token) {
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_ID, id);
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_AUTH_TOKEN, token);
    }

    /**
     * Starts the activity with its window already shown: on a device the start, the resume and the showing run in
     * one main-thread message, while Robolectric runs the looper between them, where a fragment that drops results
     * while it is not visible would drop a fast answer.
     */
    public static <T extends Activity> T startShown(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).create().visible().start().postCreate(null).resume().get();
    }

    /** Runs the looper until the app has subscribed to the Pusher channel. */
    public static void awaitSubscriber(ReplacementServer server, String channel) {
        AppHost.idleUntil("a subscriber of " + channel, () -> server.pusher.subscribers(channel) > 0);
    }

    /** A request another user's app makes to the server (path and query after http://127.0.0.1:18080). */
    public static String get(String pathAndQuery) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + ReplacementServer.HTTP_PORT + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts of every shown TextView under the view, in order, joined by " | ". */
    public static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join(" | ", texts);
    }

    /** What each row of the list shows (made by its adapter), one string per row. */
    public static List<String> rows(ListView list) {
        Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Runs the body while the server answers the path with the handler instead of its own route (the server has no
     * way to take a route back, so its route map is reached by reflection).
     */
    @SuppressWarnings("unchecked")
    public static void withRoute(ReplacementServer server, String path,
            Function<ReplacementServer.Request, ReplacementServer.Answer> handler, Runnable body) throws Exception {
        Field field = ReplacementServer.class.getDeclaredField("mRoutes");
        field.setAccessible(true);
        Map<String, Function<ReplacementServer.Request, ReplacementServer.Answer>> routes =
                (Map<String, Function<ReplacementServer.Request, ReplacementServer.Answer>>) field.get(server);
        Function<ReplacementServer.Request, ReplacementServer.Answer> own;
        synchronized (server) {
            own = routes.put(path, handler);
        }
        try {
            body.run();
        } finally {
            synchronized (server) {
                if (own == null) {
                    routes.remove(path);
                } else {
                    routes.put(path, own);
                }
            }
        }
    }
}
