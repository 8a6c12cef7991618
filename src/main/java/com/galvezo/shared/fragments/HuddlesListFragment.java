package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.remote.controllers.HuddleChatsManager;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetGroupsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.image.HuddleChatIconHelper;

import java.io.File;
import java.text.ParseException;
import java.util.Observable;
import java.util.Observer;

/**
 * The user's private huddles, or, when hosted by HuddleFilteredListActivity, the huddles of its
 * item. The list is loaded on every start and kept live (new huddles, new last messages) through
 * HuddleChatsManager while started. Tapping a row opens the huddle chat.
 */
public class HuddlesListFragment extends FragmentAnimHack {

    private static final int MAX_HUDDLES = 100;

    private HuddleChatsManager mHuddleChatsManager;
    private String mItemId;

    private FrameLayoutWithState mFrameLayoutWithState;
    private ListView mList;
    private final HuddlesAdapter mAdapter = new HuddlesAdapter();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Redraws on changes of the huddle list and of the unread ids; either may come from a
     * background thread, so the redraw always runs on the main thread.
     */
    private final Observer mRefreshObserver = new Observer() {
        @Override
        public void update(Observable observable, Object data) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                showHuddles();
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showHuddles();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof HuddleFilteredListActivity) {
            mItemId = ((HuddleFilteredListActivity) getActivity()).getItemId();
        }
        mHuddleChatsManager = new HuddleChatsManager(mItemId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_huddles_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFrameLayoutWithState = (FrameLayoutWithState) view.findViewById(R.id.root_state);
        mFrameLayoutWithState.setOnClickForError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
                loadHuddles();
            }
        });
        mList = (ListView) view.findViewById(R.id.huddles_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(HuddleChatPrivateActivity.getIntent(getActivity(), mAdapter.getItem(position)._id, false));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mHuddleChatsManager.addObserver(mRefreshObserver);
        LiveUnreadHuddleTracker.getInstance().addObserver(mRefreshObserver);
        mHuddleChatsManager.startLiveUpdate();

        if (mHuddleChatsManager.getHuddles().isEmpty()) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        }
        loadHuddles();
    }

    @Override
    public void onStop() {
        super.onStop();
        mHuddleChatsManager.stopLiveUpdate();
        mHuddleChatsManager.deleteObserver(mRefreshObserver);
        LiveUnreadHuddleTracker.getInstance().deleteObserver(mRefreshObserver);
    }

    private void loadHuddles() {
        if (!CommunicationUtility.isOnline(getActivity())) {
            Toast.makeText(getActivity(), R.string.no_network_loading_problem_toast_msg, Toast.LENGTH_SHORT).show();
            showErrorIfNothingShown();
            return;
        }
        HuddlesGetGroupsCall.doAsyncGet(getActivity(), 0, MAX_HUDDLES, mItemId, new WebApiResponseTaskListener<HuddleSummary[]>() {
            @Override
            public void onLoadComplete(Integer requestCode, HuddleSummary[] result) {
                // Dropped when the view is gone; the next start loads again.
                if (getActivity() == null || getView() == null) {
                    return;
                }
                if (result == null) {
                    Toast.makeText(getActivity(), "Error getting huddles", Toast.LENGTH_SHORT).show();
                    showErrorIfNothingShown();
                } else {
                    // Notifies mRefreshObserver, which shows the list.
                    mHuddleChatsManager.resetHuddleChats(result);
                }
            }
        });
    }

    /**
     * Huddles already on screen stay there when a reload fails.
     */
    private void showErrorIfNothingShown() {
        if (mHuddleChatsManager.getHuddles().isEmpty()) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
        }
    }

    private void showHuddles() {
        if (getView() == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        mFrameLayoutWithState.setViewState(mHuddleChatsManager.getHuddles().isEmpty()
                ? FrameLayoutWithState.ViewState.EMPTY
                : FrameLayoutWithState.ViewState.CONTENT);
    }

    private class HuddlesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mHuddleChatsManager.getHuddles().size();
        }

        @Override
        public HuddleSummary getItem(int position) {
            return mHuddleChatsManager.getHuddles().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_huddle_summary, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.list_item_huddle_summary_icon);
                holder.title = (TextView) convertView.findViewById(R.id.list_item_huddle_summary_title);
                holder.people = (TextView) convertView.findViewById(R.id.list_item_huddle_summary_people);
                holder.lastMessage = (TextView) convertView.findViewById(R.id.list_item_huddle_summary_last_msg);
                holder.time = (TextView) convertView.findViewById(R.id.list_item_huddle_summary_time);
                holder.unread = convertView.findViewById(R.id.list_item_huddle_summary_unread);
                convertView.setTag(holder);
                FontUtil.overrideFonts(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HuddleSummary huddle = getItem(position);
            holder.title.setText(huddle.title);
            holder.people.setText(huddle.users == null ? "" : huddle.formatPeople());
            // Without a last message the name would be the opening message's origin id, not a name.
            String name = huddle.lastMessage == null ? "" : huddle.getLastMessageName();
            String message = huddle.getLastMessage();
            holder.lastMessage.setText(name.length() == 0 ? message : name + ": " + message);
            holder.time.setText(getTimeAgo(huddle.lastUpdate));
            holder.unread.setVisibility(LiveUnreadHuddleTracker.getInstance().isUnread(huddle._id) ? View.VISIBLE : View.GONE);
            bindIcon(holder.icon, huddle);
            return convertView;
        }

        /**
         * The icon file is made in the background; the tag keeps a late icon out of a row that
         * shows another huddle by then.
         */
        private void bindIcon(final ImageView icon, final HuddleSummary huddle) {
            icon.setTag(huddle._id);
            icon.setImageResource(R.drawable.galvezo_placeholder);
            HuddleChatIconHelper.getsInstance().asyncGetIconFileName(huddle._id, new HuddleChatIconHelper.Callback() {
                @Override
                public void iconReady(String filename) {
                    if (huddle._id.equals(icon.getTag())) {
                        PicassoFix.with(icon.getContext()).load(new File(filename)).into(icon);
                    }
                }

                @Override
                public void failureToPrepareIcon() {
                    // The placeholder set above stays.
                }
            }, huddle.users);
        }

        private String getTimeAgo(String isoDate) {
            if (isoDate == null) {
                return "";
            }
            try {
                return DateUtils.formatTimeAgoIfLastWeek(DateUtils.ISO8601.toCalendar(isoDate));
            } catch (ParseException e) {
                return "?";
            }
        }
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView people;
        TextView lastMessage;
        TextView time;
        View unread;
    }
}
