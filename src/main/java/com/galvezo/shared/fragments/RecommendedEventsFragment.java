/*
 * Shows recommended events, fetched page by page through EventsRecommendedCall. When the list is
 * empty it adds a pick-teams button below the empty message. onClick forwards to the base class
 * first, then sends the pick-teams button to startLikesHierarchy. That method opens either a
 * hierarchy screen or a checklist, depending on AppController, and passes both the root navigation
 * activity and the recommended menu index.
 */
package com.galvezo.shared.fragments;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsRecommendedCall;
import com.galvezo.shared.ui.nav.FragmentFactory;

public class RecommendedEventsFragment extends RootEventCardsFragment {

	/**
	 * Assigned only in inflateExtraEmptyView, so they stay null until the empty view has been
	 * built.
	 */
	private View mPickTeamsBut, mFbBut;

	@Override
	protected boolean hasPagedData() {
		return true;
	}

	@Override
	protected void doWebCall(WebApiResponseTaskListener<EventItem[]> pListener, int pageNum) {
		doAsyncGet(new EventsRecommendedCall(), pageNum, pListener);
	}

	@Override
	protected String getEmptyDataTitle() {
		return getString(R.string.no_data_no_recommended_events);
	}

	@Override
	protected String getEmptyDataDetail() {
		return getString(R.string.no_data_no_recommended_events_detail);
	}
	
	@Override
	protected void inflateExtraEmptyView(ViewGroup pContainer) {

		// Passing true attaches the layout to pContainer, which is why the buttons are then looked
		// up in the container.
		getLayoutInflater(null).inflate(R.layout.include_empty_recommended_buttons, pContainer, true);
		mPickTeamsBut = pContainer.findViewById(R.id.include_no_likes_pick_teams);
		mFbBut = pContainer.findViewById(R.id.include_no_likes_get_from_facebook);
		mPickTeamsBut.setOnClickListener(this);
		mFbBut.setOnClickListener(this);

		// The Facebook button gets a click listener but is hidden, so only the pick-teams button
		// is visible.
		mFbBut.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// Calling super first lets the base class handle its own clicks before the empty-state
		// buttons are checked.
		super.onClick(v);
		if (v.getId() == R.id.include_no_likes_pick_teams) {
			startLikesHierarchy();
		}
		else if(v.getId() == R.id.include_no_likes_get_from_facebook){
			showFacebookDialog();
		}
	}

	private void showFacebookDialog() {
	}

	/**
	 * With a sports-type hierarchy the hierarchy screen opens; otherwise the checklist opens for
	 * the current group id, with its done actions pointing to the same root activity and menu
	 * index.
	 */
	protected void startLikesHierarchy() {
		if (AppController.getInstance().hasSportsTypeHierarchy()) {
			startActivity(LikesHierarchyFragmentActivity.getIntent(getActivity(), ApplicationRootNavActivity.class, AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.RECOMMENDED)));
		} else {
			Intent lIntent = LikesCheckListFragmentActivity.getIntent(getActivity(), AppController.getInstance().getGroupId(), null);
			LikesCheckListFragmentActivity.decorateIntentWithDoneActions(lIntent, ApplicationRootNavActivity.class, AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.RECOMMENDED));
			startActivity(lIntent);
		}
	}

}
