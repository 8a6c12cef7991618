/*
 * Shows event results grouped under headings for one group id, optionally narrowed to one team.
 * newInstance stores both ids in the fragment arguments. The base class calls doWebCall with a
 * page number, and the ids are read back there to build the request. The inner delegate builds the
 * heading and child rows, taking each event's scores from the shared live scores router.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventsResultsCall;

/**
 * This fragment displays a list of event results
 * that can be filtered by a group Id
 *
 */

public class EventResultsByGroupIdFragment extends RootEventFragment
{

	private static final String BUNDLE_GROUP_ID = "BUNDLE_GROUP_ID";
	private static final String BUNDLE_TEAM_ID = "BUNDLE_TEAM_ID";
	
	/**
	 * One delegate per fragment; as an inner class it inflates rows with the fragment's own layout
	 * inflater.
	 */
	private EventCardsAdapterDelegate mEventCardsAdapterDelegate = new EventCardsAdapterDelegate();

	/**
	 * A null group id fails at once; a null team id is simply not stored, so doWebCall later reads
	 * it back as null and passes null on to the request.
	 */
	public static Fragment newInstance(String groupId, String teamId)
	{
		if(groupId == null)
			throw new RuntimeException("groupId cannot be null here");
		final Fragment fragment = new EventResultsByGroupIdFragment();
		final Bundle args = new Bundle();
		
		args.putString(BUNDLE_GROUP_ID, groupId);
		
		if(teamId != null)
		{
			args.putString(BUNDLE_TEAM_ID, teamId);
		}
		
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void doWebCall(WebApiResponseTaskListener<EventItem[]> listener, int page)
	{
		String groupId = getArguments().getString(BUNDLE_GROUP_ID);
		String teamId = getArguments().getString(BUNDLE_TEAM_ID);
		if(groupId == null)
			throw new RuntimeException("groupId cannot be null here");
		// The page number from the base class is passed through unchanged, together with the
		// listener that receives the result array.
		doAsyncGet(new EventsResultsCall(groupId,teamId), page, listener);
	}

	@Override
	protected AdapterDelegate getAdapterDelegate()
	{
		return mEventCardsAdapterDelegate;
	}	
	
	@Override
	protected String getEmptyDataTitle()
	{
		return "No Results Found";
	}


	@Override
	protected String getEmptyDataDetail()
	{
		return "There are no results here at the moment";
	}

	@Override
	protected boolean hasPagedData()
	{
		return true; //results are always paged
	}

	private class EventCardsAdapterDelegate implements AdapterDelegate
	{

		@Override
		public int getGroupViewId()
		{
			return R.id.list_item_event_group_heading_root;
		}

		@Override
		public int getChildViewId()
		{
			return R.id.list_item_event_child_root;
		}

		@Override
		public View getGroupView(int groupPosition, View convertView, ViewGroup parent, String groupName) {
			// A fresh heading is inflated on every call rather than reusing convertView, so only
			// the group name needs setting.
			final View groupView = getLayoutInflater(null).inflate(R.layout.list_item_results_group_heading, parent, false);
			final TextView groupHeadingText = (TextView)groupView.findViewById(R.id.list_item_results_group_heading_text);
			
			groupHeadingText.setText(groupName);
			return groupView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent, EventItem eventItem, int childCount)
		{
			// Fonts are overridden only when a row is first inflated; a recycled row keeps the
			// fonts it was given then.
			if(convertView == null)
			{
				convertView = getLayoutInflater(null).inflate(R.layout.list_item_results_child, parent, false);
				FontUtil.overrideFonts(convertView);
			}
			
			TextView top_line_1 = (TextView)convertView.findViewById(R.id.results_child_attraction_line_1);
			TextView top_line_2 = (TextView)convertView.findViewById(R.id.results_child_attraction_line_2);
			TextView score_line_1 = (TextView)convertView.findViewById(R.id.results_child_score_line_1);
			TextView score_line_2 = (TextView)convertView.findViewById(R.id.results_child_score_line_2);
			View div = convertView.findViewById(R.id.results_child_div);
			
			// With two or more attractions the first two names fill the lines; otherwise the title
			// fills the first line and the second is cleared, so a recycled row shows no stale
			// name.
			if(eventItem.attractions != null && eventItem.attractions.length >= 2)
			{
				top_line_1.setText(eventItem.attractions[0].getName());
				top_line_2.setText(eventItem.attractions[1].getName());
			}
			else
			{
				top_line_1.setText(eventItem.title);
				top_line_2.setText("");
			}
			
			final LiveScoresRouter.Score score = Model.getInstance().getLiveScoresRouter().getScore(eventItem.id);
			
			// Each score line is hidden when that side has no score, and both branches set
			// visibility because the row may be recycled from one with the opposite state.
			if(score.getHome() == null)
				score_line_1.setVisibility(View.GONE);
			else
				score_line_1.setVisibility(View.VISIBLE);
			score_line_1.setText(String.valueOf(score.getHome()));
			
			if(score.getAway() == null)
				score_line_2.setVisibility(View.GONE);
			else
				score_line_2.setVisibility(View.VISIBLE);
			score_line_2.setText(String.valueOf(score.getAway()));
			
			// The divider is hidden only under a group's last row: with childCount 3 it shows for
			// positions 0 and 1 and is hidden for 2.
			if(childPosition == childCount - 1) //last item in group
				div.setVisibility(View.GONE);
			else //not last item in group
				div.setVisibility(View.VISIBLE);
			
			return convertView;
		}
		
	}
	
}
