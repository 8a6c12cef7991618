package com.galvezo.shared.fragments;

import static com.galvezo.LikesRows.awaitRows;
import static com.galvezo.LikesRows.describe;
import static com.galvezo.LikesRows.signIn;
import static com.galvezo.LikesRows.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FavesFragmentTest {

    private static void select(ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppHost.idle(100);
    }

    /** Waits for the likes saves started so far (AsyncTask's default executor runs them in order), then runs their answers. */
    private static void awaitSaves() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        AppHost.idle(50);
    }

    @Test
    public void myFavesMenuEntryListsTheUsersLikesAndLeavingItSavesTheChangesOnce() throws Exception {
        ReplacementServer server = AppHost.start();
        signIn("u-fan");
        server.state.user("u-fan").groupLikes.add("g-football");
        ActivityController<ApplicationRootNavActivity> controller = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup();
        ApplicationRootNavActivity root = controller.get();
        ListView menu = root.findViewById(R.id.sliding_menu_list_view);
        select(menu, 4);
        ListView likes = root.findViewById(R.id.likes_list);
        awaitRows(likes, 3);
        assertEquals("My Favourites", ((TextView) root.findViewById(R.id.sub_title_text)).getText().toString());
        assertEquals("Lions on, Tigers on, Football on", describe(likes));

        tap(likes, "Tigers");
        tap(likes, "Football");
        controller.pause().stop();
        awaitSaves();
        assertEquals(Set.of("a-lions"), server.state.user("u-fan").likes);
        assertEquals(Set.of(), server.state.user("u-fan").groupLikes);

        // Tigers picked again elsewhere: the next stop of the root screen does not send the old delete again.
        server.state.user("u-fan").likes.add("a-tigers");
        controller.restart().resume().pause().stop();
        awaitSaves();
        assertEquals(Set.of("a-lions", "a-tigers"), server.state.user("u-fan").likes);
    }
}
