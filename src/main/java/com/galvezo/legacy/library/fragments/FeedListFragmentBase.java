/*
 * Shows a paged, pull-to-refresh news feed in a ListView, with an optional HTML flyer header and a
 * banner ad; the layout, list type and group id are left to subclasses. Every load is a
 * NewsAllCall run through a SpiceManager that is started in onStart and stopped in onStop: the
 * first load, a swipe refresh, and load-more from the adapter's end-of-list callback. Each result
 * comes back through NewsAllRequestListener to onSuccess or onFail, and onSuccess branches on the
 * load type to replace or append items and move the paging offset. A subclass's onCreateView has
 * to assign mList, mErrorView, mEmptyView and mProgress, then call initializeInOnCreateView and
 * setupWebViewHeader, because onViewCreated and every later method use them.
 */
package com.galvezo.legacy.library.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvezo.legacy.library.adapters.NewsItemAdapter;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsAllCall;
import com.galvezo.shared.ui.view.custom.SystemCellUtils;
import com.galvezo.shared.ui.view.widgets.PagedListCallback;
import com.galvezo.shared.util.XLog;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;

public abstract class FeedListFragmentBase extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {


    public static final String SAVE_STATE_FIRST_LOAD_OP_ID = "SAVE_STATE_FIRST_LOAD_OP_ID";
    public static final String SAVE_STATE_NEWS_ITEMS = "SAVE_STATE_NEWS_ITEMS";
    public static final String SAVE_STATE_SYSTEM_FLYER_FIRST_ROW = "SAVE_STATE_SYSTEM_FLYER_FIRST_ROW";
    public static final String SAVE_STATE_CURRENT_SERVER_OFFSET = "SAVE_STATE_CURRENT_SERVER_OFFSET";

    protected View mView;
    protected NewsItemAdapter mAdapter;
    protected View mErrorView;
    protected View mEmptyView;
    protected View mProgress;
    /**
     * Holds the items behind the list, without any flyer row, which processNewList removes before
     * items are copied in.
     */
    protected ArrayList<NewsItem> mNewsItemList = new ArrayList<>();
    protected DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * Index the next LOAD_MORE request starts from; it is taken from each successful result and
     * kept across state saves.
     */
    private int mCurrentServerOffset;

    // feeds list elements
    protected ListView mList;
    private View mLoadingFooter;
    /**
     * Last state passed to showPagedFooterView; the footer tap and onFail both read it.
     */
    private FooterViewState mCurrentFooterViewState;

    private SwipeRefreshLayout swipeContainer;

    public class FooterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only a footer showing the error row retries; taps while it is loading or hidden do
            // nothing.
            if (mCurrentFooterViewState == FooterViewState.ERROR) {
                loadPagedItems();
            }
        }
    }

    //region ads

    public void showDfpAd(String adUnit) {

        XLog.d();
        //build the requester
        PublisherAdView adView = new PublisherAdView(getActivity());

        adView.setAdUnitId(adUnit);
        adView.setAdSizes(AdSize.BANNER);

        // getView must already exist. Any previous ad in the holder is removed first, so the
        // holder keeps a single banner, rebuilt each time a successful result carries an ad unit.
        FrameLayout dfpAdHolder = (FrameLayout) getView().findViewById(getAdHolderId());
        dfpAdHolder.removeAllViews();
        dfpAdHolder.addView(adView);

        //kick off load
        PublisherAdRequest req = new PublisherAdRequest.Builder().build();
        adView.loadAd(req);
    }

    /**
     * The subclass returns the id of a FrameLayout in its layout; any other view type fails the
     * cast in showDfpAd.
     */
    abstract public int getAdHolderId();

    //endregion

    private enum FooterViewState {
        LOADING, ERROR, HIDDEN
    }


    //region flyer

    private WebView mFlyerWebView;
    /**
     * The flyer row from the latest first load or refresh; null when that list had none.
     */
    private NewsItem.DataSystem mSystemFlyerFirstRow;
    private boolean mDebugFlyer;


    /**
     * Callers pass only non-empty lists. A leading "system" row is removed from the list itself,
     * so it never reaches mNewsItemList or the adapter, and its data is shown in the header web
     * view instead.
     */
    private void processNewList(ArrayList<NewsItem> newsItems) {

        //strip out the first entry if it's a 'system' row
        if (newsItems.get(0).getType().equals("system")) {

            XLog.d("FLYER", "yes");

            mSystemFlyerFirstRow = (NewsItem.DataSystem) newsItems.remove(0).getUncastData();

            // Without an activity the row is kept, so it can still be saved, but it is not shown.
            if (getActivity() == null)
                return;

            showSystemRow(mSystemFlyerFirstRow);
        } else {
            XLog.d("FLYER", "no");
            mSystemFlyerFirstRow = null;
            // A new list without a flyer hides any flyer left over from an earlier load.
            mFlyerWebView.setVisibility(View.GONE);
        }
    }


    private void showSystemRow(NewsItem.DataSystem systemItem) {
        mFlyerWebView.setVisibility(View.VISIBLE);

        //set the view height
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // systemItem.height is scaled by screen density and floored: 101 at density 1.5 gives
        // 151.5, so 151 pixels.
        int pixelHeight = (int) Math.floor(systemItem.height * scale);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pixelHeight);
        mFlyerWebView.setLayoutParams(layoutParams);
        mFlyerWebView.requestLayout();

        if (mDebugFlyer)
            XLog.d("FLYER", "loading content:" + systemItem.content);

        // The content is loaded as an HTML string with a null base URL; link handling comes from
        // the overrides set up in setupWebViewHeader.
        mFlyerWebView.loadDataWithBaseURL(null, systemItem.content, "text/html", "UTF-8", null);
    }

    protected void hideFlyerHeaderView() {
        XLog.d("FLYER");
        mFlyerWebView.setVisibility(View.GONE);
    }

    /**
     * Must run after mList is assigned and before the adapter is attached and before
     * onViewCreated, which may call showSystemRow on the web view created here. The debug flag
     * only controls logging of flyer content.
     */
    protected void setupWebViewHeader(boolean debug) {

        XLog.d("FLYER", "");
        mDebugFlyer = debug;

        //setup system container -- with the flyer in the header
        RelativeLayout systemContainer = new RelativeLayout(getActivity());
        systemContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        systemContainer.setBackgroundResource(R.color.bg_grey);

        //add the container as the list view header
        mList.addHeaderView(systemContainer);

        //add the flyer web view
        mFlyerWebView = new WebView(getActivity());
        mFlyerWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mFlyerWebView.setScrollbarFadingEnabled(false);

        // Stays hidden until processNewList or restored state supplies a flyer row.
        mFlyerWebView.setVisibility(View.GONE);
        systemContainer.addView(mFlyerWebView);
        SystemCellUtils.setupWebViewUrlOverrides(mFlyerWebView);
    }
    //endregion

    //region init

    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);


    /**
     * Passed unchanged into each NewsAllCall as the list type.
     */
    protected abstract int getListType();


    /**
     * Null by default; subclasses return the group id that is sent with every request.
     */
    protected String getEventGroupId() {
        return null;
    }


    //endregion

    //region lifecycle hooks

    protected void initializeInOnCreateView(LayoutInflater inflater, View view) {

        //Adapters
        mAdapter = new NewsItemAdapter(getActivity(), new PagedListCallback() {
            // Load-more paging is started only from here and from a tap on the error footer.
            @Override
            public void firstTimeEndOfListReached(int position) {
                loadPagedItems();
            }
        }, mSpiceManager);

        //footer view
        mLoadingFooter = inflater.inflate(R.layout.loading_list_footer_with_refresh, mList, false);
        // The footer is inflated against mList only for its layout params, then added once as a
        // list footer and starts hidden.
        mLoadingFooter.setOnClickListener(new FooterClickListener());
        mList.addFooterView(mLoadingFooter);
        showPagedFooterView(FooterViewState.HIDDEN);

        // The view passed in must contain a SwipeRefreshLayout with this id.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.ptr_layout);
        swipeContainer.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {

        // Offline, the spinner started by the swipe gesture is stopped at once and nothing is
        // requested.
        if (!CommunicationUtility.isOnline(getActivity())) {
            swipeContainer.setRefreshing(false);
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            return;
        }

        // A refresh asks for the first page from offset 0, and onSuccess replaces the whole list
        // with the result.
        NewsAllCall newsAllCall = new NewsAllCall(NewsAllCall.LoadType.REFRESH, getEventGroupId(), getListType(), 0, getInitialLoadAmount(), addVideoSuffix());
        mSpiceManager.execute(newsAllCall, new NewsAllRequestListener());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getMetrics(mDisplayMetrics);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Taps on the error view go to onClick, which retries the first load.
        mErrorView.setOnClickListener(this);

        // Restored items are shown without a network call; a subclass's onResume then sees a
        // non-empty list and skips the first load.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(SAVE_STATE_NEWS_ITEMS)) {
                ArrayList<NewsItem> newsItemList = (ArrayList<NewsItem>) savedInstanceState.getSerializable(SAVE_STATE_NEWS_ITEMS);
                mNewsItemList = newsItemList;
                mAdapter.setFeedItems(newsItemList);
                mAdapter.notifyDataSetChanged();
            }

            if (savedInstanceState.containsKey(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW)) {
                mSystemFlyerFirstRow = (NewsItem.DataSystem) savedInstanceState.getSerializable(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW);
                showSystemRow(mSystemFlyerFirstRow);
            }

            if (savedInstanceState.containsKey(SAVE_STATE_CURRENT_SERVER_OFFSET)) {
                mCurrentServerOffset = savedInstanceState.getInt(SAVE_STATE_CURRENT_SERVER_OFFSET);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        // onStop stops the manager only if it was started, mirroring the start in onStart.
        if (mSpiceManager.isStarted())
            mSpiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //feeds
        if (mNewsItemList != null) {
            // putSerializable needs NewsItem and DataSystem to be serializable; the list holds no
            // flyer row, which is saved separately below.
            outState.putSerializable(SAVE_STATE_NEWS_ITEMS, mNewsItemList);
        }

        if (mSystemFlyerFirstRow != null) {
            outState.putSerializable(SAVE_STATE_SYSTEM_FLYER_FIRST_ROW, mSystemFlyerFirstRow);
        }

        outState.putInt(SAVE_STATE_CURRENT_SERVER_OFFSET, mCurrentServerOffset);
    }

    protected boolean addVideoSuffix() {
        return false;
    }
    //endregion

    //region network ops

    public void firstLoadItemsIfNetworkConnection() {

        //at present don't show the list until data has loaded
        mList.setVisibility(View.INVISIBLE);

        // Offline, the list stays invisible and the error view is shown; tapping it calls this
        // method again.
        if (!CommunicationUtility.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            mErrorView.setVisibility(View.VISIBLE);
            return;
        }

        mProgress.setVisibility(View.VISIBLE);

        NewsAllCall newsAllCall = new NewsAllCall(NewsAllCall.LoadType.FIRST_LOAD, getEventGroupId(), getListType(), 0, getInitialLoadAmount(), addVideoSuffix());
        mSpiceManager.execute(newsAllCall, new NewsAllRequestListener());
    }

    public void loadPagedItems() {

        //show the loading footer
        showPagedFooterView(FooterViewState.LOADING);

        // Pages have the same size as the first load and start at the offset reported by the last
        // successful result.
        NewsAllCall newsAllCall = new NewsAllCall(NewsAllCall.LoadType.LOAD_MORE, getEventGroupId(), getListType(), mCurrentServerOffset, getInitialLoadAmount(), addVideoSuffix());
        mSpiceManager.execute(newsAllCall, new NewsAllRequestListener());
    }


    protected void onSuccess(final NewsAllCall.Result result) {

        // A response that arrives after the fragment is detached changes nothing.
        if (isDetached()) {
            return;
        }

        // An ad is shown for a result of any load type that names a non-empty ad unit.
        if (result.dfpAdUnitId != null && result.dfpAdUnitId.length() > 0) {
            showDfpAd(result.dfpAdUnitId);
        }

        // Assigned before the parse-failure retry below, so that retry starts from the offset this
        // result reported.
        mCurrentServerOffset = result.maxRequestMaxIndexAfterOffset;

        // all items must be invalid, try another request
        if (result.resultsReturnedButParseAllFailed) {
            // Repeats, with the same load type, for each range whose items all fail to parse.
            // Spinners and footer are left as they are until a usable result arrives.
            mSpiceManager.execute(new NewsAllCall(result.loadType, getEventGroupId(), getListType(), mCurrentServerOffset,
                    getInitialLoadAmount(), addVideoSuffix()), new NewsAllRequestListener());
            return;
        }

        ArrayList<NewsItem> finalList = result.newsItemList;

        // decode HTML entities in the titles
        for (NewsItem newsItem : finalList) {
            if (newsItem.title != null) {
                // Decodes entities in titles, so "&amp;" becomes "&".
                newsItem.title = Html.fromHtml(newsItem.title).toString();
            }
        }

        // From here on, every branch treats the load as finished: the spinner, footer, error and
        // empty views are cleared and the list is made visible.
        swipeContainer.setRefreshing(false);
        showPagedFooterView(FooterViewState.HIDDEN);

        // hide errors
        mErrorView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        if (mProgress.getVisibility() == View.VISIBLE)
            mProgress.setVisibility(View.GONE);

        switch (result.loadType) {

            case FIRST_LOAD:
                //can set flyer here
                if (finalList.size() > 0) {
                    // The flyer row is stripped before copying, so a first page holding only a
                    // system row ends with zero items and shows the empty view.
                    processNewList(finalList);
                }
                mNewsItemList.clear();
                mNewsItemList.addAll(finalList);

                if (finalList.size() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    //we only animate in the first load
                    mAdapter.setFeedItems(finalList);
                    // The adapter holds finalList here while mNewsItemList holds a copy of its
                    // items; a later page load points the adapter at mNewsItemList.
                    mAdapter.notifyDataSetInvalidated();
                    mList.startLayoutAnimation();
                    mList.setVisibility(View.VISIBLE);
                }
                break;

            case REFRESH:
                if (finalList.size() > 0) {
                    processNewList(finalList);
                }
                //replace data with one from server
                mNewsItemList.clear();
                mNewsItemList.addAll(finalList);
                // Unlike the first load, the adapter is updated even for an empty result, so a
                // refresh that returns nothing clears the list without showing the empty view.
                mAdapter.setFeedItems(finalList);
                mAdapter.notifyDataSetChanged();
                mList.setVisibility(View.VISIBLE);
                break;

            case LOAD_MORE:
                // Appended pages are not checked for a flyer row. An empty page is the end of the
                // feed: the adapter keeps its end-of-list position, so no further page is asked for.
                if (finalList.size() > 0) {
                    mNewsItemList.addAll(finalList);
                    mAdapter.setFeedItems(mNewsItemList);
                    mAdapter.notifyDataSetChanged();
                }
                break;

            default:
                // Logs any load type not handled above; the views have already been reset by this
                // point.
                XLog.e("invalid type:" + result.loadType.name());
                break;
        }
    }

    private void onFail() {
        if (isDetached()) {
            return;
        }

        swipeContainer.setRefreshing(false);

        // Only a failed page load turns the footer into the tappable error row; failed first loads
        // and refreshes leave it as it was.
        if (mCurrentFooterViewState == FooterViewState.LOADING) {
            showPagedFooterView(FooterViewState.ERROR);
        }

        mProgress.setVisibility(View.GONE);

        // Existing items stay on screen after a failed refresh or page load; the full error view
        // appears only when nothing is loaded.
        if (mNewsItemList.size() == 0) {
            mErrorView.setVisibility(View.VISIBLE);
        }

        Toast.makeText(ApplicationBase.getAppContext(), "Failure downloading news", Toast.LENGTH_LONG).show();
    }

    private void showPagedFooterView(FooterViewState state) {

        // Recorded first so that FooterClickListener and onFail see the state being shown;
        // dividers above the footer are drawn only while it shows a row.
        mCurrentFooterViewState = state;

        switch (state) {
            case LOADING:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.VISIBLE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.GONE);
                mList.setFooterDividersEnabled(true);
                break;
            case ERROR:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.VISIBLE);
                mList.setFooterDividersEnabled(true);
                break;
            case HIDDEN:
                mLoadingFooter.findViewById(R.id.loading_list_footer_loading).setVisibility(View.GONE);
                mLoadingFooter.findViewById(R.id.loading_list_footer_error).setVisibility(View.GONE);
                mList.setFooterDividersEnabled(false);
                break;
        }
    }


    private class NewsAllRequestListener implements RequestListener<NewsAllCall.Result> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            XLog.w(spiceException.getMessage());
            onFail();
        }

        @Override
        public void onRequestSuccess(NewsAllCall.Result result) {
            // A null result is dropped: no view is updated and any spinner stays as it is.
            if (result == null) {
                return;
            }

            // A result flagged as an error takes the same path as a transport failure.
            if (result.isError()) {
                XLog.w(result.getErrorMsg());
                onFail();
            } else {
                XLog.v();
                onSuccess(result);
            }
        }
    }


    private int getInitialLoadAmount() {
        // This integer resource sets the page size for all three load types.
        return getResources().getInteger(R.integer.newsFeedInitialLoadAmount);
    }
    //endregion


    //region interface implementations - View.OnClickListener

    @Override
    public void onClick(View v) {

        // The error view is the only view registered with this listener; the footer has its own
        // FooterClickListener.
        if (v.getId() == R.id.legacy_feed_list_error) {
            firstLoadItemsIfNetworkConnection();
        }
    }
    //endregion

    //region interface implementations - AdapterView.OnItemClickListener

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final FragmentActivity context = getActivity();

        // The item is read from the parent's adapter, which accounts for the header and footer
        // rows that shift positions, rather than from mAdapter.
        NewsItem newsItem = (NewsItem) parent.getAdapter().getItem(position);

        if (newsItem == null) {
            Toast.makeText(context, "There are no feeds. Refreshing the feeds..", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every non-null tapped item is logged to Flurry with its id, whatever its type.
        FlurryAgent.logEvent("News clicked " + newsItem.id);

        // Only in-game items open anything. A huddle opens the chat; otherwise the event detail
        // opens, and needs the event id.
        if (newsItem.getType().equalsIgnoreCase("galvezo-ingame")) {
            if (TextUtils.isEmpty(newsItem.eventId) && newsItem.huddle == null) {
                Toast.makeText(getActivity(), "Missing game data", Toast.LENGTH_SHORT).show();
                return;
            }
            if (newsItem.huddle != null) {
                startActivity(HuddleChatHostedActivity.getIntent(getActivity(), newsItem.huddle._id, false, newsItem.huddle.eventid, newsItem.huddle.title));
            } else {
                startActivity(EventDetailActivity.getStartIntentWithExtras(getActivity(), newsItem.eventId, true));
            }
        }
    }
    //endregion

}
