/*
 * Tests the app's push receiver by broadcasting messages shaped as GCM delivers them and checking
 * what follows: a group message raises the unread count on the Huddles menu row and shows no
 * notification, while event and article messages each post a notification. Each notification's tap
 * intent is checked to be immutable, to put the root screen under the opened screen, and to carry
 * the item id from the payload. A Huddles entry is added to the shared main menu list only when it
 * lacks one, and tearDown removes it again.
 */
package com.galvezo.shared.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private Application mApp;
    private NotificationManager mNotifications;
    /**
     * Stays null when the menu already had a Huddles entry; removing null then leaves a list
     * without null elements as it was.
     */
    private SlidingMenuItem mHuddlesEntry;

    @Before
    public void setUp() {
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
        mNotifications = mApp.getSystemService(NotificationManager.class);
    }

    /** The menu entry this test added where the app's menu has no Huddles entry. */
    @After
    public void tearDown() {
        // The menu list belongs to the AppController singleton, so an entry left here would reach
        // later tests.
        AppController.getInstance().getMainNavItems().remove(mHuddlesEntry);
    }

    /** A GCM message as Google delivers it: to the app's manifest receiver. */
    private void push(String message, String payload) {
        // The RECEIVE action plus the package category matches the receiver declared in the
        // manifest, so the broadcast goes through the same route as a real push.
        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(mApp.getPackageName())
                .putExtra("message", message)
                .putExtra("payload", payload));
        // The receiver's work is posted to the looper; idling lets it finish before the test
        // checks its effects.
        AppHost.idle(50);
    }

    /** Taps the notification; returns the screen it opened, checking the root screen lies beneath. */
    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // The saved intents form the back stack the tap creates, with the root screen first and
        // the opened screen last.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(ApplicationRootNavActivity.class.getName(), stack[0].getComponent().getClassName());
        // Clearing first makes getNextStartedActivity return the screen this tap started, not one
        // left over from an earlier start.
        shadowOf(mApp).clearNextStartedActivities();
        notification.contentIntent.send();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void groupMessageRaisesTheHuddlesBadge() {
        List<SlidingMenuItem> items = AppController.getInstance().getMainNavItems();
        int huddles = 0;
        // Linear search for the Huddles row; huddles ends equal to items.size() when there is
        // none.
        while (huddles < items.size() && items.get(huddles).getFragmentType() != FragmentFactory.FragmentType.HUDDLES) {
            huddles++;
        }
        if (huddles == items.size()) {
            // Appended at the end, so its row index is the old size, which huddles already holds.
            mHuddlesEntry = SlidingMenuItem.buildMenuItem(R.drawable.menu_icon_news, R.string.main_nav_feeds, FragmentFactory.FragmentType.HUDDLES);
            items.add(mHuddlesEntry);
        }
        // The root screen is built after the entry is added, so its menu adapter includes that
        // row.
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        ListView menu = root.findViewById(R.id.sliding_menu_list_view);
        // The badge view is kept and checked again after the push, so the row's view must be
        // updated in place rather than rebuilt.
        TextView badge = menu.getAdapter().getView(huddles, null, menu).findViewById(R.id.sliding_menu_item_count);
        assertEquals(View.GONE, badge.getVisibility());

        push("Sam: see you there", "{\"type\":\"groupMessage\",\"groupMessageId\":\"h-1\"}");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        // Group messages only update the count; no notification may be posted for them.
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());
    }

    @Test
    public void eventAndArticlePushesShowNotificationsWhoseTapOpensThem() throws Exception {
        push("Lions v Tigers kicks off soon", "{\"type\":\"event\",\"eventId\":\"ev-1\"}");
        push("Tigers sign new keeper", "{\"type\":\"article\",\"articleId\":\"n-19\"}");
        // One notification per push, each posted under its own id so the two do not replace each
        // other.
        assertEquals(2, shadowOf(mNotifications).size());

        Notification event = shadowOf(mNotifications).getNotification(R.id.notification_event_msg);
        assertEquals("New Event", event.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Lions v Tigers kicks off soon", event.extras.getString(Notification.EXTRA_TEXT));
        // Notifications must name a channel that exists, or the platform may drop them.
        assertNotNull(mNotifications.getNotificationChannel(event.getChannelId()));
        Intent opened = tap(event);
        assertEquals(EventDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ev-1", opened.getStringExtra("INTENT_EXTRA_EVENT_ITEM_ID"));

        Notification article = shadowOf(mNotifications).getNotification(R.id.notification_article_msg);
        assertEquals("Tigers sign new keeper", article.extras.getString(Notification.EXTRA_TEXT));
        opened = tap(article);
        assertEquals(NewsItemHtmlFragmentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n-19", opened.getStringExtra(NewsItemHtmlFragmentActivity.EXTRA_ITEM_DETAIL_ARTICLE_ID));
    }
}
