/*
 * Shows a pull-to-refresh list of events grouped under day headings, filled page by page from a
 * remote request that each subclass makes in doWebCall and drawn row by row through the subclass's
 * AdapterDelegate. Results flow from the listener built in beginLegacyStyleRemoteDataLoad into
 * mEventItems, and EventAdapter regroups that list by formatted day each time it is notified. The
 * fragment moves between a fading loading overlay, a tappable error view, an empty-state view, the
 * list itself and, when hasPagedData is true, a footer whose LOADING, ERROR or HIDDEN state drives
 * paging and retries. mEventItems and mHasMoreData are saved with the instance state and decide
 * whether onStart loads or just shows what it has.
 */
package com.galvezo.shared.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsCallBase;
import com.galvezo.shared.ui.ViewConstants;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.shared.ui.view.widgets.GroupedListView;
import com.galvezo.shared.ui.view.widgets.PagedGroupedListAdapter;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the request, whether paging is on, the empty-state texts and the row renderer;
 * all loading and view state is kept here.
 */
public abstract class RootEventFragment extends FragmentAnimHack implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SAVED_STATE_HAS_MORE_DATA = "SAVED_STATE_HAS_MORE_DATA";
    private static final String SAVED_STATE_EVENT_DATA = "SAVED_STATE_EVENT_DATA";
    /**
     * Rows asked for per request and also the end-of-data test: a reply shorter than getPageSize()
     * stops paging.
     */
    private static final int DEFAULT_PAGE_SIZE = 30;
    //data
    private ArrayList<EventItem> mEventItems = new ArrayList<EventItem>();
    /**
     * Reads mEventItems directly when it rebuilds, so any change to that list shows only after a
     * notify.
     */
    private EventAdapter mListAdapter = new EventAdapter();
    /**
     * Starts true, turns false after a short page and turns true again on a full reload; gates
     * both the first load in onStart and footer paging.
     */
    private boolean mHasMoreData = true;
    //views
    private View rootView;
    private SwipeRefreshLayout swipeContainer;
    private GroupedListView mPtrList;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyDataView;
    private TextView mEmptyDataTitle;
    private TextView mEmptyDataDetail;
    private View mLoadingFooter;
    /**
     * Set to HIDDEN by setupListView for paged lists and left null otherwise, so the footer checks
     * below never match when paging is off.
     */
    private FooterViewState mCurrentFooterViewState;
    private ViewGroup mEmptyDataExtraViewWrapper;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_generic_grouped_list_with_loading, container, false);
        swipeContainer = rootView.findViewById(R.id.ptr_layout);
        swipeContainer.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from offset 0; old rows are cleared only when the reply
        // succeeds, so they stay on screen meanwhile.
        beginLegacyStyleRemoteDataLoad(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPtrList = (GroupedListView) view.findViewById(R.id.generic_ptr_list);
        mLoadingView = view.findViewById(R.id.generic_ptr_list_loading);
        mErrorView = view.findViewById(R.id.generic_ptr_list_error);
        mErrorView.setOnClickListener(this);
        mEmptyDataView = view.findViewById(R.id.generic_ptr_list_empty_data);
        mEmptyDataTitle = (TextView) view.findViewById(R.id.no_data_title);
        mEmptyDataDetail = (TextView) view.findViewById(R.id.no_data_detail);
        // These abstract getters run during view creation, so subclasses must be able to answer
        // them by then.
        mEmptyDataTitle.setText(getEmptyDataTitle());
        mEmptyDataDetail.setText(getEmptyDataDetail());
        mEmptyDataExtraViewWrapper = (ViewGroup) view.findViewById(R.id.no_data_extra_view_wrapper);
        inflateExtraEmptyView(mEmptyDataExtraViewWrapper);
        // Attaches the adapter and, for paged lists, the footer before any restored data is
        // notified below.
        setupListView();
        //restore data
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_HAS_MORE_DATA)) {
                mHasMoreData = savedInstanceState.getBoolean(SAVED_STATE_HAS_MORE_DATA);
            }
            if (savedInstanceState.containsKey(SAVED_STATE_EVENT_DATA)) {
                // The restored list replaces the instance the adapter reads, so the notify on the
                // next line regroups from it.
                mEventItems = (ArrayList<EventItem>) savedInstanceState.getSerializable(SAVED_STATE_EVENT_DATA);
                mListAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //delay the first load or content display by 500ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //no longer shown, nothing to load
                if (!isVisible()) {
                    return;
                }
                //if there is no data and there *should* be, load it
                if ((mEventItems == null || mEventItems.size() == 0) && mHasMoreData) {
                    showLoadingView(true);
                    loadRemoteDataIfNetworkConnection();
                } else {
                    showContentOrEmptyView();
                }
            }
        }, 500);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored whole so that onViewCreated can rebuild the list without a network round trip.
        outState.putSerializable(SAVED_STATE_EVENT_DATA, mEventItems);
        outState.putSerializable(SAVED_STATE_HAS_MORE_DATA, mHasMoreData);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //release observers held by the visible rows
        int vCount = mPtrList.getChildCount();
        for (int i = 0; i < vCount; ++i) {
            View currentView = mPtrList.getChildAt(i);
            mListAdapter.doObserverCleanUp(currentView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.generic_ptr_list_error) {
            // The error view is shown while the list holds no items, so this retry normally asks
            // for offset 0.
            loadRemoteDataIfNetworkConnection();
        }
    }

    public List<EventItem> getEventItems() {
        return mEventItems;
    }

    public void addEventItems(EventItem[] itemArray) {
        // Appends without checking for duplicates and does not notify the adapter; the load
        // callback notifies right after calling it.
        mEventItems.addAll(Arrays.asList(itemArray));
    }

    private void animateInContentViewIfNotVis() {
        // Fades the list in only the first time it becomes visible, so later refreshes don't flash
        // it.
        if (mPtrList.getVisibility() != View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            mPtrList.setVisibility(View.VISIBLE);
            mPtrList.startAnimation(animation);
        }
    }

    protected void showLoadingView(boolean show) {
        if (show) {
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnimation(animation);
        } else {
            // Skips a fade-out on an overlay that is already hidden.
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                return;
            }
            AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(ViewConstants.LOADING_ANIMATION_MS);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility drops to GONE only after the fade ends, so the fade-out is
                    // actually seen.
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mLoadingView.startAnimation(animation);
        }
    }

    private void loadRemoteDataIfNetworkConnection() {
        // Offline, no request is made; a page load in progress turns the footer to its retry
        // state, otherwise the full-screen error view appears.
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad(false);
        } else {
            showLoadingView(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            // A page load keeps the items shown; its footer offers the retry.
            if (mCurrentFooterViewState == FooterViewState.LOADING) {
                showPagedFooterView(FooterViewState.ERROR);
            } else {
                mErrorView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void beginLegacyStyleRemoteDataLoad(final boolean reloadAll) {
        // A full reload re-enables paging even after an earlier short page had ended it.
        if (reloadAll) {
            mHasMoreData = true;
        }

        //a retry from the error footer shows the loading footer again
        if (mCurrentFooterViewState != null && mCurrentFooterViewState == FooterViewState.ERROR) {
            showPagedFooterView(FooterViewState.LOADING);
        }
        doWebCall(new WebApiResponseTaskListener<EventItem[]>() {
            @Override
            public void onLoadComplete(Integer apiResponseCode, EventItem[] data) {
                // A reply arriving after the fragment is hidden or removed is dropped without
                // touching any views.
                if (!isVisible()) {
                    return;
                }
                // Stops the pull-to-refresh spinner whether the call succeeded or failed.
                swipeContainer.setRefreshing(false);
                boolean showError = false;
                showLoadingView(false);
                // A null array is the failure signal from doWebCall.
                if (data == null) {
                    XLog.e("FAIL");
                    FragmentActivity activity = getActivity();
                    if (hasPagedData()) {
                        showPagedFooterView(FooterViewState.ERROR);
                    }
                    if (activity != null) {
                        Toast.makeText(activity, "Error getting event data", Toast.LENGTH_SHORT).show();
                    }
                    //only show error if there are no cached items showing
                    if (mEventItems.size() == 0) {
                        showError = true;
                    }
                } else {
                    XLog.d("success");
                    //Stop requesting pages if the last page returned was less than a full page
                    if (data.length < getPageSize()) {
                        mHasMoreData = false;
                    }

                    //Hide the footer view if there are no more pages left
                    if (hasPagedData() && !mHasMoreData) {
                        showPagedFooterView(FooterViewState.HIDDEN);
                    }
                    // Clearing only on success means a failed refresh keeps the old rows.
                    if (reloadAll) {
                        mEventItems.clear();
                    }
                    addEventItems(data);
                    mListAdapter.notifyDataSetChanged();
                    showContentOrEmptyView();
                }
                // Runs for both outcomes, so a success or a failure with rows listed hides an
                // error view left from earlier.
                mErrorView.setVisibility(showError ? View.VISIBLE : View.GONE);
            }
        }, reloadAll ? 0 : mEventItems.size());
    }

    /**
     * Must report through the listener, passing null on failure; offset is how many items to skip.
     */
    protected abstract void doWebCall(WebApiResponseTaskListener<EventItem[]> webApiResponseTaskListener, int offset);

    /**
     * Passes the current page size along, so a subclass overriding getPageSize changes both the
     * request and the end-of-data test.
     */
    protected void doAsyncGet(EventsCallBase call, int offset, WebApiResponseTaskListener<EventItem[]> responseListener) {
        call.doAsyncGet(getActivity(), offset, getPageSize(), responseListener);
    }

    /**
     * Decides whether a footer is added and whether reaching the list end loads more.
     */
    protected abstract boolean hasPagedData();

    protected View getEmptyStateView() {
        return mEmptyDataView;
    }


    protected abstract String getEmptyDataTitle();

    protected abstract String getEmptyDataDetail();

    /**
     * Does nothing by default; subclasses may add views to the empty state.
     */
    protected void inflateExtraEmptyView(ViewGroup container) {

    }

    public boolean shouldRemoveFromListOnCheckout() {
        return false;
    }

    protected int getPageSize() {
        return DEFAULT_PAGE_SIZE;
    }

    /**
     * The list is faded in only when items exist; an empty result shows the empty-state view
     * instead.
     */
    protected void showContentOrEmptyView() {
        if (getEventItems().size() == 0) {
            mEmptyDataView.setVisibility(View.VISIBLE);
        } else {
            mEmptyDataView.setVisibility(View.GONE);
            animateInContentViewIfNotVis();
        }
    }

    private void setupListView() {
        mPtrList.setDividerHeight(0);
        if (hasPagedData()) {
            // The footer begins hidden and only shows its spinner or retry row when a page load
            // starts or fails.
            mLoadingFooter = getLayoutInflater(null).inflate(R.layout.loading_list_footer_with_refresh, mPtrList, false);
            mLoadingFooter.setOnClickListener(new FooterClickListener());
            mPtrList.addFooterView(mLoadingFooter);
            this.showPagedFooterView(FooterViewState.HIDDEN);
        }
        mPtrList.setAdapter(mListAdapter);
    }

    /**
     * Needs the footer created in setupListView, so it may only run when hasPagedData is true; the
     * state is recorded first so click and retry checks see it.
     */
    private void showPagedFooterView(FooterViewState footerViewState) {
        mCurrentFooterViewState = footerViewState;
        switch (footerViewState) {
            case LOADING:
                (mLoadingFooter.findViewById(R.id.loading_list_footer_loading)).setVisibility(View.VISIBLE);
                (mLoadingFooter.findViewById(R.id.loading_list_footer_error)).setVisibility(View.GONE);
                break;
            case ERROR:
                (mLoadingFooter.findViewById(R.id.loading_list_footer_loading)).setVisibility(View.GONE);
                (mLoadingFooter.findViewById(R.id.loading_list_footer_error)).setVisibility(View.VISIBLE);
                break;
            case HIDDEN:
                (mLoadingFooter.findViewById(R.id.loading_list_footer_loading)).setVisibility(View.GONE);
                (mLoadingFooter.findViewById(R.id.loading_list_footer_error)).setVisibility(View.GONE);
                break;
        }
    }

    public class FooterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Taps are ignored unless the footer shows its error, so tapping during a load starts
            // no second request.
            if (mCurrentFooterViewState == FooterViewState.ERROR) {
                beginLegacyStyleRemoteDataLoad(false);
            }
        }
    }

    /**
     * Groups mEventItems under day labels in the order each label first appears, and renders
     * through the fragment's AdapterDelegate.
     */
    public class EventAdapter extends PagedGroupedListAdapter {
        private Map<String, List<EventItem>> mEventItemsByDayGroup;
        private LinkedHashSet<String> mSortedGroupNameSet;
        private List<String> mSortedGroupNameArray;

        public EventAdapter() {
            super();
        }

        @Override
        public void notifyDataSetInvalidated() {
            // Regrouping happens before the parent's notify, so rows are requested only after the
            // grouping matches the items.
            rebuildDataSet();
            super.notifyDataSetInvalidated();
        }

        @Override
        public void notifyDataSetChanged() {
            rebuildDataSet();
            super.notifyDataSetChanged();
        }

        private void rebuildDataSet() {
            // Cleared on every rebuild, alongside the fresh grouping maps.
            mLastEndOfListCallbackPosition = -1;
            mEventItemsByDayGroup = new HashMap<String, List<EventItem>>();
            mSortedGroupNameSet = new LinkedHashSet<String>();
            for (EventItem eventItem : mEventItems) {
                // Items dated day 5, day 5, day 6, day 5 give two groups, day 5 with three items
                // and day 6 with one, because a later item joins its label's existing group.
                String currentGroupName = DateUtils.formatDayMonthDate(eventItem.getCalender());
                if (!mEventItemsByDayGroup.containsKey(currentGroupName)) {
                    mEventItemsByDayGroup.put(currentGroupName, new ArrayList<EventItem>());
                }
                mEventItemsByDayGroup.get(currentGroupName).add(eventItem);
                mSortedGroupNameSet.add(currentGroupName);
            }
            mSortedGroupNameArray = new ArrayList<String>();
            mSortedGroupNameArray.addAll(mSortedGroupNameSet);
        }

        @Override
        protected int getGroupCount() {
            // Reports no groups before the first rebuild, when the set is still null.
            return mSortedGroupNameSet == null ? 0 : mSortedGroupNameSet.size();
        }

        @Override
        protected int getGroupSize(int groupPosition) {
            return mEventItemsByDayGroup.get(mSortedGroupNameArray.get(groupPosition)).size();
        }

        @Override
        protected View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
            return getAdapterDelegate().getGroupView(groupPosition, convertView, parent, mSortedGroupNameArray.get(groupPosition));
        }

        @Override
        protected View getChildView(int groupPosition, int childPosition, View convertViewIn, ViewGroup parent) {
            // Hands the delegate the event for this row and its group's size.
            return getAdapterDelegate().getChildView(groupPosition, childPosition, convertViewIn, parent, getGroupEventList(groupPosition).get(childPosition), getGroupEventList(groupPosition).size());
        }

        public List<EventItem> getGroupEventList(int groupPosition) {
            return mEventItemsByDayGroup.get(mSortedGroupNameArray.get(groupPosition));
        }

        @Override
        protected int getGroupViewId() {
            return getAdapterDelegate().getGroupViewId();
        }

        @Override
        protected int getChildViewId() {
            return getAdapterDelegate().getChildViewId();
        }

        @Override
        public void doObserverCleanUp(View currentView) {
            View connectingCard = currentView.findViewById(R.id.list_item_event_child_event_card);
            if (connectingCard != null) {
                ((EventCard) connectingCard).releaseObserverRefs();
            }
        }

        @Override
        public void firstTimeEndOfListReached(int currentPosition) {
            // Calls from positions below 10 are ignored, so a short list never triggers paging.
            if (currentPosition < 10) {
                //too close to the top of the list to page in more data
                return;
            }
            // Shows the footer spinner and loads the next page only when paging is on and data
            // remains.
            if (hasPagedData() && mHasMoreData) {
                showPagedFooterView(FooterViewState.LOADING);
                loadRemoteDataIfNetworkConnection();
            }
        }

        /**
         * given the current group position, checks the group is not empty, and if it is,
         * removes it from the underlying collections.
         *
         * @param groupPosition position of the group to check
         */
        public void removeGroupIfEmpty(int groupPosition) {
            // Changes only the grouping maps; the next notify regroups from mEventItems, so
            // emptied items must also be removed there to stay gone.
            if (getEventAdapter().getGroupEventList(groupPosition).size() == 0) {
                String groupName = mSortedGroupNameArray.remove(groupPosition);
                mSortedGroupNameSet.remove(groupName);
                mEventItemsByDayGroup.remove(groupName);
            }
        }
    }

    /**
     * Implemented by subclasses to build heading and event rows; the two ids are handed to the
     * adapter's parent class.
     */
    public interface AdapterDelegate {
        View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent, EventItem eventItem, int groupSize);

        View getGroupView(int groupPosition, View convertView, ViewGroup parent, String groupName);

        int getGroupViewId();

        int getChildViewId();
    }

    protected abstract AdapterDelegate getAdapterDelegate();

    public EventAdapter getEventAdapter() {
        return mListAdapter;
    }

    /**
     * LOADING shows the footer spinner, ERROR its retry row and HIDDEN neither.
     */
    private enum FooterViewState {
        LOADING, ERROR, HIDDEN
    }
}
