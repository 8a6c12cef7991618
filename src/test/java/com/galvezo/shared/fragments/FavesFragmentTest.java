package com.galvezo.shared.fragments;

import static com.galvezo.LikesRows.awaitRows;
import static com.galvezo.LikesRows.describe;
import static com.galvezo.LikesRows.signIn;
import static com.galvezo.LikesRows.tap;
import static org.junit.Assert.assertEquals;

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

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FavesFragmentTest {

    private static void select(ListView menu, int position) {
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppHost.idle(100);
    }

    @Test
    public void myFavesMenuEntryListsTheUsersLikesAndLeavingItSavesTheChanges() {
        ReplacementServer server = AppHost.start();
        signIn("u-fan");
        server.state.user("u-fan").groupLikes.add("g-football");
        ApplicationRootNavActivity root = Robolectric.buildActivity(ApplicationRootNavActivity.class).setup().get();
        ListView menu = root.findViewById(R.id.sliding_menu_list_view);
        select(menu, 4);
        ListView likes = root.findViewById(R.id.likes_list);
        awaitRows(likes, 3);
        assertEquals("My Favourites", ((TextView) root.findViewById(R.id.sub_title_text)).getText().toString());
        assertEquals("Lions on, Tigers on, Football on", describe(likes));

        tap(likes, "Tigers");
        tap(likes, "Football");
        select(menu, 0);
        AppHost.idleUntil("the likes saved", () -> server.state.user("u-fan").likes.equals(Set.of("a-lions")));
        assertEquals(Set.of(), server.state.user("u-fan").groupLikes);
    }
}
