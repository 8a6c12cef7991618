/*
 * Lists the hosted huddles for a group id and opens the chat screen for the one tapped. onStart
 * either shows data kept from saved state or starts a load. The load asks the host, the parent
 * fragment or else the activity, for the filter id, and its listener stores the result array that
 * both the adapter and the click handler index by position. A FrameLayoutWithState switches
 * between loading, content, empty and error, and a single result with autoforward on opens that
 * huddle directly and finishes the activity.
 */
package com.galvezo.shared.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleChatHostedActivity;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddleListCall;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Arrays;

/**
 * Shows a list of hosted huddles
 * requires a HostedHuddleListFragmentHolder host
 * 
 *
 */
public class HostedHuddlesListFragment extends FragmentAnimHack
{
	public static final String SAVED_STATE_HOSTED_HUDDLES = "SAVED_STATE_HOSTED_HUDDLES";
	/**
	 * One Picasso instance is shared by all instances of this fragment; its listener only logs
	 * failed loads.
	 */
	private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

	private ListView mList;
	private BaseAdapter mListAdapter = new HostedHuddlesAdapter();
	private HostedHuddleSummary[] mHostedHuddleSummaries = null;

	private FrameLayoutWithState mFrameLayoutWithState;
	/**
	 * When true, a load returning exactly one huddle skips the list; setAutoForward must be called
	 * before the load completes to change that.
	 */
	private boolean autoforward = true;

	public void setAutoForward(boolean autoforward) {
		this.autoforward = autoforward;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null
				&& savedInstanceState.containsKey(SAVED_STATE_HOSTED_HUDDLES))
		{
			// Only Object[] is assumed for the restored value, and it is copied into a new
			// HostedHuddleSummary[] of the same length so the field has its declared element type.
			final Object[] serialisable = (Object[])savedInstanceState.getSerializable(SAVED_STATE_HOSTED_HUDDLES);
			mHostedHuddleSummaries = Arrays.copyOf(serialisable,serialisable.length,HostedHuddleSummary[].class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment

		if ((getActivity().getPackageName().equals("com.cricinfo.mobile"))||(getActivity().getPackageName().equals("com.astro.stadium.activities"))){

			// Two specific package names get a different layout; it must still contain the
			// root_state and huddles_hosted_summary_list views that onViewCreated looks up.
			return inflater.inflate(R.layout.fragment_game_huddles, container, false);
		}
		else
		{
			return inflater.inflate(R.layout.fragment_hosted_huddles, container, false);
		}


	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mFrameLayoutWithState = (FrameLayoutWithState)view.findViewById(R.id.root_state);
		// Tapping the error view retries the load, which falls back to the error state again when
		// offline.
		mFrameLayoutWithState.setOnClickForError(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadRemoteDataIfNetworkConnection();
			}
		});
		mList = (ListView)view.findViewById(R.id.huddles_hosted_summary_list);
		setupListView();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Restored data is shown at once without a request; only a missing or empty array triggers
		// a load.
		if(mHostedHuddleSummaries == null || mHostedHuddleSummaries.length == 0)
		{
			mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
			loadRemoteDataIfNetworkConnection(); //on result this delegate will handle mapping to content, empty or error depending on result
		}
		else
		{
			mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
		}
	}



	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Null or empty arrays are not saved, so after a restore onStart loads again.
		if(mHostedHuddleSummaries != null
				&& mHostedHuddleSummaries.length != 0)
		{
			outState.putSerializable(SAVED_STATE_HOSTED_HUDDLES, mHostedHuddleSummaries);
		}
	}
	
	
	

	


	private void setupListView()
	{
		mList.setAdapter(mListAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// The position indexes the same array the adapter reads, so it matches the tapped
				// row.
				startActivity(HuddleChatHostedActivity.getIntent(getActivity(), mHostedHuddleSummaries[position]._id, false, mHostedHuddleSummaries[position].eventid, mHostedHuddleSummaries[position].title));
				return;
			}
		});
	}


	private class HostedHuddlesAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mHostedHuddleSummaries == null ? 0 : mHostedHuddleSummaries.length;
		}

		@Override
		public HostedHuddleSummary getItem(int position)
		{
			return mHostedHuddleSummaries[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder = null;

			if(convertView == null)
			{
				// The view holder is built once per inflated row and kept in its tag, so recycled
				// rows skip the view lookups.
				convertView = getLayoutInflater(null).inflate(R.layout.list_item_huddle_hosted_summary,parent,false);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView)convertView.findViewById(R.id.huddle_hosted_summary_image);
				viewHolder.huddleTitle = (TextView)convertView.findViewById(R.id.huddle_hosted_summary_huddle_title);
				viewHolder.eventTitle = (TextView)convertView.findViewById(R.id.huddle_hosted_summary_event_title);
				viewHolder.time = (TextView)convertView.findViewById(R.id.huddle_hosted_summary_time);
				convertView.setTag(viewHolder);
				FontUtil.overrideFonts(convertView);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			final HostedHuddleSummary hostedHuddleSummary = getItem(position);
			viewHolder.huddleTitle.setText(hostedHuddleSummary.title);
			viewHolder.eventTitle.setText(hostedHuddleSummary.event.title);
			viewHolder.time.setText(getTimeAgo(hostedHuddleSummary.lastUpdate));

			// Each image is loaded through the shared Picasso instance with rounded corners, the
			// placeholder showing until it arrives.
			sPicasso.load(hostedHuddleSummary.event.image)
			.transform(new ImageHelper.RoundedCornersTransformation())
			.placeholder(R.drawable.shape_rounded_corners)
			.into(viewHolder.image);

			return convertView;
		}



		private String getTimeAgo(String dateSerialisedByServer)
		{
			try
			{
				// An unparsable server date is logged and shown as a question mark.
				return DateUtils.formatTimeAgoIfLastWeek(DateUtils.ISO8601.toCalendar(dateSerialisedByServer));
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				return "?";
			}
		}

		private class ViewHolder
		{
			ImageView image;

			TextView huddleTitle;
			TextView eventTitle;
			TextView time;
		}

	}

	private void loadRemoteDataIfNetworkConnection()
	{
		if(CommunicationUtility.isOnline(getActivity()))
		{
			beginLegacyStyleRemoteDataLoad(false);
		}
		else
		{
			mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
		}
	}

	protected void beginLegacyStyleRemoteDataLoad(boolean ezLocationAvailable)
	{
		// LOADING is set here only for a layout not yet initialised; onStart has usually set it
		// already.
		if(mFrameLayoutWithState.getViewState() == FrameLayoutWithState.ViewState.NOT_INIT)
		{
			XLog.d("viewstate here");
			mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
		}
		final WebApiResponseTaskListener listener = new WebApiResponseTaskListener<HostedHuddleSummary[]>()
		{

			@Override
			public void onLoadComplete(Integer requestCode, HostedHuddleSummary[] result)
			{

				// Results arriving after the fragment is detached or hidden are dropped without
				// being stored, so the next onStart with no data loads again.
				if(getActivity() == null)
					return;

				if(!isVisible())
					return;

				if(result == null)
				{
					XLog.e("FAIL");
					final FragmentActivity activity = getActivity();
					if(activity != null)
						Toast.makeText(activity, "Error getting hosted huddle data", Toast.LENGTH_SHORT).show();
					// On failure, earlier data stays on screen; the error state appears only if
					// nothing, or an empty list, was loaded before.
					if(mHostedHuddleSummaries == null || mHostedHuddleSummaries.length == 0) //if no other data available show error
						mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
					return;
				}
				else if(result.length == 0)
				{
					// An empty array shows the empty state but is still stored, and the adapter is
					// then invalidated.
					mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.EMPTY);
				}
				else
				{
					XLog.d("viewstate here (content)");
					mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
				}

				mHostedHuddleSummaries = result; //set state
				
				//if there is only 1 huddle anyway then just go ahead and forward there..
				if(mHostedHuddleSummaries.length == 1 && autoforward)
				{
					startActivity(HuddleChatHostedActivity.getIntent(getActivity(), mHostedHuddleSummaries[0]._id, false, mHostedHuddleSummaries[0].eventid, mHostedHuddleSummaries[0].title));
					getActivity().finish();					
				}
				else
				{
					mListAdapter.notifyDataSetInvalidated();					
				}

				return;
			}
		};


		final int start = 0;
		final int max = 100;
		// Requests the first 100 huddles from offset 0; the parent fragment, or the activity when
		// there is none, must implement HostedHuddleListFragmentHolder to supply the filter id, or
		// the cast throws.
		HostedHuddleListCall.doAsyncGet(start, max, (getParentFragment() != null) ? ((HostedHuddleListFragmentHolder)getParentFragment()).getFilterHostedHuddleListById() : ((HostedHuddleListFragmentHolder)getActivity()).getFilterHostedHuddleListById(), listener);
	}

	public interface HostedHuddleListFragmentHolder
	{
		/**
		 * Get the group id to use to filter hosted huddles
		 */
		public String getFilterHostedHuddleListById();
	}

	public static class PicassoListener implements Picasso.Listener
	{

		@Override
		public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e)
		{
			XLog.w("Image load failed: " + uri + " : " + e.getMessage());
		}
	}

}
