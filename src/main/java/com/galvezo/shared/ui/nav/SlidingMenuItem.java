package com.galvezo.shared.ui.nav;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.util.AppController;

/**
 * A menu entry either names a FragmentType or, if built with buildMenuItemToShowLegacy, has a null
 * type and the legacy flag set.
 */
public class SlidingMenuItem {

    private int mIconResId;
    private int mButtonStringResId;
    private final FragmentFactory.FragmentType mFragmentType;
    private final boolean mShowLegacyFeedActivity;

    private SlidingMenuItem(int iconResId, int buttonStringResId, FragmentFactory.FragmentType fragmentType, boolean showLegacyFeedActivity){
        mIconResId = iconResId;
        mButtonStringResId = buttonStringResId;
        mFragmentType = fragmentType;
        mShowLegacyFeedActivity = showLegacyFeedActivity;
    }

    public static SlidingMenuItem buildMenuItem(int iconResId, int buttonStringResId, FragmentFactory.FragmentType fragmentType){
        return new SlidingMenuItem(iconResId, buttonStringResId, fragmentType, false);
    }

    /**
     * Items built here have no FragmentType, so check isShowLegacyFeedActivity before calling
     * getFragmentToShow.
     */
    public static SlidingMenuItem buildMenuItemToShowLegacy(int iconResId, int buttonStringResId){
        return new SlidingMenuItem(iconResId, buttonStringResId, null, true);
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getButtonStringResId() {
        return mButtonStringResId;
    }

    /**
     * Builds through the app-wide factory on each call. With a null type, the default factory
     * throws at its switch.
     */
    public Fragment getFragmentToShow(){
        FragmentFactory fragmentFactory = AppController.getInstance().getFragmentFactory();
        return fragmentFactory.build(mFragmentType);
    }

    public boolean isShowLegacyFeedActivity() {
        return mShowLegacyFeedActivity;
    }

    public FragmentFactory.FragmentType getFragmentType() {
        return mFragmentType;
    }
}
