/*
 * Shows a pull-to-refresh feed list for one group id, with an optional video suffix flag, on top
 * of FeedListFragmentBase. createFragment stores both values in the arguments, and the base class
 * reads them back through addVideoSuffix and getEventGroupId. This class supplies its own layout,
 * view handles, ad holder and list type.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.fragments.FeedListFragmentBase;

public class FeedListByGroupIdFragment extends FeedListFragmentBase
{
	
	public static final String BUNDLE_ARG_GROUP_ID = "BUNDLE_ARG_GROUP_ID";
	public static final String BUNDLE_ARG_ADD_VIDEO_SUFFIX = "BUNDLE_ARG_ADD_VIDEO_SUFFIX";
	
	
	public static Fragment createFragment(String groupId, boolean addVideoSuffixToEndOfGroupId)
	{
		final FeedListByGroupIdFragment feedListFragment = new FeedListByGroupIdFragment();
		final Bundle bundle = new Bundle();
		bundle.putBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX, addVideoSuffixToEndOfGroupId);
		bundle.putString(BUNDLE_ARG_GROUP_ID,groupId);
		feedListFragment.setArguments(bundle);
		return feedListFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view built by super is discarded and replaced; getViewHandles must run before the
		// list gets its adapter and click listener, since mList is only set there.
		mView = inflater.inflate(R.layout.fragment_generic_ptr_list_with_loading, container, false);
		getViewHandles();
		initializeInOnCreateView(inflater,mView);
		setupWebViewHeader(false);
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		return mView;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// A first load starts only when the fragment is visible and holds no items, so returning
		// to a filled list does not reload it.
		if(this.isVisible())
		{
			if(mNewsItemList == null || mNewsItemList.size() == 0)
				firstLoadItemsIfNetworkConnection();
		}
	}	

	@Override
	public int getAdHolderId()
	{
		return R.id.generic_ptr_list_ad_holder;
	}
	
	protected void getViewHandles()
	{
		mErrorView = mView.findViewById(R.id.legacy_feed_list_error);
		mEmptyView = mView.findViewById(R.id.legacy_feed_list_empty);
		mList = (ListView)mView.findViewById(R.id.generic_ptr_list);
		mProgress = mView.findViewById(R.id.generic_ptr_list_loading);
	}
	
	@Override
	protected boolean addVideoSuffix()
	{
		// Without arguments both getters fall back: the suffix flag to false and the group id to
		// null.
		return getArguments()!= null && getArguments().getBoolean(BUNDLE_ARG_ADD_VIDEO_SUFFIX,false);
	}

	@Override
	protected String getEventGroupId()
	{
		return getArguments() != null ? getArguments().getString(BUNDLE_ARG_GROUP_ID) : null;
	}

	@Override
	protected int getListType()
	{
		return 1;
	}
}
