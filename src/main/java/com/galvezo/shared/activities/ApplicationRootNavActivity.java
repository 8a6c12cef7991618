package com.galvezo.shared.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.ui.nav.GalvezoSlidingMenu;
import com.galvezo.shared.ui.nav.SlidingMenuItem;

/**
 * The root screen: a drawer with AppController's main menu, and the content of the chosen entry
 * in R.id.root_nav_activity_fragment_holder. It starts on menu entry 0 (the feed).
 * <p/>
 * Intent extras: INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX (int, -1 = none) shows that
 * menu entry. "INTENT_EXTRA_STARTING_FROM_SPLASH" and "ExtraSelectTab" are read by the feed from
 * getIntent(). When the activity is brought back (CLEAR_TOP / SINGLE_TOP), the new intent replaces
 * the old one and the content is shown again, so it reads the new extras.
 */
public class ApplicationRootNavActivity extends ActivityBase implements GalvezoSlidingMenu.SlidingMenuSelectionCallback {

    public static final String INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX = "INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX";
    private static final String SAVED_STATE_MENU_INDEX = "SAVED_STATE_MENU_INDEX";

    private GalvezoSlidingMenu mSlidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_root_nav);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mSlidingMenu = new GalvezoSlidingMenu(this, this);

        if (savedInstanceState == null) {
            showContentForIntent(getIntent());
        } else {
            // The fragment manager restores the content; only the highlight is restored here.
            mSlidingMenu.highlightIndex(savedInstanceState.getInt(SAVED_STATE_MENU_INDEX, 0));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showContentForIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_STATE_MENU_INDEX, mSlidingMenu.getSelectionIndex());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSlidingMenu.onDestroy();
    }

    /**
     * Shows the menu entry named by the intent, else the current entry again, else entry 0.
     */
    private void showContentForIntent(Intent intent) {
        int menuCount = AppController.getInstance().getMainNavItems().size();
        int index = intent.getIntExtra(INTENT_EXTRA_SHOW_CONTENT_BASED_ON_MENU_ITEM_INDEX, -1);
        if (index < 0 || index >= menuCount) {
            index = mSlidingMenu.getSelectionIndex();
        }
        if (index < 0 || index >= menuCount) {
            index = 0;
        }
        showMenuItem(AppController.getInstance().getMainNavItems().get(index), index);
    }

    /**
     * Replaces the content with the entry's fragment (dropping any hierarchy levels on the back
     * stack), highlights the row and closes the drawer.
     */
    private void showMenuItem(SlidingMenuItem item, int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction()
                .replace(R.id.root_nav_activity_fragment_holder, item.getFragmentToShow())
                .commit();
        mSlidingMenu.highlightIndex(position);
        mSlidingMenu.animateClose();
    }

    @Override
    public void menuItemSelected(SlidingMenuItem slidingMenuItem, int position) {
        showMenuItem(slidingMenuItem, position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (mSlidingMenu.isOpen()) {
                mSlidingMenu.animateClose();
            } else {
                mSlidingMenu.animateOpen();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mSlidingMenu.isOpen()) {
            mSlidingMenu.animateClose();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
