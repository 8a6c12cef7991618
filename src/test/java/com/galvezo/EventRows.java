package com.galvezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Test help for the event screens: sign in, show a screen in the root activity, read its rows, ask the server. */
public final class EventRows {

    private static final int[] LINES = {R.id.event_card_attraction_line_1, R.id.event_card_score_line_1,
            R.id.event_card_attraction_line_2, R.id.event_card_score_line_2, R.id.results_child_attraction_line_1,
            R.id.results_child_score_line_1, R.id.results_child_attraction_line_2, R.id.results_child_score_line_2};

    /** Marks this class's own requests in the server's log. */
    private static final String PROBE = "&probe=test";

    private EventRows() {
    }

    /** Saves the seed user's auth params, as the splash or a login does. */
    public static void signIn(ReplacementServer server, String userId) {
        AccountHelper.saveNewAuthParams(userId, server.state.user(userId).token);
    }

    /** Starts the root screen and puts the fragment in its content, as a menu entry does. */
    public static ApplicationRootNavActivity show(Fragment fragment) {
        // A finger, not a keyboard: lists select no row.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        root.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_nav_activity_fragment_holder, fragment).commitNow();
        return root;
    }

    /** Waits for the fragment's event list to show rows, and returns it. */
    public static ListView awaitList(Fragment fragment) {
        AppHost.idleUntil("the event list", () -> fragment.getView() != null
                && fragment.getView().findViewById(R.id.generic_ptr_list).isShown()
                && ((ListView) fragment.getView().findViewById(R.id.generic_ptr_list)).getChildCount() > 0);
        return fragment.getView().findViewById(R.id.generic_ptr_list);
    }

    /** Every row of the list (footer left out): "[day]" for a heading, "Lions 1 Tigers 0" for an event. */
    public static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(describe(adapter.getView(i, null, list)));
        }
        return rows;
    }

    public static String describe(View row) {
        for (int id : new int[] {R.id.list_item_event_group_heading_text, R.id.list_item_results_group_heading_text}) {
            if (row.findViewById(id) != null) {
                return "[" + ((TextView) row.findViewById(id)).getText() + "]";
            }
        }
        StringBuilder text = new StringBuilder();
        for (int id : LINES) {
            TextView line = row.findViewById(id);
            if (line != null && line.getVisibility() == View.VISIBLE && line.length() > 0) {
                text.append(text.length() == 0 ? "" : " ").append(line.getText());
            }
        }
        return text.toString();
    }

    /** The rows the events should show: under day headings in first-seen order, teams with their scores. */
    public static List<String> expectedRows(JsonArray events) {
        Map<String, List<String>> days = new LinkedHashMap<>();
        for (JsonElement e : events) {
            JsonObject event = e.getAsJsonObject();
            JsonArray teams = event.getAsJsonArray("attractions");
            JsonElement detail = event.get("match-detail");
            JsonObject scores = detail.isJsonObject() ? detail.getAsJsonObject().getAsJsonObject("scores") : null;
            String row = name(teams, 0) + (scores == null ? "" : " " + scores.get("home").getAsString()) + " "
                    + name(teams, 1) + (scores == null ? "" : " " + scores.get("away").getAsString());
            days.computeIfAbsent(day(event.get("datetime").getAsLong()), k -> new ArrayList<>()).add(row);
        }
        List<String> rows = new ArrayList<>();
        days.forEach((day, items) -> {
            rows.add("[" + day + "]");
            rows.addAll(items);
        });
        return rows;
    }

    private static String name(JsonArray teams, int i) {
        return teams.get(i).getAsJsonObject().get("name").getAsString();
    }

    public static String day(long secs) {
        LocalDate date = Instant.ofEpochSecond(secs).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate today = LocalDate.now();
        return date.equals(today) ? "Today" : date.equals(today.plusDays(1)) ? "Tomorrow"
                : date.format(DateTimeFormatter.ofPattern("EEEE MMMM d"));
    }

    /** Checks that the list shows the events of the app's requests to that path since its last first page. */
    public static JsonArray assertShows(ReplacementServer server, String path, ListView list) {
        JsonArray events = new JsonArray();
        for (String request : server.requests()) {
            if (request.startsWith(ReplacementServer.API + path + "?") && !request.endsWith(PROBE)) {
                if (request.contains("&offset=0&")) {
                    events = new JsonArray();
                }
                events.addAll(get(request + PROBE).getAsJsonArray("response"));
            }
        }
        assertEquals(expectedRows(events), rows(list));
        return events;
    }

    /** The server's answer to a GET of the path (with its query), as another client would get it. */
    public static JsonObject get(String pathAndQuery) {
        try (InputStream in = new URL("http://127.0.0.1:" + ReplacementServer.HTTP_PORT + pathAndQuery).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the device's network off (null) or back on (the info saved when it went off). */
    public static NetworkInfo network(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(info);
        return before;
    }
}
