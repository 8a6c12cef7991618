package com.galvezo.legacy.library.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.adapters.NewsItemAdapter;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.stubserver.ReplacementServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** Test helper for the feed tests: the root screen with the main feed, its lists, rows and texts. */
public final class FeedScreen {

    private FeedScreen() {
    }

    /** What the splash leaves behind for a seed user: the auth params and the "HasLikes" flag. */
    public static void signIn(String userId, boolean hasLikes) {
        AccountHelper.saveNewAuthParams(userId, "tok-" + userId.substring(2));
        SharedPreferencesUtil.savePreferences(SharedPreferencesUtil.PREF_HAS_LIKES, hasLikes);
    }

    public static ApplicationRootNavActivity open(Intent intent) {
        if (intent == null) {
            intent = new Intent(RuntimeEnvironment.getApplication(), ApplicationRootNavActivity.class);
        }
        return Robolectric.buildActivity(ApplicationRootNavActivity.class, intent).setup().get();
    }

    public static NewsItemAdapter adapter(ListView list) {
        return (NewsItemAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    public static NewsItemAdapter waitForRows(ListView list, int count) {
        AppHost.idleUntil(count + " feed rows", () -> adapter(list).getCount() == count);
        return adapter(list);
    }

    /** The row the list shows for the feed item at position (a fresh view, as a first layout makes it). */
    public static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** Scrolls the list to its last row, which is what asks for the next page. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppHost.idle(100);
    }

    /** The texts of the visible TextViews under view, joined by " | ". */
    public static String text(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = text(((ViewGroup) view).getChildAt(i));
                if (!child.isEmpty()) {
                    texts.append(texts.length() == 0 ? "" : " | ").append(child);
                }
            }
        }
        return texts.toString();
    }

    /** The requests the server had for an API path, oldest first. */
    public static List<String> requests(ReplacementServer server, String path) {
        return server.requests().stream().filter(r -> r.startsWith(ReplacementServer.API + path + "?"))
                .collect(Collectors.toList());
    }
}
