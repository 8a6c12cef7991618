/*
 * Shows one level of a tree of event groups as a list and lets the user drill down through it,
 * opening this same screen again for groups that have children and a likes check list for leaf
 * groups. The group to show is the "GroupId" intent extra or, without it, the app-wide group id;
 * the load goes through AddLikesController, which reports back through onSuccess or onFail. The
 * adapter is created in onResume before the load starts, so the callback always has a list to
 * fill. Changed likes are saved in onStop unless donePressed has already saved them.
 */
package com.galvezo.legacy.library.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvezo.legacy.library.activities.LikesCheckListFragmentActivity;
import com.galvezo.legacy.library.activities.LikesHierarchyFragmentActivity;
import com.galvezo.legacy.library.adapters.EventGroupsAdapter;
import com.galvezo.legacy.library.adapters.LikesAdapterBase;
import com.galvezo.legacy.library.controllers.AddLikesController;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.DialogUtility;

public class LikesHierarchyFragment extends LikesFragmentBase implements View.OnClickListener, AddLikesController.AddLikesView {

    private AddLikesController mLikesController;
    private EventGroup[] mEventGroup;
    private EventGroupsAdapter mAdapter;
    private View mLoading;
    private View mErrorView;
    private ListView mList;
    /**
     * Read once when the fragment is constructed; loadLikes replaces it with the "GroupId" extra
     * whenever that extra is present.
     */
    private String mGroupId = AppController.getInstance().getGroupId();
    private View mViewSubTitle;
    private TextView mTextSubTitle;
    private View mView;
    private Button mButtonFacebook;
    /**
     * Set by donePressed so the onStop that follows when the screen closes does not save the same
     * changes a second time.
     */
    private boolean mDonePressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated first because getViewHandles looks up every child inside
        // mView.
        mView = inflater.inflate(R.layout.fragment_addlikes, container, false);
        getViewHandles();
        setListeners();
        // Created only after the view handles exist, since its callbacks show and hide mLoading
        // and mErrorView.
        mLikesController = new AddLikesController(this);
        setSubTitle();
        // The connect button is always hidden on this screen, so its click listener never fires
        // here.
        mButtonFacebook.setVisibility(View.GONE);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must come before loadLikes: onSuccess fills the list through mAdapter and skips the
        // update if it is still null. The adapter is created only on the first resume.
        setListAdapter();
        FragmentActivity ctx = getActivity();
        if (CommunicationUtility.isOnline(ctx)) {
            // Passing false means a later resume with groups already loaded sends no new request.
            loadLikes(false);
        } else {
            DialogUtility.getNoConnectionDialog(ctx, new DialogUtility.OnClickListener() {
                @Override
                public void onRetry() {
                    loadLikes(false);
                }
            }).show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!mDonePressed) {
            // Saves with false and no runnable, unlike donePressed, which passes true and its
            // caller's runnable.
            saveLikesThatHaveChangedToRemote(false, null);
        }
    }

    @Override
    public void onDestroy() {
        // Lets the controller release its own resources before the fragment is torn down.
        mLikesController.onDestroy();
        super.onDestroy();
    }

    /**
     * The flag is set before saving so the following onStop skips its own save; the runnable is
     * handed to the save call.
     */
    public void donePressed(Runnable runnable) {
        mDonePressed = true;
        saveLikesThatHaveChangedToRemote(true, runnable);
    }

    @Override
    protected LikesAdapterBase getAdapter() {
        return mAdapter;
    }

    private void setSubTitle() {
        if (getActivity().getIntent().hasExtra("GroupName")) {
            String subTitle = getActivity().getIntent().getStringExtra("GroupName");

            mViewSubTitle.setVisibility(subTitle.length() > 0 ? View.VISIBLE : View.GONE);
            mTextSubTitle.setText(subTitle);
        } else {
            //we arent showing subtitle if on the first page
            mViewSubTitle.setVisibility(View.GONE);
        }


    }

    protected void getViewHandles() {
        mList = (ListView) mView.findViewById(R.id.addlikes_list);
        mLoading = mView.findViewById(R.id.addlikes_list_progress);
        mErrorView = mView.findViewById(R.id.addlikes_error_getting_data);
        mViewSubTitle = mView.findViewById(R.id.addlikes_sub_title);
        mTextSubTitle = (TextView) mView.findViewById(R.id.sub_title_text);
        mButtonFacebook = (Button) mView.findViewById(R.id.addlikes_button_connect);
    }

    private void loadLikes(boolean refresh) {

        // Loads only on the first call or when forced, for example from the error view's retry
        // tap.
        if (refresh || mEventGroup == null) {
            if (getActivity().getIntent().hasExtra("GroupId")) {
                mGroupId = getActivity().getIntent().getStringExtra("GroupId");
            }

            // The spinner stays visible and the error view hidden until onSuccess or onFail
            // answers.
            mLoading.setVisibility(View.VISIBLE);
            mErrorView.setVisibility(View.GONE);
            mLikesController.beginLoadLikes(mGroupId);

        }
    }

    private void setListAdapter() {
        if (mAdapter == null) {
            mAdapter = new EventGroupsAdapter(new OnEventRowClickListener());
            mList.setAdapter(mAdapter);
        }
    }

    private class OnEventRowClickListener implements EventGroupsAdapter.OnRowClickListener {

        @Override
        public void onRowClicked(int position) {
            // The position indexes mEventGroup directly, which holds because updateList gives the
            // adapter this same array.
            EventGroup eventGroup = mEventGroup[position];


            //choose which activity to launch
                /*
                If event has children, its a sport so just drill down to next level.
                otherwise it's an end node so open the likes check list for it.
                 */
            final FragmentActivity ctx = getActivity();
            Intent intent;

            // A group with at least one child opens another level of this screen; a null or
            // zero-length children array is treated as a leaf.
            if (eventGroup.children != null && eventGroup.children.length > 0) {
                //if its more a sport (e.g Cricket)
                intent = new Intent(ctx, LikesHierarchyFragmentActivity.class);
                intent.putExtra("GroupId", eventGroup.id);
                intent.putExtra("GroupName", eventGroup.name);
            } else {
                //if its an end node, (e.g country 'Australia')
                intent = LikesCheckListFragmentActivity.getIntent(getActivity(), eventGroup.id, eventGroup.name);
            }

            // Carries the finish extras down each level so the last screen still knows where to go
            // when done.
            decorateIntentWithFinishActions(intent);
            getActivity().startActivity(intent);
        }
    }

    private void updateList() {
        // Either may still be null, e.g. a load answered before the adapter exists; the array then
        // waits for the next call.
        if (mEventGroup != null && mAdapter != null) {
            mAdapter.setData(mEventGroup);
            mAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////
    // Interface Implementation
    @Override
    public void onSuccess(EventGroup[] eventgroup) {

        mLoading.setVisibility(View.GONE);
        mEventGroup = eventgroup;
        updateList();
        mErrorView.setVisibility(View.GONE);
    }

    @Override
    public void onFail(String message) {
        // The activity can be gone by the time the callback arrives, so the toast is skipped; the
        // view updates below still run.
        FragmentActivity ctx = getActivity();
        if (ctx != null) {
            //TODO a proper Error message
            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
        }

        mLoading.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        // Turns the error view into a retry button; refresh true forces a reload even when groups
        // were loaded earlier.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLikes(true);
            }
        });

    }

    private void decorateIntentWithFinishActions(Intent intent) {
        if (getActivity().getIntent().hasExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE")) {
            Class activityWhenDone = (Class) getActivity().getIntent().getSerializableExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE");
            // Defaults to -1 when the caller set the activity extra but no menu index.
            int menuItemToSelectWhenDone = getActivity().getIntent().getIntExtra("INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE", -1);
            intent.putExtra("INTENT_EXTRA_ACTIVITY_WHEN_DONE", activityWhenDone);
            intent.putExtra("INTENT_EXTRA_MENU_ITEM_INDEX_TO_SHOW_WHEN_DONE", menuItemToSelectWhenDone);
        }
    }

    //////////////////////////
    // view listeners
    protected void setListeners() {
        mButtonFacebook.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The connect button is the only view registered with this listener.
        if (v.getId() == R.id.addlikes_button_connect) {
            showFacebookDialog();
        }
    }

    protected void showFacebookDialog() {

    }
}
