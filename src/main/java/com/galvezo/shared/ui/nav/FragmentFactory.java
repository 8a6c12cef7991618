package com.galvezo.shared.ui.nav;

import androidx.fragment.app.Fragment;

/**
 * build should return the Fragment for a menu type. The default factory throws for any type it has
 * no case for.
 */
public interface FragmentFactory {

    public enum FragmentType{
        FEED,
        TRENDING,
        RECOMMENDED,
        LIVE_SCORES,
        RESULTS, MY_CHECK_INS, MY_FAVES, HUDDLES, LEAGUE_TABLES,
        SETTINGS,
        ASTRO_FANTASY,
        ASTRO_VIDEO,
        ASTRO_PROGRAMME_GUIDE,
        SUPER_RUGBY_LEAGUE,
        SUPER_RUGBY_STATIC_RULES,
        SUPER_RUGBY_STATIC_RECORDS,
        SUPER_RUGBY_STATIC_HISTORY,
        SUPER_RUGBY_STATIC_TEAM,
        SUPER_RUGBY_STATIC_RESULTS_VAULT,
        SUPER_RUGBY_STATIC_STATISTICS,
        SUPER_RUGBY_LIST_REFEREES,
        SUPER_RUGBY_LIST_PLAYERS,
        SUPER_RUGBY_LIST_ALL_TEAMS,
    }
    /**
     * Callers must not pass null. Legacy menu items carry no type.
     */
    public Fragment build(FragmentType fragmentType);

}
