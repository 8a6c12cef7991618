/*
 * Browses a tree of event groups one level per fragment, for live scores, results or videos. The
 * root instance gets no group argument and fetches the top level from the web call chosen by
 * TypeToShow. Deeper instances receive their parent group and list its children without a network
 * call. Tapping a row with children pushes another instance for that node, while tapping a leaf
 * pushes the matching scores, results or video-feed fragment, each onto the back stack. The
 * adapter's array is saved across recreation, so a restored fragment skips both the argument and
 * the fetch.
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
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupEventsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupResultsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupVideosCall;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;

public class EventGroupHierarchyFragment extends FragmentAnimHack implements View.OnClickListener {

    /**
     * Selects the empty message, the remote call used for the root level and the fragment opened
     * for a leaf.
     */
    public enum TypeToShow{LIVE_SCORES, RESULTS, VIDEO};

    private static final String BUNDLE_KEY_TYPE_TO_SHOW = "BUNDLE_KEY_TYPE_TO_SHOW";
    private static final String BUNDLE_KEY_EVENT_GROUP = "BUNDLE_KEY_EVENT_GROUP";
    /**
     * Key for the adapter's array in the saved state; it is only written when the adapter has
     * rows.
     */
    private static String SAVED_STATE_DATA = "SAVED_STATE_DATA";

    /**
     * Duration shared by the loader fade-out and the list fade-in.
     */
    private static int ANIMATION_MS = 300;

    private EventGroupsAdapter mAdapter;
    private TypeToShow mTypeToShow;

    private View mEmptyView;
    private TextView mEmptyMessage;
    private ListView mList;
    private View mLoadingView;
    private View mErrorView;

    /**
     * typeToShow is required, and a null one throws at once. A null rootEventNode leaves the group
     * key out of the bundle, which marks this as the root instance that fetches its own data.
     */
    public static Fragment newInstance(EventGroup rootEventNode, TypeToShow typeToShow){
        Fragment f = new EventGroupHierarchyFragment();
        Bundle argsBundle = new Bundle();
        if(rootEventNode != null) {
            argsBundle.putSerializable(BUNDLE_KEY_EVENT_GROUP, rootEventNode); //may be null; the root node is then fetched in this fragment
        }
        if(typeToShow != null) {
            argsBundle.putSerializable(BUNDLE_KEY_TYPE_TO_SHOW, typeToShow); //cant' be null
        }else{
            throw new RuntimeException("this cant be null");
        }

        f.setArguments(argsBundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is made here, before the views exist, so restored data can go straight into
        // it and onViewCreated can test getCount.
        mAdapter = new EventGroupsAdapter(new OnEventRowClickListener());

        if(savedInstanceState != null){
            if(savedInstanceState.containsKey(SAVED_STATE_DATA)){
                // The saved array comes back as Object[]; Arrays.copyOf with EventGroup[].class
                // copies each element into a new typed array.
                Object[] abstractData = (Object[]) savedInstanceState.getSerializable(SAVED_STATE_DATA);
                EventGroup[] typed = Arrays.copyOf(abstractData, abstractData.length, EventGroup[].class);

                mAdapter.setData(typed);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_event_hierarchy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = (ListView)view.findViewById(R.id.fragment_event_hierarchy_list);
        mLoadingView = view.findViewById(R.id.fragment_event_hierarchy_list_progress);
        mErrorView = view.findViewById(R.id.fragment_event_hierarchy_list_error);
        mEmptyView = view.findViewById(R.id.fragment_event_hierarchy_list_empty);
        mEmptyMessage = (TextView)mEmptyView.findViewById(R.id.empty_message);
        // A tap on the error view reaches onClick, which retries the load.
        mErrorView.setOnClickListener(this);

        mList.setAdapter(mAdapter);

        // Read without a check because newInstance refuses to build the fragment without it.
        mTypeToShow = (TypeToShow) getArguments().getSerializable(BUNDLE_KEY_TYPE_TO_SHOW);

        // The message is set up front, but the empty view only appears when a fetch returns zero
        // groups.
        switch (mTypeToShow){
            case LIVE_SCORES:
                mEmptyMessage.setText("Your teams have no upcoming games yet.");
                break;
            case RESULTS:
                mEmptyMessage.setText("This category has no results yet.");
                break;
            case VIDEO:
                mEmptyMessage.setText("No Videos available.");
                break;
            default:
                throw new RuntimeException("no matching case!:" + mTypeToShow.name());
        }

        //has already some data from the savedInstanceBundle
        if(mAdapter.getCount() == 0) {
            //might be  the root note passed (in case of the root fragment)
            if (getArguments() != null && getArguments().containsKey(BUNDLE_KEY_EVENT_GROUP)) {
                // The passed group's children fill the list directly. For example, a group with
                // three children shows three rows, with no loading view and no fetch.
                EventGroup rootEventNode = (EventGroup) getArguments().get(BUNDLE_KEY_EVENT_GROUP);
                mAdapter.setData(rootEventNode.children);
                mAdapter.notifyDataSetInvalidated();
                animateInContentViewIfNotVis();
            } else {
                // The loader is shown instantly with no fade, and showLoadingView(false) fades it
                // out once the load ends.
                showLoadingView(true);
                //got the recursion anchor. time to request the data
                loadRemoteDataIfNetworkConnection();
            }
        }else{
            // Restored rows are shown without reloading.
            animateInContentViewIfNotVis();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mAdapter.getCount() > 0){
            // Stores the array so onCreate can refill the adapter. An empty adapter saves nothing,
            // so a recreated fragment with no rows takes the argument or fetch path again.
            outState.putSerializable(SAVED_STATE_DATA, mAdapter.getData());
        }
    }

    /**
     * true shows the loader at once. false fades it out over ANIMATION_MS and hides it when the
     * fade ends, and returns early if the loader is not visible, so repeated hides start no extra
     * animation.
     */
    private void showLoadingView(boolean showOrHide){
        if(showOrHide){
            mLoadingView.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
        }else{
            if(mLoadingView.getVisibility() != View.VISIBLE){ return;}
            //this code animates out the loader

            Animation a = new AlphaAnimation(1.0f, 0.0f);
            a.setDuration(ANIMATION_MS);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    // The alpha animation alone does not change visibility, so without GONE here
                    // the loader would reappear once the fade finished.
                    mLoadingView.setVisibility(View.GONE);
                }
            });
            mLoadingView.startAnimation(a);

        }
    }

    private void animateInContentViewIfNotVis() {
        // The list fades in only while it is still hidden, so later data changes update the rows
        // without another fade.
        if(mList.getVisibility() != View.VISIBLE){
            Animation a = new AlphaAnimation(0.0f, 1.0f);
            a.setDuration(ANIMATION_MS);

            mList.setVisibility(View.VISIBLE);
            mList.startAnimation(a); //only animate in first time
        }
    }

    private void loadRemoteDataIfNetworkConnection() {
        // When offline the loader is hidden, a toast is shown and the error view becomes visible
        // so a tap can retry.
        if(CommunicationUtility.isOnline(getActivity())){
            //everything is fine!
            beginLegacyStyleRemoteDataLoad();
        }else{
            //there is no network. -.- could be no internet connection.
            showLoadingView(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            mErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the legacy task loader to load the event groups.
     */
    private void beginLegacyStyleRemoteDataLoad() {

        // One callback serves all three calls. A null array counts as a failure, an empty array as
        // nothing to show, and anything else as rows to list.
        WebApiResponseTaskListener<EventGroup[]> loadCallback = new WebApiResponseTaskListener<EventGroup[]>() {
            @Override
            public void onLoadComplete(Integer responseCode, EventGroup[] eventGroups) {
                FragmentActivity activity;
                showLoadingView(false);
                // getActivity is checked before the toast because the response can arrive after
                // the fragment has been detached.
                if (eventGroups == null) {
                    XLog.e("FAIL");
                    activity = getActivity();
                    if(activity != null) {
                        Toast.makeText(activity, "Error getting event data", Toast.LENGTH_SHORT).show();
                    }
                    mErrorView.setVisibility(View.VISIBLE);
                } else if (eventGroups.length == 0) {
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    //success
                    XLog.d("success");
                    mAdapter.setData(eventGroups);
                    mAdapter.notifyDataSetInvalidated();
                    mErrorView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.GONE);
                    animateInContentViewIfNotVis();

                }
            }
        };

        switch (mTypeToShow){
            case LIVE_SCORES:
                // Scores and results use the filtered group id, which may be null; videos use the
                // configured group id as is.
                new EventGroupEventsCall().doAsyncGet(getActivity(), getGroupIdForOnlyAstroAndGalvezo(), loadCallback);
                break;
            case RESULTS:
                new EventGroupResultsCall().doAsyncGet(getActivity(), getGroupIdForOnlyAstroAndGalvezo(), loadCallback);
                break;
            case VIDEO:
                new EventGroupVideosCall().doAsyncGet(getActivity(), AppController.getInstance().getGroupId(), loadCallback);
                break;
            default:
                throw new RuntimeException("no matching case!:" + mTypeToShow.name());
        }
    }

    /**
     * Returns the configured group id, except that one specific id becomes null unless the app id
     * is one of the two listed here. For example, any other group id comes back unchanged, while
     * the listed id with a third app id gives null.
     */
    String getGroupIdForOnlyAstroAndGalvezo(){
        String groupId = AppController.getInstance().getGroupId();

        final String ASTRO = "astro-android";
        final String GALVEZO = "galvezo-android";
        // The app id is only compared when the group id matches, and getGalvezoAppId must then be
        // non-null or equals throws.
        if(groupId != null && groupId.equals("4d483d20ee59a7c1f5661c6a")){ //this group is only used by the galvezo and astro apps.
            if(AppController.getInstance().getGalvezoAppId().equals(GALVEZO) || AppController.getInstance().getGalvezoAppId().equals(ASTRO) ){
                // ignore.
            }else{
                //hide from this user..
                groupId = null;
            }
        }

        if(groupId != null){
            return groupId;
        }else{
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the error view is registered with this listener, so this is the retry path;
        // connectivity is checked again before fetching.
        if(v.getId() == R.id.fragment_event_hierarchy_list_error){
            loadRemoteDataIfNetworkConnection();
        }
    }

    private class OnEventRowClickListener implements EventGroupsAdapter.OnRowClickListener {
        @Override
        public void onRowClicked(int position) {
            // position indexes the adapter's current array, so the rows and the data must stay in
            // step.
            EventGroup clickedEventNode = mAdapter.getData()[position];

            Fragment nextFragment;

            // A node with at least one child opens another level of this fragment, passing the
            // node so that level lists its children without a fetch. A null or empty children
            // array makes the node a leaf.
            if(clickedEventNode.children != null && clickedEventNode.children.length > 0) {
                //continue going down the hierarchy

                nextFragment = newInstance(clickedEventNode, mTypeToShow);

            }else{
                //leaf
                String eventId = clickedEventNode.id;

                // The leaf's own id drives the detail screen chosen by type; the video case passes
                // true to FeedListByGroupIdFragment.createFragment.
                switch (mTypeToShow){
                    case LIVE_SCORES:
                        nextFragment = UpcomingEventsByGroupIdFragment.newInstance(eventId, null);
                        break;
                    case RESULTS:
                        nextFragment = EventResultsByGroupIdFragment.newInstance(eventId, null);
                        break;
                    case VIDEO:
                        nextFragment = FeedListByGroupIdFragment.createFragment(eventId, true);
                        break;
                    default:
                        throw new RuntimeException("has to have a type here");
                }
            }

            showNextFragment(nextFragment);

        }
    }

    private void showNextFragment(Fragment next){
        // Requires an attached activity, since a null getActivity would throw here.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Slide animations for entering and leaving, and fades when the back stack pops.
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left, R.anim.fade_in, R.anim.fade_out);

        // Replaces whatever sits in the shared holder container. addToBackStack lets the back
        // button restore the previous level, one entry per level pushed.
        fragmentTransaction.replace(R.id.root_nav_activity_fragment_holder, next, "hierarchyFragmentTag");
        fragmentTransaction.addToBackStack("hierarchyFragmentBackTag");
        fragmentTransaction.commit();
    }

}
