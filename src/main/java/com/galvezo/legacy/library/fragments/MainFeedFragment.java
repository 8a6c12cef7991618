/*
 * Hosts a two-page ViewPager, page 0 being the general feed and page 1 the user's own feed, with
 * custom tab views kept in step with it. Tab clicks move the pager, and page changes come back
 * through onPageSelected to highlight the matching tab and send an analytics event through
 * DataLayer and TagUtil. The starting tab follows the stored "HasLikes" flag, except for one app
 * id that always starts on page 0. A SpiceManager, started in onStart and stopped in onStop, runs
 * the app config download once when the activity was opened from the splash screen.
 * addLikesOrPickTeamsButtonPressed opens the likes screen that fits the user's state and makes the
 * next onStart pick the tab again.
 */
package com.galvezo.legacy.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.adapters.MainListViewPageAdapter;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.AppConfigCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetUnreadCall;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;

import java.util.Map;

public class MainFeedFragment extends Fragment implements ViewPager.OnPageChangeListener {


    /**
     * Only the presence of this extra is checked; its value is never read.
     */
    public static final String INTENT_EXTRA_STARTING_FROM_SPLASH = "INTENT_EXTRA_STARTING_FROM_SPLASH";
    /**
     * When this extra equals TAB_RECOMENDED, setupViewPager moves to page 1 after the first
     * layout.
     */
    public static final String EXTRA_SELECT_TAB = "ExtraSelectTab";
    public static final String TAB_RECOMENDED = "RECOMENDED";

    private ViewPager mViewPager;
    private MainListViewPageAdapter mViewPageAdapter;
    private View mAllTab, mFeedTab;

    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);
    /**
     * onSaveInstanceState always writes this key, so any state restored from a bundle makes the
     * download check return early.
     */
    public static final String SAVED_STATE_SHOWN_INTERSTITIAL = "SAVED_STATE_SHOWN_INTERSTITIAL";
    private ImageView mAllTabImageText;
    /**
     * Set when the likes screen is opened so that returning to this fragment re-reads "HasLikes"
     * and picks the tab again.
     */
    private boolean mAddLikesButtonPressed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Only inflates here; the lookups run in onActivityCreated because they go through
        // getView().
        return inflater.inflate(R.layout.fragment_main_feeds, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: getElements sets mViewPager for setupViewPager, and the tab views must
        // exist before showFeedTabIfLikesExist, because setTab and onPageSelected both call
        // showCustomTabSelected, which touches them.
        getElements();
        setupViewPager();
        setupCustomTabs();
        showFeedTabIfLikesExist();

        //download all unread huddle id's
        HuddlesGetUnreadCall.doAsyncGet(null);

        checkIfNeedToDownloadAppConfigFileAndShowMarvelAds(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());

        // Clearing the flag keeps later starts that did not come back from the likes screen from
        // resetting the tab.
        if (mAddLikesButtonPressed) {
            //set when the add likes / pick teams button was pressed
            showFeedTabIfLikesExist();
            mAddLikesButtonPressed = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mSpiceManager.shouldStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_STATE_SHOWN_INTERSTITIAL, true);
    }

    /////////////////////////
    // custom tabs

    private void setupCustomTabs() {
        mAllTab = getView().findViewById(R.id.main_list_custom_tab_all);
        mAllTabImageText = (ImageView) getView().findViewById(R.id.main_list_custom_tab_all_image_txt);

        mFeedTab = getView().findViewById(R.id.main_list_custom_tab_feed);

        TabClickListener clickListener = new TabClickListener();
        mAllTab.setOnClickListener(clickListener);
        mAllTabImageText.setOnClickListener(clickListener);
        mFeedTab.setOnClickListener(clickListener);


        // When the "all" tab label matches one of two specific brand names, ignoring case, the
        // text tab is hidden and the image tab is shown with that brand's drawable.
        if (getString(R.string.tab_all).equalsIgnoreCase("ESPN Cricinfo")) {
            mAllTab.setVisibility(View.GONE);
            mAllTabImageText.setVisibility(View.VISIBLE);
            mAllTabImageText.setImageResource(R.drawable.tab_all_espn);
        } else if (getString(R.string.tab_all).equalsIgnoreCase("Astro")) {
            mAllTab.setVisibility(View.GONE);
            mAllTabImageText.setVisibility(View.VISIBLE);
            mAllTabImageText.setImageResource(R.drawable.tab_all_astro);

        }
    }

    /**
     * Both "all" tab views are marked selected since either may be the visible one. Each call
     * sends an event, so setTab sends one here and can send another when its setCurrentItem
     * changes the page and onPageSelected runs.
     */
    private void showCustomTabSelected(int tab) {
        switch (tab) {
            case 0:
                mAllTab.setSelected(true);
                mAllTabImageText.setSelected(true);

                mFeedTab.setSelected(false);

                Map<String, Object> allTabSelectedEvent =
                        DataLayer.mapOf("event", "userAction",
                                "screenName", "Feeds",
                                "eventCategory", "Navigation",
                                "eventAction", "Feeds Option",
                                "eventLabel", "Astro"
                               );
                TagUtil.tagEvent(getActivity(),allTabSelectedEvent);

                break;
            case 1:
                mAllTab.setSelected(false);
                mAllTabImageText.setSelected(false);

                mFeedTab.setSelected(true);

                Map<String, Object> feedTabSelectedEvent =
                        DataLayer.mapOf("event", "userAction",
                                "screenName", "Feeds",
                                "eventCategory", "Navigation",
                                "eventAction", "Feeds Option",
                                "eventLabel", "galvezo"
                               );
                TagUtil.tagEvent(getActivity(),feedTabSelectedEvent);
                break;
            default:
                // Only positions 0 and 1 exist; an adapter with a third page would make
                // onPageSelected throw here.
                throw new RuntimeException("tab does not exist:" + tab);
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The text tab and the image tab both lead to page 0.
            if (v.getId() == R.id.main_list_custom_tab_all || v.getId() == R.id.main_list_custom_tab_all_image_txt) {
                showCustomTabSelected(0);
                mViewPager.setCurrentItem(0);

            } else if (v.getId() == R.id.main_list_custom_tab_feed) {
                showCustomTabSelected(1);
                mViewPager.setCurrentItem(1);
            } else throw new RuntimeException("no matching id");

        }
    }

    ///////////////////
    // Should we select news feed when user has previous likes

    private void showFeedTabIfLikesExist() {
        //the astro app only shows the global tab
        if(!TextUtils.equals("astro-android",AppController.getInstance().getGalvezoAppId())){
            // With no stored value the default false selects page 0.
            boolean hasLikes = SharedPreferencesUtil.getPreferences().getBoolean("HasLikes", false);
            setTab(hasLikes ? 1 : 0);
        }else{
            setTab(0);
        }
    }

    private void setTab(int tabNumber) {
        showCustomTabSelected(tabNumber);
        // If the page actually changes, onPageSelected will call showCustomTabSelected again for
        // the same tab.
        mViewPager.setCurrentItem(tabNumber);
    }

    ////////////////////
    // Marvel ads

    private void checkIfNeedToDownloadAppConfigFileAndShowMarvelAds(Bundle bundledState) {

        //don't download appconfig if not starting from the splash screen.
        if (!getActivity().getIntent().hasExtra(INTENT_EXTRA_STARTING_FROM_SPLASH)) {
            // Without the splash extra, as when the activity is opened from anywhere else, no
            // config request is made.
            return;
        }

        //we already showed an interstitial ad so dont show ads for this fragment.
        if (bundledState != null) {
            // containsKey is enough, since the saved value is always true.
            if (bundledState.containsKey(SAVED_STATE_SHOWN_INTERSTITIAL)) {
                return;
            }
        }

        //now download
        AppConfigCall appConfigCall = new AppConfigCall();

        // Passing null means no listener handles the result here.
        mSpiceManager.execute(appConfigCall, null);


    }

    /////////////////
    // tab managment

    protected void getElements() {
        mViewPager = (ViewPager) getView().findViewById(R.id.main_list_viewpager);
    }

    private void setupViewPager() {


        // Registered before setAdapter and before any setCurrentItem, so every page change updates
        // the tabs.
        mViewPager.setOnPageChangeListener(this);

        mViewPageAdapter = new MainListViewPageAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mViewPageAdapter);

        if (getActivity().getIntent().hasExtra(EXTRA_SELECT_TAB)) {
            if (getActivity().getIntent().getStringExtra(EXTRA_SELECT_TAB).equals(TAB_RECOMENDED)) {


                // Waits for the first global layout before selecting page 1, then removes itself
                // so it runs only once.
                mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        mViewPager.setCurrentItem(1);

                        mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });

            }

        }
    }


    ///////////////////
    // ViewPager OnPageChangedListener

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tabs in step when the user swipes between pages.
        showCustomTabSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void addLikesOrPickTeamsButtonPressed() {

        // Set before the new activity starts so the onStart on return refreshes the tab.
        mAddLikesButtonPressed = true;

        // Users with likes get the check list of all likes; otherwise apps without a sports
        // hierarchy open the check list for the app's root group with a null name, and the rest
        // open the hierarchy screen.
        if (SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false)) {
            Intent i = new Intent(getActivity(), LikesCheckListFragmentActivity.class);
            i.putExtra("LikesType", LikesCheckListFragmentActivity.LIKES_TYPE_ALL);
            startActivity(i);
        } else {
            if (!AppController.getInstance().hasSportsTypeHierarchy()) {
                startActivity(LikesCheckListFragmentActivity.getIntent(getActivity(), AppController.getInstance().getGroupId(), null));
            } else {
                startActivity(new Intent(getActivity(), LikesHierarchyFragmentActivity.class));
            }
        }
    }
}
