/*
 * Shows the recommended news list and, on each resume, decides whether to show it, reload it or
 * show a pick-teams start button. The list, adapter, progress and error views, loading and item
 * clicks belong to FeedListFragmentBase. This class inflates its own layout, binds its views into
 * those base fields, and keeps its start buttons in step with a stored "HasLikes" flag.
 * Single-team apps skip the likes check and always load. A successful first load hides the start
 * buttons, and a pick-teams tap is handed to the parent MainFeedFragment.
 */
package com.galvezo.legacy.library.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.model.LikesChangeTracker;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.shared.util.XLog;

public class FeedRecommendedListFragment extends FeedListFragmentBase

	implements View.OnClickListener
{

	//------------------ PRIVATE DATA MEMBERS ----------------------------------

	private View     	mStartButtonsViewGroup;

	/**
	 * Start buttons inside mStartButtonsViewGroup; both are hidden whenever the group is hidden,
	 * and only pick-teams is ever made visible.
	 */
	private Button		mButtonFacebookGet;
	private Button		mButtonPickTeams;


	//------------------ PUBLIC OVERRIDES --------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		XLog.d();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		XLog.d();

		// mView must be set before getViewHandles, and the handles must be bound before fonts and
		// listeners are applied to the buttons.
		mView = inflater.inflate(R.layout.fragment_main_recommended_list, container, false);

		getViewHandles();

		setFonts();

		setListeners();

		initializeInOnCreateView(inflater, mView);

		setupWebViewHeader(false);


		// mList and mAdapter are base-class fields; the adapter is attached only after the list
		// handle has been found.
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);

		return mView;
	}

	@Override
	public void onResume() {

		XLog.d();
		super.onResume();

		// A single-team app needs no likes, so the start buttons stay hidden and the feed always
		// tries to load.
		if (AppController.getInstance().isSingleTeamApp()) {

			mStartButtonsViewGroup.setVisibility(View.GONE);
			mButtonFacebookGet.setVisibility(View.GONE);
			mButtonPickTeams.setVisibility(View.GONE);

			firstLoadItemsIfNetworkConnection();

		} else {


			// Without likes, any items left from an earlier load are dropped. This covers likes
			// being removed while the fragment was paused, and it also removes the header that
			// belonged to those items.
			final boolean hasLikes = SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false);
			if (!hasLikes && mNewsItemList != null) {

				mNewsItemList.clear();
				mProgress.setVisibility(View.GONE);
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
				hideFlyerHeaderView(); //now we have no news items, get rid of the header
			}

			// Reads the same preference again. If likes exist, the start buttons go away and the
			// list is reloaded only when needed.
			if(SharedPreferencesUtil.getPreferences(getActivity()).getBoolean("HasLikes", false)){

				mStartButtonsViewGroup.setVisibility(View.GONE);
				mButtonFacebookGet.setVisibility(View.GONE);
				mButtonPickTeams.setVisibility(View.GONE);


				//Reload if there are no items or the likes have changed since the last load
				if ((mNewsItemList == null || mNewsItemList.size() == 0 ||
						LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad)) {
					firstLoadItemsIfNetworkConnection();
					// The flag is cleared once the reload has been started (offline, none starts), so
					// later resumes skip the reload until a likes save sets it true again.
					if (CommunicationUtility.isOnline(getActivity()))
						LikesChangeTracker.sHasLikesBeenUpdatedSinceLastFeedListLoad = false;
				}
			} else{  //No likes yet, so show the pick teams button

				// With no likes, the group is shown with just the pick-teams button; the other
				// button stays hidden.
				mStartButtonsViewGroup.setVisibility(View.VISIBLE);
				mButtonFacebookGet.setVisibility(View.GONE);
				mButtonPickTeams.setVisibility(View.VISIBLE);

			}
		}


	}

	@Override
	public void onPause() {

		super.onPause();

		XLog.d();
	}

	@Override
	public void onDestroy()

	{
		super.onDestroy();

		XLog.d();

	}

	@Override
	protected String getEventGroupId() {

		return AppController.getInstance().getGroupId();
	}


	protected void getViewHandles() {

		mErrorView     = mView.findViewById(R.id.legacy_feed_list_error);
		mEmptyView     = mView.findViewById(R.id.legacy_feed_list_empty);

		mList                   = (ListView) mView.findViewById(R.id.main_recommended_list);
		mProgress               = mView.findViewById(R.id.main_recommended_list_progress);
		mStartButtonsViewGroup  = mView.findViewById(R.id.main_recommended_list_startbuttons);

		mButtonPickTeams        = (Button)mView.findViewById(R.id.fragment_main_recommended_list_btn_pickteams);
		mButtonFacebookGet      = (Button)mView.findViewById(R.id.fragment_main_recommended_list_btn_facebookget);

	}

	protected void setListeners() {

		mButtonFacebookGet.setOnClickListener(this);
		mButtonPickTeams.setOnClickListener(this);
	}

	@Override
	protected int getListType() { return 2; }

	private void showFacebookDialog() {

		mProgress.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(NewsAllCall.Result result)
	{
		super.onSuccess(result);

		// Only a first load hides the start buttons, because that is the load that replaces an
		// empty list with items.
		if (result.loadType == NewsAllCall.LoadType.FIRST_LOAD) {
			mStartButtonsViewGroup.setVisibility(View.GONE);
			mButtonFacebookGet.setVisibility(View.GONE);
			mButtonPickTeams.setVisibility(View.GONE);
		}
	}


	@Override
	public void onClick(View view) {

		super.onClick(view);

		if (view.getId() == R.id.fragment_main_recommended_list_btn_pickteams) {
			// Assumes this fragment is nested in a MainFeedFragment. Any other parent fails the
			// cast, and no parent at all makes the call throw.
			MainFeedFragment parentFeed = (MainFeedFragment)getParentFragment();
			parentFeed.addLikesOrPickTeamsButtonPressed();
		} else if (view.getId() == R.id.fragment_main_recommended_list_btn_facebookget) {

			// This tap only hides the progress view.
			showFacebookDialog();
		}
	}

	@Override
	public int getAdHolderId()
	{
		return R.id.fragment_main_recommended_list_ad_holder;
	}


	protected void setFonts() {

		// Both buttons use the same bold font file from the app assets.
		FontUtil.getInstance().setButtonFont(mButtonPickTeams, getActivity(), "fonts/HelveticaNeue-Bold.otf");
		FontUtil.getInstance().setButtonFont(mButtonFacebookGet, getActivity(), "fonts/HelveticaNeue-Bold.otf");

	}

}
