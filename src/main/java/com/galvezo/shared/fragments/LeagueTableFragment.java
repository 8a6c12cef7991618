/*
 * Shows league standings for one event group, fetched over the network, as one titled table per
 * league stacked in a scrolling layout. newInstance stores the group id and name as arguments.
 * onViewCreated binds the state views and calls startRemoteDataLoad, which sends
 * EventGroupLeagueTablesCall through a SpiceManager that is started in onStart and stopped in
 * onStop. LeagueCallListener then shows either the error view or the tables. Tables are built by
 * populateMapData, with one table per map key, or by populateSingleTableData, with one table
 * titled with the group name; each of these also records an analytics event.
 */
package com.galvezo.shared.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.shared.remote.robospice.BasicOkHttpSpiceService;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupLeagueTablesCall;
import com.google.android.gms.tagmanager.DataLayer;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Map;

public class LeagueTableFragment extends Fragment {

	/**
	 * The group id is sent with the request; the group name titles the single-table case and
	 * labels the analytics events.
	 */
	public static final String BUNDLE_KEY_GROUP_ID = "BUNDLE_KEY_GROUP_ID";
	public static final String BUNDLE_KEY_GROUP_NAME = "BUNDLE_KEY_GROUP_NAME";

	/**
	 * startRemoteDataLoad shows only the loading view and the listener swaps it for error or
	 * tables; the empty view can appear together with the tables view when a table has no rows.
	 */
	private View mLoadingView, mErrorView, mEmptyView, mTablesView;
	private LinearLayout mainLinearLayout;

    /**
     * Tied to the fragment's lifecycle through start in onStart and shouldStop in onStop; execute
     * is called from startRemoteDataLoad.
     */
    private SpiceManager mSpiceManager = new SpiceManager(BasicOkHttpSpiceService.class);

	/**
	 * Both values are read back through getArguments, so the fragment should be created through
	 * this factory.
	 */
	public static Fragment newInstance(String groupId, String groupName) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_GROUP_ID, groupId);
		args.putString(BUNDLE_KEY_GROUP_NAME, groupName);
		
		Fragment f = new LeagueTableFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_league_data, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTablesView = view.findViewById(R.id.league_scroll_view);
		
		mErrorView = view.findViewById(R.id.league_error);
		// The error view doubles as a retry button: a tap resets to the loading state and sends
		// the request again.
		mErrorView.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startRemoteDataLoad();
				
			}
		});
		mLoadingView = view.findViewById(R.id.league_loading);
		mEmptyView = view.findViewById(R.id.league_emtpy);

		mainLinearLayout = (LinearLayout) view.findViewById(R.id.main_linear_layout);

		// Runs each time the view is created, so a recreated view fetches the tables again.
		startRemoteDataLoad();
	}

	@Override
	public void onStart() {
		mSpiceManager.start(getActivity());
		super.onStart();
	}

	@Override
	public void onStop() {
		mSpiceManager.shouldStop();
		super.onStop();
	}
	
	private void startRemoteDataLoad(){
		mLoadingView.setVisibility(View.VISIBLE);
		mErrorView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.GONE);
		mTablesView.setVisibility(View.GONE);

        mSpiceManager.execute(new EventGroupLeagueTablesCall(getArguments().getString(BUNDLE_KEY_GROUP_ID)),
            new LeagueCallListener());
	}

	/**
	 * Each map key becomes a table title, and tables are appended in the map's iteration order;
	 * the analytics event is logged once before any table is built.
	 */
	private void populateMapData(Map<String, List<EventGroupLeagueTablesCall.Result.TeamInfo>> pTableData) {
		Map<String, Object> eventData = DataLayer.mapOf("event", "openScreen", "screenName", "League Standings", "eventCategory", "Navigation", "eventAction", "League Option", "eventLabel", getArguments().getString(BUNDLE_KEY_GROUP_NAME));
		TagUtil.tagEvent(getActivity(), eventData);
		
		for (Map.Entry<String, List<EventGroupLeagueTablesCall.Result.TeamInfo>> entry : pTableData.entrySet()) {
			populateTable(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * The whole list becomes one table titled with the group name; the analytics event is logged
	 * after the table is added.
	 */
	private void populateSingleTableData(List<EventGroupLeagueTablesCall.Result.TeamInfo> pTableData) {
		
		populateTable(getArguments().getString(BUNDLE_KEY_GROUP_NAME), pTableData);
		Map<String, Object> eventData = DataLayer.mapOf("event", "openScreen", "screenName", "League Standings", "eventCategory", "Navigation", "eventAction", "League Option", "eventLabel", getArguments().getString(BUNDLE_KEY_GROUP_NAME));
		TagUtil.tagEvent(getActivity(), eventData);
        }

	/**
	 * A null or empty list only reveals the empty view and adds nothing. Otherwise a heading and a
	 * table are inflated, one row is added per team, and both are appended to mainLinearLayout, so
	 * repeated calls stack tables vertically.
	 */
	private void populateTable(String pTableTitle, List<EventGroupLeagueTablesCall.Result.TeamInfo> pTableData) {
		if (pTableData == null || pTableData.size() == 0) {
			mEmptyView.setVisibility(View.VISIBLE);
			return;
		}

		LayoutInflater li = LayoutInflater.from(getActivity());

		TextView tabletitle = (TextView) li.inflate(R.layout.league_table_template_league_heading, mainLinearLayout, false);
		TableLayout table = (TableLayout) li.inflate(R.layout.include_league_table, mainLinearLayout, false);
		// Column 0 holds the team name; stretching and shrinking it lets the name column absorb
		// spare or missing width while the numeric columns keep their size.
		table.setColumnStretchable(0, true);
		table.setColumnShrinkable(0, true);
		// pTableTitle must not be null. It is upper-cased with the default locale.
		tabletitle.setText(pTableTitle.toUpperCase());
		for (EventGroupLeagueTablesCall.Result.TeamInfo teamInfo : pTableData) {

			// The order of addView calls fixes the column order: name, played, won, drawn, lost,
			// for, against, difference, points.
			TableRow item = new TableRow(getActivity());
			item.setBackgroundResource(R.drawable.league_row_bg);
			item.addView(createRowHeading(teamInfo.name));
			item.addView(createCellView(teamInfo.played));
			item.addView(createCellView(teamInfo.won));
			item.addView(createCellView(teamInfo.drawn));
			item.addView(createCellView(teamInfo.lost));
			item.addView(createCellView(teamInfo.forField));
			item.addView(createCellView(teamInfo.against));
			item.addView(createCellView(teamInfo.difference));
			item.addView(createCellView(teamInfo.points));
			table.addView(item);
		}

		mainLinearLayout.addView(tabletitle);
		mainLinearLayout.addView(table);
	}
	
	/**
	 * Builds a numeric cell: the string is shown as given, centred both ways, bold orange on the
	 * column background.
	 */
	private View createCellView(String pText){
		TextView cell = new TextView(getActivity());
		cell.setText(pText);
		cell.setGravity(Gravity.CENTER_HORIZONTAL |Gravity.CENTER_VERTICAL);
		cell.setBackgroundResource(R.drawable.league_col_bg);
		cell.setTextColor(getResources().getColor(R.color.text_orange));
		cell.setTypeface(null, Typeface.BOLD);
		return cell;
	}

	
	/**
	 * Builds the team-name cell: one line, cut at the end with an ellipsis instead of wrapping,
	 * with 4 px of horizontal padding.
	 */
	private View createRowHeading(String pTextHeading){
		
		TextView rowHeading = new TextView(getActivity());
		rowHeading.setText(pTextHeading);
		rowHeading.setPadding(4, 0, 4, 0);
		rowHeading.setEllipsize(TextUtils.TruncateAt.END);
		rowHeading.setSingleLine(true);
		return rowHeading;
	}
	
	/**
	 * Both a transport failure and a result flagged as an error end in the error view, which is
	 * tappable for a retry.
	 */
	private class LeagueCallListener implements RequestListener<EventGroupLeagueTablesCall.Result> {

        @Override
        public void onRequestFailure(SpiceException e) {
            mLoadingView.setVisibility(View.GONE);
            mErrorView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestSuccess(EventGroupLeagueTablesCall.Result result) {
            if (result.isError()) {
                mLoadingView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mTablesView.setVisibility(View.VISIBLE);

                // mapData wins when it holds tables. Otherwise listData is used, and an empty one
                // shows the empty view.
                if (result.response.data.mapData != null && !result.response.data.mapData.isEmpty()) {
                    populateMapData(result.response.data.mapData);
                } else {
                    populateSingleTableData(result.response.data.listData);
                }
            }
        }
    }
}
