package com.galvezo.shared.fragments;

import static com.galvezo.EventRows.show;
import static com.galvezo.EventRows.signIn;
import static com.galvezo.shared.fragments.EventGroupHierarchyFragmentTest.content;
import static com.galvezo.shared.fragments.EventGroupHierarchyFragmentTest.retryAfterOfflineErrorShowsOnlyTheEmptyView;
import static com.galvezo.shared.fragments.EventGroupHierarchyFragmentTest.showMenuEntry;
import static com.galvezo.shared.fragments.EventGroupHierarchyFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.AppHost;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.ui.nav.FragmentFactory;
import com.galvezo.stubserver.ReplacementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LeagueTableFragmentTest {

    private ReplacementServer mServer;

    @Before
    public void setUp() {
        mServer = AppHost.start();
        signIn(mServer, "u-fan");
    }

    private static View view(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** The heading and table rows shown, a row's cells joined by spaces. */
    private static List<String> tables(Fragment league) {
        ViewGroup main = (ViewGroup) view(league, R.id.main_linear_layout);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof TableLayout) {
                TableLayout table = (TableLayout) main.getChildAt(i);
                for (int r = 0; r < table.getChildCount(); r++) {
                    ViewGroup row = (ViewGroup) table.getChildAt(r);
                    List<String> cells = new ArrayList<>();
                    for (int c = 0; c < row.getChildCount(); c++) {
                        cells.add(((TextView) row.getChildAt(c)).getText().toString());
                    }
                    lines.add(String.join(" ", cells));
                }
            } else {
                lines.add(((TextView) main.getChildAt(i)).getText().toString());
            }
        }
        return lines;
    }

    @Test
    public void leagueListOpensTheLeagueTable() {
        ApplicationRootNavActivity root = showMenuEntry(FragmentFactory.FragmentType.LEAGUE_TABLES);
        tap(root, "Premier League", "Premier League");
        Fragment league = content(root);
        assertEquals(LeagueTableFragment.class, league.getClass());
        AppHost.idleUntil("the table", () -> view(league, R.id.league_scroll_view).isShown());
        assertEquals(List.of("PREMIER LEAGUE", "Team P W D L F A GD Pts", "Lions 20 12 5 3 38 19 19 41",
                "Tigers 20 10 6 4 31 22 9 36", "Bears 20 3 5 12 17 45 -28 14"), tables(league));
        assertFalse(view(league, R.id.league_emtpy).isShown());
        assertTrue(mServer.requests().stream().anyMatch(r -> r.startsWith(ReplacementServer.API + "/eventgroup/leaguetable?app-id=")
                && r.contains("&auth-user=u-fan&") && r.endsWith("&eventgroupid=g-premier")));
        assertTrue(mServer.requests().stream().anyMatch(r -> r.contains("/eventgroup/standings?") && r.contains("eventgroupid=4d483d1fee59a7c1f5661c00")));
    }

    @Test
    public void retryAfterAnOfflineErrorThatFindsNoLeaguesHidesTheError() throws Exception {
        retryAfterOfflineErrorShowsOnlyTheEmptyView(mServer, FragmentFactory.FragmentType.LEAGUE_TABLES, "/eventgroup/standings");
    }

    @Test
    public void leagueWithoutATableShowsTheEmptyViewAndAFailedLoadTheErrorThatRetries() {
        Fragment empty = LeagueTableFragment.newInstance("g-test", "Test Series");
        show(empty);
        AppHost.idleUntil("the empty view", () -> view(empty, R.id.league_emtpy).isShown());
        assertFalse(view(empty, R.id.league_loading).isShown());

        String apiUrl = AppController.getInstance().getApiUrl();
        AppController.getInstance().setApiUrl(apiUrl + "/unknown");
        Fragment league = LeagueTableFragment.newInstance("g-premier", "Premier League");
        show(league);
        AppHost.idleUntil("the error view", () -> view(league, R.id.league_error).isShown());
        assertFalse(view(league, R.id.league_scroll_view).isShown());

        AppController.getInstance().setApiUrl(apiUrl);
        view(league, R.id.league_error).performClick();
        AppHost.idleUntil("the table", () -> view(league, R.id.league_scroll_view).isShown());
        assertEquals(5, tables(league).size());
        assertFalse(view(league, R.id.league_error).isShown());
    }
}
