package com.galvezo.shared.fragments;

import static com.galvezo.LikesRows.nextStarted;
import static com.galvezo.LikesRows.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesFragmentActivityBase;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendedEventsFragmentTest {

    private static void assertWhenDoneIsTheRootScreen(Intent intent) {
        assertEquals(ApplicationRootNavActivity.class, intent.getSerializableExtra(LikesFragmentActivityBase.INTENT_EXTRA_ACTIVITY_WHEN_DONE));
        // Done brings the root screen back on the Recommended entry.
        assertEquals(7, intent.getIntExtra(LikesFragmentActivityBase.INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE, 0));
    }

    @Test
    public void pickTeamsOpensTheHierarchyOrTheAppGroupChecklist() {
        AppHost.start();
        signIn("u-sam");
        ApplicationRootNavActivity root = EventGroupHierarchyFragmentTest.showMenuEntry(FragmentFactory.FragmentType.RECOMMENDED);
        AppHost.idleUntil("the pick-teams button",
                () -> root.findViewById(R.id.include_no_likes_pick_teams) != null && root.findViewById(R.id.include_no_likes_pick_teams).isShown());
        View pickTeams = root.findViewById(R.id.include_no_likes_pick_teams);

        pickTeams.performClick();
        Intent hierarchy = nextStarted();
        assertEquals(LikesHierarchyFragmentActivity.class.getName(), hierarchy.getComponent().getClassName());
        assertWhenDoneIsTheRootScreen(hierarchy);

        AppController.getInstance().setHasSportsTypeHierarchy(false);
        try {
            pickTeams.performClick();
        } finally {
            AppController.getInstance().setHasSportsTypeHierarchy(true);
        }
        Intent checklist = nextStarted();
        assertEquals(LikesCheckListFragmentActivity.class.getName(), checklist.getComponent().getClassName());
        assertEquals(AppController.getInstance().getGroupId(), checklist.getStringExtra(LikesCheckListFragmentActivity.EXTRA_GROUP_ID));
        assertWhenDoneIsTheRootScreen(checklist);
    }
}
