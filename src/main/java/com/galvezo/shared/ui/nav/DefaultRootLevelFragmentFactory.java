package com.galvezo.shared.ui.nav;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fragments.MainFeedFragment;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.fragments.EventGroupHierarchyFragment;
import com.galvezo.shared.fragments.EventResultsByGroupIdFragment;
import com.galvezo.shared.fragments.FavesFragment;
import com.galvezo.shared.fragments.HuddlesListFragment;
import com.galvezo.shared.fragments.MyCheckInsEventsFragment;
import com.galvezo.shared.fragments.RecommendedEventsFragment;
import com.galvezo.shared.fragments.SettingsFragment;
import com.galvezo.shared.fragments.StandingsListHierarchyFragment;
import com.galvezo.shared.fragments.TrendingEventsFragment;
import com.galvezo.shared.fragments.UpcomingEventsByGroupIdFragment;

/**
 * Types with no case here, such as the other ASTRO_ and the SUPER_RUGBY_ types, end in the
 * RuntimeException. A null type throws NullPointerException at the switch.
 */
public class DefaultRootLevelFragmentFactory implements FragmentFactory {
    @Override
    public Fragment build(FragmentType fragmentType) {
        switch (fragmentType) {
            case FEED:
                return new MainFeedFragment();
            case TRENDING:
                return new TrendingEventsFragment();
            case RECOMMENDED:
                return new RecommendedEventsFragment();
            case LIVE_SCORES:
                // Apps with a sports-type hierarchy get the hierarchy browser. Others get a list
                // for the app's single group id.
                if (AppController.getInstance().hasSportsTypeHierarchy()) {
                    return EventGroupHierarchyFragment.newInstance(null, EventGroupHierarchyFragment.TypeToShow.LIVE_SCORES);
                }
                return UpcomingEventsByGroupIdFragment.newInstance(AppController.getInstance().getGroupId(), null);
            case RESULTS:
                if (AppController.getInstance().hasSportsTypeHierarchy()) {
                    return EventGroupHierarchyFragment.newInstance(null, EventGroupHierarchyFragment.TypeToShow.RESULTS);
                }
                return EventResultsByGroupIdFragment.newInstance(AppController.getInstance().getGroupId(), null);
            case LEAGUE_TABLES:
                return new StandingsListHierarchyFragment();
            case MY_CHECK_INS:
                return new MyCheckInsEventsFragment();
            case MY_FAVES:
                return new FavesFragment();
            case SETTINGS:
                return new SettingsFragment();
            case HUDDLES:
                return new HuddlesListFragment();
            case ASTRO_VIDEO:
                return EventGroupHierarchyFragment.newInstance(null, EventGroupHierarchyFragment.TypeToShow.VIDEO);
            default:
                throw new RuntimeException("no case for " + fragmentType.name());
        }
    }
}
