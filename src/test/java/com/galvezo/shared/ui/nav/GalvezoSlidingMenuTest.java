/*
 * Tests the Huddles row of the root screen's sliding menu and the drawer around it. The unread
 * badge is read straight from the menu's list rows: it starts from the server's unread huddles,
 * rises with a pushed group message, and falls when a huddle is opened in the chat screen, which
 * also tells the server it was read. Other tests close the open drawer after a delay and check
 * that redrawing the menu keeps a single observer on the unread tracker until the activity is
 * destroyed.
 */
package com.galvezo.shared.ui.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galvezo.AppHost;
import com.galvezo.HuddleHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.fragments.HuddlesListFragment;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalvezoSlidingMenuTest {

    /**
     * List position of the Huddles row in the main menu.
     */
    private static final int HUDDLES = 5;

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        HuddleHost.signIn("u-fan", "tok-fan");
    }

    /** The badge of the Huddles row as the drawer shows it. */
    private static TextView badge(ListView menu) {
        // getChildAt counts from the first visible row, so the position is made relative to it.
        return menu.getChildAt(HUDDLES - menu.getFirstVisiblePosition()).findViewById(R.id.sliding_menu_item_count);
    }

    private static String shownCount(ListView menu) {
        // A hidden badge counts as no count, so a stale text is never compared.
        return badge(menu).getVisibility() == View.VISIBLE ? badge(menu).getText().toString() : "";
    }

    @Test
    public void badgeCountsUnreadHuddlesAndTheHuddlesEntryListsThem() {
        ActivityController<ApplicationRootNavActivity> controller = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        ApplicationRootNavActivity root = controller.get();
        ListView menu = root.findViewById(R.id.sliding_menu_list_view);
        // The row at HUDDLES must be Huddles, or the badge checks below would read another row.
        assertEquals("Huddles", ((TextView) menu.getChildAt(HUDDLES).findViewById(R.id.sliding_menu_item_text)).getText().toString());
        AppHost.idleUntil("the unread huddles from the server", () -> "1".equals(shownCount(menu)));

        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Lee: Tigers!")
                .putExtra("payload", "{\"type\": \"groupMessage\", \"groupMessageId\": \"h-2\"}");
        // Sent as an ordered broadcast, to the same RECEIVE action the push receiver handles.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(push, null);
        AppHost.idleUntil("the pushed message's badge", () -> "2".equals(shownCount(menu)));

        // Opening the Huddles entry puts the huddles list fragment into the root screen's fragment
        // holder.
        menu.performItemClick(menu.getChildAt(HUDDLES), HUDDLES, HUDDLES);
        AppHost.idle(100);
        HuddlesListFragment content = (HuddlesListFragment) root.getSupportFragmentManager()
                .findFragmentById(R.id.root_nav_activity_fragment_holder);
        ListView huddles = content.getView().findViewById(R.id.huddles_list);
        // Rows come from the server, so the test waits until both have loaded.
        AppHost.idleUntil("the user's huddles", () -> huddles.getAdapter().getCount() == 2);
        List<String> rows = HuddleHost.rows(huddles);
        assertTrue(rows.get(0), rows.get(0).startsWith("Lions v Tigers | Sam, Kim | Sam Striker: What a strike from Smith!"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Lions & Tigers set for derby | Lee | Lee Winger: Tigers will win it"));
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, huddles.getAdapter().getView(i, null, huddles)
                    .findViewById(R.id.list_item_huddle_summary_unread).getVisibility());
        }

        // A null view is enough for the list's click listener to open the first huddle.
        huddles.performItemClick(null, 0, 0);
        Intent chatIntent = shadowOf(root).getNextStartedActivity();
        assertEquals(HuddleChatPrivateActivity.class.getName(), chatIntent.getComponent().getClassName());
        ActivityController<HuddleChatPrivateActivity> chat = Robolectric.buildActivity(HuddleChatPrivateActivity.class, chatIntent).setup();
        // Opening the chat marks its huddle read, so the badge drops from two to one.
        AppHost.idleUntil("the huddle marked read", () -> "1".equals(shownCount(menu)));
        // The read call reaches the server after the local count changes, so it is waited for
        // separately.
        AppHost.idleUntil("the read call", () -> !mServer.state.user("u-fan").unreadHuddles.contains("h-1"));
        assertEquals(View.GONE, huddles.getAdapter().getView(0, null, huddles)
                .findViewById(R.id.list_item_huddle_summary_unread).getVisibility());
        // Both activities are destroyed so their observers are released before the next test.
        chat.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /** Robolectric draws no frames, so the drawer's slide is run frame by frame here. */
    private static void settle(DrawerLayout drawer) {
        // Sixty 16 ms steps cover about a second, enough for the drawer's open or close slide to
        // finish.
        for (int i = 0; i < 60; i++) {
            AppHost.idle(16);
            // computeScroll moves the drawer one step further in its slide, as each drawn frame
            // would.
            drawer.computeScroll();
        }
    }

    @Test
    public void hideMenuInClosesTheOpenDrawer() {
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        GalvezoSlidingMenu menu = new GalvezoSlidingMenu(root, root);
        DrawerLayout drawer = root.findViewById(R.id.drawer_layout);
        menu.animateOpen();
        settle(drawer);
        assertTrue(menu.isOpen());
        // The drawer closes only after the 200 ms delay; idling 300 ms passes it before the slide
        // is run.
        menu.hideMenuIn(200);
        AppHost.idle(300);
        settle(drawer);
        assertFalse(menu.isOpen());
    }

    @Test
    public void redrawnMenuKeepsOneBadgeObserverAndLetsItGo() {
        ActivityController<ApplicationRootNavActivity> controller = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        ListView menu = controller.get().findViewById(R.id.sliding_menu_list_view);
        for (int i = 0; i < 3; i++) {
            ((BaseAdapter) menu.getAdapter()).notifyDataSetChanged();
            AppHost.idle(100);
        }
        assertEquals(1, LiveUnreadHuddleTracker.getInstance().countObservers());
        controller.pause().stop().destroy();
        // Destroying the activity must remove the observer from the tracker singleton.
        assertEquals(0, LiveUnreadHuddleTracker.getInstance().countObservers());
    }
}
