/*
 * Checks the root activity's sliding menu under Robolectric: the entries it lists, the fragment
 * each one puts into the content holder, the highlight on the chosen row, and how a new intent
 * carrying a menu index picks the content. Content is read from the fragment manager by the
 * holder's id, and row texts come from fresh adapter views, so they show the adapter's selection
 * as it stands after each click rather than views already on screen.
 */
package com.galvezo.shared.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.shared.fragments.EventGroupHierarchyFragment;
import com.galvezo.shared.fragments.FavesFragment;
import com.galvezo.shared.fragments.HuddlesListFragment;
import com.galvezo.shared.fragments.MyCheckInsEventsFragment;
import com.galvezo.shared.fragments.RecommendedEventsFragment;
import com.galvezo.shared.fragments.SettingsFragment;
import com.galvezo.shared.fragments.StandingsListHierarchyFragment;
import com.galvezo.shared.fragments.TrendingEventsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationRootNavActivityTest {

    /**
     * Text color a menu row must have when its entry is the current one; the row selected before
     * must no longer have it.
     */
    private static final int SELECTED_TEXT = 0xFFF07D00;

    @Before
    public void setUp() {
        AppHost.start();
    }

    /**
     * Fragment now in the content holder, whichever menu entry put it there.
     */
    private static Fragment content(ApplicationRootNavActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.root_nav_activity_fragment_holder);
    }

    /**
     * Builds a fresh row view with no recycled view, so its text and color follow the adapter's
     * selection at the time of the call.
     */
    private static TextView rowText(ListView menu, int position) {
        return (TextView) menu.getAdapter().getView(position, null, menu).findViewById(R.id.sliding_menu_item_text);
    }

    @Test
    public void menuListsTheEntriesAndEachShowsItsContent() {
        ApplicationRootNavActivity activity = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        ListView menu = activity.findViewById(R.id.sliding_menu_list_view);
        // Parallel arrays: texts[i] is the label of row i and contents[i] the fragment class its
        // click must show; three entries share the event group fragment.
        String[] texts = {"Feeds", "All Sports Fixtures", "Results", "Standings", "My Faves", "Huddles", "Trending",
                "Recommended", "My Check-Ins", "Videos", "Settings"};
        Class<?>[] contents = {MainFeedFragment.class, EventGroupHierarchyFragment.class,
                EventGroupHierarchyFragment.class, StandingsListHierarchyFragment.class, FavesFragment.class,
                HuddlesListFragment.class, TrendingEventsFragment.class, RecommendedEventsFragment.class,
                MyCheckInsEventsFragment.class, EventGroupHierarchyFragment.class, SettingsFragment.class};
        assertEquals(texts.length, menu.getAdapter().getCount());
        // Before any click the activity already shows the feed, the first entry.
        assertTrue(content(activity) instanceof MainFeedFragment);

        // Walks from the last entry down, so (i + 1) % length is always the row selected just
        // before; for i = 10 it wraps to row 0, the entry shown at start.
        for (int i = texts.length - 1; i >= 0; i--) {
            assertEquals(texts[i], rowText(menu, i).getText().toString());
            // Clicks with the row's view, position i and id i, then idles 100 ms so the fragment
            // change is done before the content is read.
            menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            AppHost.idle(100);
            assertEquals(contents[i], content(activity).getClass());
            assertEquals(SELECTED_TEXT, rowText(menu, i).getCurrentTextColor());
            assertNotEquals(SELECTED_TEXT, rowText(menu, (i + 1) % texts.length).getCurrentTextColor());
        }
    }

    @Test
    public void broughtBackWithAMenuIndexShowsThatEntry() {
        ApplicationRootNavActivity activity = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        // Index 3 is the Standings row, so the content below must become
        // StandingsListHierarchyFragment.
        Intent intent = new Intent(activity, ApplicationRootNavActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra("INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX", 3);
        // Delivers the intent as a single-top relaunch would, without recreating the activity.
        activity.onNewIntent(intent);
        AppHost.idle(100);
        assertTrue(content(activity) instanceof StandingsListHierarchyFragment);
        // The activity must also keep the new intent as its current one.
        assertEquals(intent, activity.getIntent());
    }
}
