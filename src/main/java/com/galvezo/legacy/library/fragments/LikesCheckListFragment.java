/*
 * Shows the user's likes as a checklist loaded from the server. It lets the user select all or
 * none and sends the changed likes to the server through LikesFragmentBase. onCreateView binds the
 * views and sets the subtitle. Each onResume creates the adapter once and then reloads the likes
 * if the device is online. The load result shows the list, a no-likes view with a pick-teams
 * button, or a tappable error view that retries. Changes are saved either by triggerSave, which
 * can show a dialog, finish the activity and run a follow-up, or quietly in onStop. mSaveTriggered
 * prevents onStop from sending a second save.
 */
package com.galvezo.legacy.library.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.adapters.LikesAdapter;
import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.LikeFromServer;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.remote.webapi.galvezo.requests.UserGetLikesCall;
import com.galvezo.shared.ui.nav.FragmentFactory;

public class LikesCheckListFragment extends LikesFragmentBase

	implements View.OnClickListener
{
	// ------ PRIVATE DATA MEMBERS --------------------------------------

	private View                mView;

    /**
     * The list, the no-likes buttons and the error view take turns on screen, set by the load
     * success and failure paths.
     */
    private ListView  		    mList;
    private View                mProgress;
	private View      		    mErrorView;

    private View      		    mNoLikesButtons;
	private View      		    mPickTeamsBut;
    private View         	    mNoLikesFbBut;

    private View                mViewSubTitle;
    private TextView            mTextSubTitle;
    private Button              mTopButtonFacebook;
    /**
     * Its text is the toggle state: "select all" means at least one like is unselected.
     */
    private TextView            mSelectAllNoneButton;


	/**
	 * The last non-empty array received from the server and handed to the adapter; null until such
	 * a load.
	 */
	private LikeFromServer[]    mLikesFromServer;
	private LikesAdapter        mAdapter;

	/**
	 * Set by triggerSave and never cleared, so once a save has been triggered, onStop sends
	 * nothing more for this instance.
	 */
	private boolean mSaveTriggered;

	// ------ PUBLIC METHODS --------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The handles must be bound before listeners and the subtitle are applied to them.
		mView = inflater.inflate(R.layout.fragment_likes, container, false);

		getViewHandles();

		setClickListeners();

		setSubTitle();

		return mView;
	}

	@Override
    public void onResume() {

    	super.onResume();

		// Must run before the load, because onLikesLoadSuccess shows data only when mAdapter
		// exists.
		setupAdapter();

		// Runs on every resume, so coming back from the pick-teams screen refreshes the list.
		loadLikesFromRemoteIfConnected(getActivity());
	}

	@Override
	public void onStop() {

		//Save any changed likes unless a save has already been triggered

		super.onStop();

		if (!mSaveTriggered) {
			// A quiet save: no dialog, no finishing the activity and no follow-up runnable.
			saveLikesThatHaveChangedToRemote(false, null);
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}	


	// ------ PRIVATE METHODS --------------------------------------


    private void showTopFbButtonIfNotAssociated() {


    	// Hides the top button in every case.
    	mTopButtonFacebook.setVisibility(View.GONE);
    }

    private void setSubTitle() {

        mViewSubTitle.setVisibility(View.VISIBLE);

        //This is applied if they are editing specific group likes
        if (getActivity().getIntent().getStringExtra("GroupName") != null) {

            mTextSubTitle.setText(getActivity().getIntent().getStringExtra("GroupName"));

        } else
        {
            mTextSubTitle.setText(R.string.my_favourites);
        }
    }

	protected void getViewHandles(){

        mList                   = (ListView) mView.findViewById(R.id.likes_list);
        mProgress               = mView.findViewById(R.id.likes_progress);
        mViewSubTitle           = mView.findViewById(R.id.likes_sub_title);
        mTextSubTitle           = (TextView) mView.findViewById(R.id.sub_title_text); //This is where the sub title is displayed

		mTopButtonFacebook      = (Button) mView.findViewById(R.id.likes_button_connect);
		mSelectAllNoneButton    = (TextView) mView.findViewById(R.id.fragment_likes_select_all_none_button);


        //The faves_list_no_likes view group
        mNoLikesButtons         = mView.findViewById(R.id.faves_list_start_buttons);
        mPickTeamsBut 		    = mView.findViewById(R.id.faves_list_btn_pickteams);
        mNoLikesFbBut          = mView.findViewById(R.id.faves_list_btn_facebookget);

        mErrorView				 = mView.findViewById(R.id.fragment_faves_list_error);
    }


    private void showNoLikesButtons(boolean show) {


        // Showing the no-likes group also keeps its second button hidden, so only pick-teams
        // appears.
        if (show) {
        	mNoLikesButtons.setVisibility(View.VISIBLE);

            mNoLikesFbBut.setVisibility(View.GONE);

        } else {

            mNoLikesButtons.setVisibility(View.GONE);

        }
    }

	private void setupAdapter() {

		// Created only once, so later resumes keep the same adapter and the changes it has
		// tracked.
		if(mAdapter == null){
			mAdapter = new LikesAdapter();
			mList.setAdapter(mAdapter);


			// Keeps the select-all/none label in step whenever a single row is toggled.
			mAdapter.setLikesChangedCallback(new LikesAdapterBase.LikesChangedCallback() {
				@Override
				public void likesChanged() {
					invalidateSelectAllNoneButton();
				}
			});
		}
	}

	protected void setClickListeners() {

        mTopButtonFacebook.setOnClickListener(this);
		mSelectAllNoneButton.setOnClickListener(this);
        mPickTeamsBut.setOnClickListener(this);
        mNoLikesFbBut.setOnClickListener(this);
        mErrorView.setOnClickListener(this);

    }


    protected void showFacebookDialog() {

	}


	@Override
	public void onClick(View v) {

        // Taps are told apart by the ids of this fragment's own views, so each of these views
        // needs a distinct id.
        if(v.getId() == mTopButtonFacebook.getId()){

            showFacebookDialog();
        } else if (v.getId() == mSelectAllNoneButton.getId()) {

			toggleSelectAllNoneButton();

        } else if(v.getId() == mNoLikesFbBut.getId()){

            showFacebookDialog();

        } else if(v.getId() == mPickTeamsBut.getId()){
            startLikesHierarchyForMyFaves();

        } else if(v.getId() == mErrorView.getId()){
			//Retry loading the likes
			loadLikes();
		}

    }


	protected void startLikesHierarchyForMyFaves() {

		// Apps with a sports type hierarchy open the hierarchy picker; others open a flat
		// checklist for the app's group. Both return to the MY_FAVES menu entry when done.
		if (AppController.getInstance().hasSportsTypeHierarchy()) {

			startActivity(LikesHierarchyFragmentActivity.getIntent(
					getActivity(),
					ApplicationRootNavActivity.class,
					AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.MY_FAVES)));

		}
		else {

			Intent intent = LikesCheckListFragmentActivity.getIntent(getActivity(), AppController.getInstance().getGroupId(), null); //No group name is 'my favourites'

			// Adds the done actions, so finishing the checklist leads to the root nav activity at
			// the MY_FAVES index.
			LikesCheckListFragmentActivity.decorateIntentWithDoneActions(
					intent,
					ApplicationRootNavActivity.class,
					AppController.getInstance().getFragmentMenuIndex(FragmentFactory.FragmentType.MY_FAVES));

			startActivity(intent);
		}

	}


	public void toggleSelectAllNoneButton() {

		// The comparison uses the resource string, so the label must equal it exactly. For
		// example, while it reads "select all", a tap selects every row and the label changes to
		// "select none".
		if ( mSelectAllNoneButton.getText().equals(getString(R.string.select_all)) ) {

			mSelectAllNoneButton.setText(R.string.select_none);
			mAdapter.selectAll();

		} else {

			mSelectAllNoneButton.setText(R.string.select_all);
			mAdapter.selectNone();

		}
	}

	//If there are any unselected items, show SELECT ALL
	public void invalidateSelectAllNoneButton() {

		boolean hasUnselected = false;

		// For example, with three likes and one unliked the loop stops at that one and the label
		// reads "select all"; with all three liked it reads "select none".
		for (LikeFromServer item : mLikesFromServer) {

			if ( !item.getLiked()) {
				hasUnselected = true;
				break;
			}
		}

		if ( hasUnselected ) {
			mSelectAllNoneButton.setText(R.string.select_all);
		} else {
			mSelectAllNoneButton.setText(R.string.select_none);
		}

	}


	// ------ PROTECTED METHODS -----------------------------------------------------------------------------------


	@Override
	protected LikesAdapterBase getAdapter() {

		return mAdapter;
	}

	// ------ PRIVATE METHODS -----------------------------------------------------------------------------------

	private void loadLikesFromRemoteIfConnected(Context context) {

		// Offline, no request is made and the error view is shown; tapping it calls loadLikes
		// directly.
		if (CommunicationUtility.isOnline(context))
		{
			loadLikes();
		}
		else
		{
			Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();

			mProgress.setVisibility(View.GONE);
			mErrorView.setVisibility(View.VISIBLE);
			mSelectAllNoneButton.setVisibility(View.GONE);
		}
	}

	private void loadLikes(){

		// The progress view is shown and the no-likes buttons hidden while the request is in
		// flight.
		mProgress.setVisibility(View.VISIBLE);
		showNoLikesButtons(false);

		//Handle group likes, as well as all likes, with one function
		//Assume we are loading all likes, but override if necessary
		String groupId="";

		Intent intent = getActivity().getIntent();
		if (intent.hasExtra("LikesType")  && intent.getIntExtra("LikesType", 0) == LikesCheckListFragmentActivity.LIKES_TYPE_ALL) {

			groupId=intent.getStringExtra("GroupID");

		}


		WebApiResponseTaskListener<LikeFromServer[] > listener = new WebApiResponseTaskListener<LikeFromServer[]>() {

			@Override
			public void onLoadComplete(Integer responseCode, LikeFromServer[] likes) {

				// null means the request failed. An empty array is not a failure: it takes the
				// success path and shows the no-likes view.
				if(likes == null) {

					onLikesLoadFail();
				}

				else onLikesLoadSuccess(likes);
			}
		};

		//An empty groupId gets the entire, unfiltered favourites list
		UserGetLikesCall.doAsyncGet(groupId, listener);

	}

	 private void onLikesLoadSuccess(LikeFromServer[] likesFromServer){

		 // Both an empty array and a missing adapter lead to the no-likes branch; in those cases
		 // mLikesFromServer keeps its earlier value.
		 if (likesFromServer.length > 0 && mAdapter != null) {

			mLikesFromServer = likesFromServer;

		    mList.setVisibility(View.VISIBLE);
		    mAdapter.setData(mLikesFromServer);
		    mAdapter.notifyDataSetChanged();
		    // Replays the list's layout animation for the new rows.
		    mList.startLayoutAnimation();
		      
			showTopFbButtonIfNotAssociated();

			mSelectAllNoneButton.setVisibility(View.VISIBLE);
			//We have likes, so hide the no likes buttons
			showNoLikesButtons(false);

			// Sets the label from the loaded liked states.
			invalidateSelectAllNoneButton();

		 } else {

			 //We don't have likes. Show no likes view group
			 //This is a simple view group which informs the user they have no likes,
			 //and presents a button to select teams.

			 mSelectAllNoneButton.setVisibility(View.GONE);

			 mTopButtonFacebook.setVisibility(View.GONE);
			 mList.setVisibility(View.GONE);
			 showNoLikesButtons(true);

		 }
		 // Both branches end with the progress and error views hidden.
		 mProgress.setVisibility(View.GONE);
		 mErrorView.setVisibility(View.GONE);

	 }

	private void onLikesLoadFail() {

		mProgress.setVisibility(View.GONE);
		mErrorView.setVisibility(View.VISIBLE);
		mSelectAllNoneButton.setVisibility(View.GONE);

		// Uses the application context, so the toast can be shown whatever the state of the
		// activity.
		Toast.makeText(ApplicationBase.getAppContext(), "Failed to load likes", Toast.LENGTH_LONG).show();


	}


	/**
	 * Trigger the save of the likes
	 */
	public void triggerSave(Runnable runnable) {

		// Set before the save starts, so an onStop during the request does not send the same
		// changes again. If nothing changed, the runnable runs at once.
		mSaveTriggered = true;
		saveLikesThatHaveChangedToRemote(true, runnable);

	}




}
