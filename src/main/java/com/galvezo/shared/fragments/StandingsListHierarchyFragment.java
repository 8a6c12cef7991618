/*
 * Shows one level of a tree of event groups and walks down it by replacing itself in the
 * activity's fragment holder. The top level fetches the groups from the web API. Each deeper level
 * receives its parent group as an argument and lists that group's children without a network call.
 * Clicking a row opens either another level or the group's league table. Loaded groups are kept in
 * the instance state, so a recreated fragment shows them again without refetching. In a
 * single-team app the list is skipped and a league table is shown straight away.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvezo.legacy.library.adapters.EventGroupsAdapter;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsGroupStandingsListCall;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;

/**
 * A fragment with a list of event groups from the galvezo webapi. Groups with children
 * open another level of the hierarchy, the others open their league table.
 */


public class StandingsListHierarchyFragment extends FragmentAnimHack implements View.OnClickListener {

    private static final String BUNDLE_KEY_EVENT_GROUP = "BUNDLE_KEY_EVENT_GROUP";
    private static String SAVED_STATE_DATA = "SAVED_STATE_DATA";
    /**
     * The duration shared by the loading fade-out and the list fade-in.
     */
    private static int ANIMATION_MS = 300;

    private EventGroupsAdapter mAdapter;
    private ListView mList;
    private View mLoadingView;
    private View mErrorView;
    private View mEmptyView;
    private TextView mEmptyMessage;

    public static Fragment newInstance(EventGroup activeEventGroup) {
        Fragment frag = new StandingsListHierarchyFragment();

        Bundle bundle = new Bundle();
        if (activeEventGroup != null) {
            bundle.putSerializable(BUNDLE_KEY_EVENT_GROUP, activeEventGroup);
        }

        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is created once per fragment instance, before any view exists, so data
        // restored below is already in it when onViewCreated checks getCount().
        OnEventRowClickListener clickListener = new OnEventRowClickListener();
        mAdapter = new EventGroupsAdapter(clickListener);

        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_DATA)) {
            EventGroup[] groups;

            Object[] items = (Object[]) savedInstanceState.getSerializable(SAVED_STATE_DATA);
            // The restored value is cast only as Object[], and Arrays.copyOf builds a typed
            // EventGroup[] copy so setData receives the array type it takes.
            groups = Arrays.copyOf(items, items.length, EventGroup[].class);

            mAdapter.setData(groups);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_hierarchy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView) view.findViewById(R.id.fragment_event_hierarchy_list);
        mLoadingView = view.findViewById(R.id.fragment_event_hierarchy_list_progress);
        mErrorView = view.findViewById(R.id.fragment_event_hierarchy_list_error);
        mEmptyView = view.findViewById(R.id.fragment_event_hierarchy_list_empty);
        mEmptyMessage = (TextView) mEmptyView.findViewById(R.id.empty_message);
        mErrorView.setOnClickListener(this);
        mList.setAdapter(mAdapter);
        mEmptyMessage.setText("No leagues available.");
        // The single-team branch replaces this fragment with the league table for the app's group
        // id under a fixed title. A league table is not added to the back stack.
        if (AppController.getInstance().isSingleTeamApp()) {
            showNextFragment(LeagueTableFragment.newInstance(AppController.getInstance().getGroupId(), "Premier League"));
        } else if (mAdapter.getCount() == 0) {
            if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_EVENT_GROUP)) {
                EventGroup group = (EventGroup) getArguments().get(BUNDLE_KEY_EVENT_GROUP);
                mAdapter.setData(group.children);
                mAdapter.notifyDataSetInvalidated();

                animateInContentViewIfNotVis();
            } else {
                showLoadingView(true);
                loadRemoteDataIfNetworkConnection();
            }
        } else {
            // Data was restored from the saved state, so only the list needs to be revealed.
            animateInContentViewIfNotVis();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a non-empty list is saved, so an empty or failed load is fetched again after
        // recreation.
        if (mAdapter.getCount() > 0) {
            outState.putSerializable(SAVED_STATE_DATA, mAdapter.getData());
        }
    }

    private void showLoadingView(boolean show) {
        int vis = show ? View.VISIBLE : View.GONE;

        // Showing is immediate. Hiding fades from opaque to clear over ANIMATION_MS (300 ms) and
        // sets GONE when the fade ends. A spinner that is already hidden is left alone, so it does
        // not flash.
        if (show) {
            mLoadingView.setVisibility(vis);
        } else {
            if (mLoadingView.getVisibility() != View.VISIBLE) {
                return;
            }

            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(ANIMATION_MS);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLoadingView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLoadingView.startAnimation(anim);
        }
    }

    private void animateInContentViewIfNotVis() {
        // Returning early when the list is already visible keeps a second call from replaying the
        // fade. Visibility is set before the 0 to 1 alpha animation starts, so the fade is drawn.
        if (mList.getVisibility() == View.VISIBLE) {
            return;
        }
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(ANIMATION_MS);
        mList.setVisibility(View.VISIBLE);
        mList.startAnimation(anim);
    }

    private void loadRemoteDataIfNetworkConnection() {
        if (CommunicationUtility.isOnline(getActivity())) {
            beginLegacyStyleRemoteDataLoad();
        } else {
            showLoadingView(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg,
                    Toast.LENGTH_SHORT).show();
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void beginLegacyStyleRemoteDataLoad() {

        WebApiResponseTaskListener<EventGroup[]> listener = new WebApiResponseTaskListener<EventGroup[]>() {

            @Override
            public void onLoadComplete(Integer requestId, EventGroup[] entity) {

                showLoadingView(false);

                // A null entity is a failed request and shows the error view. An empty array shows
                // the empty view, and anything else fills the list.
                if (entity == null) {
                    XLog.e("FAIL");
                    // The response can arrive after the fragment has left its activity, so the
                    // toast is shown only when an activity is still attached.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        Toast.makeText(activity, "Error getting event data", Toast.LENGTH_SHORT).show();
                    }
                    mErrorView.setVisibility(View.VISIBLE);

                } else if (entity.length == 0) {
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    XLog.d("success");
                    mAdapter.setData(entity);
                    mAdapter.notifyDataSetInvalidated();
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);

                    animateInContentViewIfNotVis();
                }

            }
        };

        EventsGroupStandingsListCall req = new EventsGroupStandingsListCall();
        // The fixed top-level group id goes through the app-id filter below before it is sent with
        // the request.
        String groupId = getGroupIdForOnlyAstroAndGalvezo("4d483d1fee59a7c1f5661c00");

        req.doAsyncGet(getActivity(), groupId, listener);
    }

    /**
     * Returns groupId unchanged, except that the one id checked below becomes null unless the app
     * id is "galvezo-android" or "astro-android". A null input returns null.
     */
    String getGroupIdForOnlyAstroAndGalvezo(String groupId) {
        if (groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")) {
            // Both comparisons call equals on getGalvezoAppId(), so that value must be non-null
            // whenever the checked id is passed. For example, the checked id with a third app id
            // yields null, and any other id passes through.
            if (!AppController.getInstance().getGalvezoAppId().equals("galvezo-android") &&
                    !AppController.getInstance().getGalvezoAppId().equals("astro-android"))
                groupId = null;
        }

        if (groupId != null) {
            return groupId;
        } else {
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_event_hierarchy_list_error) {
            loadRemoteDataIfNetworkConnection();
        }
    }

    private void showNextFragment(Fragment fragment) {
        FragmentManager mgr = getActivity().getSupportFragmentManager();
        FragmentTransaction tx = mgr.beginTransaction();
        // The four animations are enter, exit, popEnter and popExit, so going back fades rather
        // than slides.
        tx.setCustomAnimations(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left,
                R.anim.fade_in, R.anim.fade_out
        );
        tx.replace(R.id.root_nav_activity_fragment_holder, fragment, "hierarchyFragmentTag");


        // Only deeper hierarchy levels are recorded on the back stack, so Back returns through the
        // levels one at a time.
        if (fragment instanceof StandingsListHierarchyFragment) {
            tx.addToBackStack("hierarchyFragmentBackTag");
        }

        tx.commit();
    }

    private class OnEventRowClickListener implements EventGroupsAdapter.OnRowClickListener {

        @Override
        public void onRowClicked(int position) {
            // The position indexes the adapter's current data array directly.
            EventGroup group = mAdapter.getData()[position];

            Fragment fragment;
            // A group with null or zero children is a leaf and opens its league table by id and
            // name. Any other group opens a new level that receives the whole group as its
            // argument.
            if (group.children == null || group.children.length <= 0) {
                fragment = LeagueTableFragment.newInstance(group.id, group.name);
            } else {
                fragment = StandingsListHierarchyFragment.newInstance(group);
            }

            showNextFragment(fragment);

        }
    }
}
