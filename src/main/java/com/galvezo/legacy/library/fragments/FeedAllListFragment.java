/*
 * Concrete feed list that plugs list type 1, the AppController group id and an optional
 * video-suffix flag from its arguments into the paging, refresh and flyer logic of
 * FeedListFragmentBase. onCreateView builds the view and fills the base class's fields in the
 * order the base needs. onResume starts the first load only when nothing has been loaded or
 * restored.
 */
package com.galvezo.legacy.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;

public class FeedAllListFragment extends FeedListFragmentBase {

    public static final String BUNDLE_ARG_ADD_VIDEO_SUFFIX = "BUNDLE_ARG_ADD_VIDEO_SUFFIX";

    public static Fragment createFragment(boolean addVideoSuffix) {
        FeedAllListFragment f = new FeedAllListFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, addVideoSuffix);
        f.setArguments(args);
        return f;
    }

    @Override
    protected int getListType() {
        return 1;
    }

    //region lifecycle hooks

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //init UI
        mView = inflater.inflate(R.layout.fragment_generic_ptr_list_with_loading, container, false);
        // View handles must be found first: initializeInOnCreateView attaches the loading footer
        // to mList, and the base onViewCreated uses mErrorView.
        getViewHandles();
        initializeInOnCreateView(inflater, mView);

        // The header and the footer are both added before setAdapter, which ListView on older
        // Android versions requires.
        setupWebViewHeader(false);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // we check if there are no results, to allow for certain error cases...
        if (isVisible() && (mNewsItemList == null || mNewsItemList.size() == 0)) {
            // A list restored from saved state is non-empty and skips this call, and a fragment
            // that is not visible does not load here.
            firstLoadItemsIfNetworkConnection();
        }
    }
    //endregion


    @Override
    public int getAdHolderId() {
        return R.id.generic_ptr_list_ad_holder;
    }

    protected void getViewHandles() {
        mErrorView = mView.findViewById(R.id.legacy_feed_list_error);
        mEmptyView = mView.findViewById(R.id.legacy_feed_list_empty);
        mList = (ListView) mView.findViewById(R.id.generic_ptr_list);
        mProgress = mView.findViewById(R.id.generic_ptr_list_loading);
    }

    @Override
    protected boolean addVideoSuffix() {
        // Missing arguments count as false, so an instance built without createFragment asks for
        // no suffix.
        return getArguments() != null && getArguments().getBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, false);
    }

    @Override
    protected String getEventGroupId() {
        return AppController.getInstance().getGroupId();
    }
}
