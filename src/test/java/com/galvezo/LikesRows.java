package com.galvezo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.remote.AccountHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test help for the likes screens: sign in as a seed user, read and tap the rows of a likes list. */
public final class LikesRows {

    private LikesRows() {
    }

    /** Saves the seed user's auth params, as the splash or a login does. */
    public static void signIn(String userId) {
        AccountHelper.saveNewAuthParams(userId, "tok-" + userId.substring(2));
    }

    /** The rows on screen, e.g. "Lions on, Tigers off, Cricket" (a row without a toggle shows only its label). */
    public static String describe(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ToggleButton toggle = row.findViewById(R.id.toggle);
            String label = ((TextView) row.findViewById(R.id.label)).getText().toString();
            rows.add(toggle.getVisibility() == View.VISIBLE ? label + (toggle.isChecked() ? " on" : " off") : label);
        }
        return String.join(", ", rows);
    }

    /** Waits until the list shows that many rows. */
    public static void awaitRows(ListView list, int count) {
        AppHost.idleUntil(count + " rows", () -> list.isShown() && list.getChildCount() == count);
    }

    /** Taps the row with that label, then lets the list redraw. */
    public static void tap(ListView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.label)).getText().toString().equals(label)) {
                row.performClick();
                AppHost.idle(50);
                return;
            }
        }
        throw new AssertionError("no row " + label + " in " + describe(list));
    }

    /** The next activity the app started, taken off Robolectric's list. */
    public static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        return next;
    }
}
