package com.galvezo.shared.ui.nav;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Wraps the drawer and its list. Row positions index the same list as
 * AppController.getMainNavItems(), because the adapter data is built from that list.
 */
public class GalvezoSlidingMenu {

    public static interface SlidingMenuSelectionCallback extends DrawerLayout.DrawerListener{
        public void menuItemSelected(SlidingMenuItem slidingMenuItem, int position);
    }

    private DrawerLayout mDrawerLayout;
    private SimpleAdapterWithSelection mAdapter;
    /**
     * -1 means no row is highlighted.
     */
    private int mSelectionIndex = -1;
    private List<SlidingMenuItem> mSlidingMenuItems;

    private Observer mCurrentCountObserver;

    //hack to access the Selected State Ints from Java
    public static class ViewHackToExposeStateInts extends View {
        public static final int[] SELECTED_STATE_SET = View.SELECTED_STATE_SET;

        public ViewHackToExposeStateInts(Context context) {
            super(context);
        }

    }

    public class SimpleAdapterWithSelection extends SimpleAdapter {

        public SimpleAdapterWithSelection(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        public void setSelection(int index) {
            mSelectionIndex = index;
        }

        // The selected row is styled by hand with the selected-state text colour and icon drawable
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            // Passing null instead of convertView makes SimpleAdapter inflate a fresh row every
            // time. That way the selected styling applied by hand never carries over to another
            // position.
            View view = super.getView(position, null, parent);
            if (position == mSelectionIndex) {

                TextView textView = ((TextView) view.findViewById(R.id.sliding_menu_item_text));
                ColorStateList textColors = textView.getTextColors();
                // White is used only if the text colours define no selected state.
                textView.setTextColor(textColors.getColorForState(ViewHackToExposeStateInts.SELECTED_STATE_SET, Color.WHITE));

                ImageView imageView = ((ImageView) view.findViewById(R.id.sliding_menu_item_icon));
                imageView.setSelected(true);
                // The icon must be a StateListDrawable. After setSelected(true), its current frame
                // is the selected one, and setting that frame directly fixes the selected look.
                StateListDrawable stateListDrawable = ((StateListDrawable) imageView.getDrawable());
                imageView.setImageDrawable(stateListDrawable.getCurrent());
            }

            //Add unread count on Huddles menu
            final TextView counter = (TextView) view.findViewById(R.id.sliding_menu_item_count);
            // This position must also be valid in getMainNavItems(), which holds as long as the
            // list is unchanged since populateWithMenuItems.
            final SlidingMenuItem slidingMenuItem = AppController.getInstance().getMainNavItems().get(position);
            FragmentFactory.FragmentType fragmentType = slidingMenuItem.getFragmentType();
            if(fragmentType == FragmentFactory.FragmentType.HUDDLES){
                counter.setVisibility(View.VISIBLE);
                // Only the latest Huddles observer is kept in mCurrentCountObserver: the one of the
                // row made before is dropped here, and onDestroy removes the last.
                LiveUnreadHuddleTracker.getInstance().deleteObserver(mCurrentCountObserver);
                mCurrentCountObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object data) {
                        setCountView(counter);

                    }
                };
                //Keep the observer on the view so it can be removed later
                view.setTag(mCurrentCountObserver);
                //Observe changes to Count
                LiveUnreadHuddleTracker.getInstance().addObserver(mCurrentCountObserver);
                //Set initial count
                setCountView(counter);
            }else{
                counter.setVisibility(View.GONE);
                if(view.getTag() != null) {
                    Observer backRefObserver = (Observer) view.getTag();
                    LiveUnreadHuddleTracker.getInstance().deleteObserver(backRefObserver);
                }
            }

            return view;
        }
    }

    public GalvezoSlidingMenu(Activity activity, SlidingMenuSelectionCallback slidingMenuSelectionCallback) {
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        //Set a listener on the drawerLayout
        mDrawerLayout.setDrawerListener(slidingMenuSelectionCallback);

        //Populate the list
        populateWithMenuItems(activity, slidingMenuSelectionCallback);
    }

    /**
     * notifyDataSetChanged rebuilds the rows, so the highlight moves to the new index.
     */
    public void highlightIndex(int index) {
        mSelectionIndex = index;
        mAdapter.setSelection(index);
        mAdapter.notifyDataSetChanged();
        mDrawerLayout.invalidate();
    }

    public int getSelectionIndex() {
        return mSelectionIndex;
    }

    private void populateWithMenuItems(Activity activity, SlidingMenuSelectionCallback slidingMenuSelectionCallback) {
        ListView listView = (ListView) activity.findViewById(R.id.sliding_menu_list_view);

        // Kept so click positions map back to the same items the adapter was built from.
        List<SlidingMenuItem> addedItems = AppController.getInstance().getMainNavItems();
        mSlidingMenuItems = addedItems;

        List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();

        String[] mapFrom = {"text", "icon"};
        int[] mapTo = {R.id.sliding_menu_item_text, R.id.sliding_menu_item_icon};
        for (SlidingMenuItem item : addedItems) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("text", activity.getString(item.getButtonStringResId()));
            // The icon is stored as a resource id string. SimpleAdapter binds a numeric string to
            // an ImageView as an image resource.
            map.put("icon", String.valueOf(item.getIconResId()));
            listItems.add(map);
        }
        mAdapter = new SimpleAdapterWithSelection(activity,
                listItems, R.layout.list_item_sliding_menu_item,
                mapFrom, mapTo);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        //If we click on the same view again we animate close the menu
                        if (position == mSelectionIndex) {
                            animateClose();
                        }
                        slidingMenuSelectionCallback.menuItemSelected(mSlidingMenuItems.get(position), position);


                    }
                }
        );

    }

    public void hideMenuIn(int ms) {
        mDrawerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateClose();
            }
        }, ms);
    }

    public void animateOpen() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void animateClose() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public boolean isOpen() {
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void lockOpen() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }

    public void lockClosed() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void unlock() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * A count of 0 hides the badge. Any other count is shown as its number, e.g. 3 gives "3".
     */
    private void setCountView(final TextView view) {
        int onlineUnreadCount = LiveUnreadHuddleTracker.getInstance().getOnlineUnreadCount();
        if(onlineUnreadCount == 0){
            view.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
        }
        view.setText(onlineUnreadCount + "");
    }

    /**
     * Removes only the latest Huddles observer from the shared tracker.
     */
    public void onDestroy() {
        if(mCurrentCountObserver != null){
            LiveUnreadHuddleTracker.getInstance().deleteObserver(mCurrentCountObserver);
        }
    }

}
