/*
 * Lets the user pick friends to start a group chat about one event, article or video. onCreate
 * reads the item id, title and type from the launching intent, shows a loading state and calls a
 * friends web request chosen by the type. processResponse turns the response's named buckets into
 * labelled groups and merges any leftover buckets into one group placed first. UserListAdapter
 * draws those groups and records ticked rows in mSelectedUsers. The create menu action sends the
 * selected friends with the item details, opens the private chat screen for the returned id, then
 * finishes.
 */
package com.galvezo.shared.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventFriendsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesInsertGroupCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsItemFriendsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoFriend;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.ui.view.widgets.GroupedListAdapter;
import com.galvezo.shared.ui.view.widgets.GroupedListView;
import com.galvezo.shared.util.XLog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class HuddleCreateActivity extends ActivityBase {

    /**
     * Extra keys for the launching intent; getIntent writes them and onCreate reads them back.
     */
    private static final String INTENT_KEY_ITEM_ID = "INTENT_KEY_ITEM_ID";
    private static final String INTENT_KEY_ITEM_TITLE = "INTENT_KEY_ITEM_TITLE";
    private static final String INTENT_KEY_ITEM_TYPE = "INTENT_KEY_ITEM_TYPE";

    private String mItemId;
    private String mItemTitle;
    /**
     * Expected to be one of the INTENT_VAL_ITEM_TYPE_* values; any other value makes the friend
     * load show a toast and close the screen.
     */
    private String mItemType;

    private GroupedListView mGroupedListView;

    /**
     * Groups in display order; the adapter reads this list directly, so the list and
     * notifyDataSetChanged must change together.
     */
    private List<ContactGroup> mContactGroups = new ArrayList<>();
    private GroupedListAdapter mUserAdapter = new UserListAdapter();

    /**
     * Selected friends keyed by friend id, so a friend shown in two groups is sent once and shows
     * as checked in both rows.
     */
    private Map<String, GalvezoFriend> mSelectedUsers = new HashMap<>();

    private FrameLayoutWithState mFrameLayoutWithState;
    /**
     * Shown while the create call runs and dismissed in its callback.
     */
    private ProgressDialog mCreatingHuddleProgressDialog;

    public static final String INTENT_VAL_ITEM_TYPE_EVENT = "event";
    public static final String INTENT_VAL_ITEM_TYPE_ARTICLE = "article";
    public static final String INTENT_VAL_ITEM_TYPE_VIDEO = "video";

    /**
     * Builds the launch intent; itemId and itemTitle must be non-null or onCreate throws.
     */
    public static Intent getIntent(Context c, String itemId, String itemTitle, String itemType) {
        Intent i = new Intent(c, HuddleCreateActivity.class);
        i.putExtra(INTENT_KEY_ITEM_ID, itemId);
        i.putExtra(INTENT_KEY_ITEM_TITLE, itemTitle);
        i.putExtra(INTENT_KEY_ITEM_TYPE, itemType);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemId = getIntent().getExtras().getString(INTENT_KEY_ITEM_ID);
        mItemTitle = getIntent().getExtras().getString(INTENT_KEY_ITEM_TITLE);
        mItemType = getIntent().getExtras().getString(INTENT_KEY_ITEM_TYPE);

        // Missing id or title ends the screen with an exception; the type is checked later, when
        // the load begins.
        if ((mItemId == null) || (mItemTitle == null)) {
            throw new RuntimeException("intents extras cannot be null");
        }

        setTitle("Create a huddle");
        setContentView(R.layout.activity_huddle_create_friends_list);

        // Views can only be found after setContentView has inflated the layout.
        mFrameLayoutWithState = (FrameLayoutWithState) findViewById(R.id.root_state);
        mGroupedListView = (GroupedListView) findViewById(R.id.huddle_create_list);

        setupActionBar();

        setSubtitles();
        // The adapter is attached before the load starts, so the later notifyDataSetChanged
        // refreshes the visible list.
        setupListView();
        startLoadingUsers();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.huddle_create, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.huddle_create) {
            // Creating needs at least one ticked friend; otherwise only a toast is shown and the
            // screen stays open.
            if (mSelectedUsers.size() == 0) {
                Toast.makeText(
                        this,
                        "You must select at least one user to huddle with!",
                        Toast.LENGTH_SHORT).show();
            } else {
                doCreateHuddle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSubtitles() {
        ((TextView) findViewById(R.id.sub_title_text)).setText(mItemTitle);
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemTitle() {
        return mItemTitle;
    }

    private void startLoadingUsers() {
        // Stays in LOADING until a load callback sets ERROR, EMPTY or CONTENT.
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);
        beginLegacyStyleRemoteUserLoad();
    }

    /**
     * Sanitizing must come first, because compareToIgnoreCase on a null name would throw; for
     * example names "bob", "Alice" sort to "Alice", "bob".
     */
    private void sortAndSanitize(List<GalvezoFriend> userList) {
        sanitizeUsers(userList);

        // A Comparator on GalvezoUser is accepted for a GalvezoFriend list because
        // Collections.sort takes a comparator of any supertype.
        Collections.sort(userList, new Comparator<GalvezoUser>() {
            @Override
            public int compare(GalvezoUser lhs, GalvezoUser rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
    }

    protected void beginLegacyStyleRemoteUserLoad() {
        // Event items use EventFriendsCall, which also takes this context; articles and videos
        // share NewsItemFriendsCall.
        if (mItemType.equals(INTENT_VAL_ITEM_TYPE_EVENT)) {
            EventFriendsCall.doAsyncGet(
                    this,
                    mItemId,
                    new WebApiResponseTaskListener<EventFriendsCall.Response>() {

                        @Override
                        public void onLoadComplete(Integer requestID, EventFriendsCall.Response response) {
                            // A result that arrives while the screen is closing is dropped.
                            if (isFinishing()) {
                                return;
                            }

                            // A null response is treated as a failed load and shows the error
                            // state.
                            if (response == null) {
                                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                                return;
                            }

                            processResponse(response.response);
                        }
                    });
        } else if (mItemType.equals(INTENT_VAL_ITEM_TYPE_ARTICLE) ||
                mItemType.equals(INTENT_VAL_ITEM_TYPE_VIDEO)) {
            NewsItemFriendsCall.doAsyncGet(
                    mItemId,
                    new WebApiResponseTaskListener<NewsItemFriendsCall.Response>() {

                        @Override
                        public void onLoadComplete(Integer requestID, NewsItemFriendsCall.Response response) {
                            if (isFinishing()) {
                                return;
                            }

                            if (response == null) {
                                mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                                return;
                            }

                            processResponse(response.response);
                        }
                    });
        } else {
            // Unknown types leave nothing to load, so the screen closes.
            Toast.makeText(this, "Unknown item type:" + mItemType, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Named buckets are taken out of the map in a fixed order, and whatever keys remain feed the
     * recommended group. For example, {"checked-in":[A], "football":[B, C]} gives the recommended
     * group (B, C) first, then the checked-in group (A).
     */
    private void processResponse(Map<String, List<GalvezoFriend>> responseMap) {
        addGroupIfExists(responseMap, "checked-in", getString(R.string.huddle_create_checked_in));
        addGroupIfExists(responseMap, "other", "Other galvezo");
        addGroupIfExists(responseMap, "all", "All");

        // Now read all into recommended group at head
        createRecommendedGroupAtHead(responseMap);

        // EMPTY is shown when no group produced any row.
        if (mUserAdapter.getCount() == 0) {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.EMPTY);
        } else {
            mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);
        }

        mUserAdapter.notifyDataSetChanged();
        mGroupedListView.startLayoutAnimation();
    }

    private void addGroupIfExists(
            Map<String, List<GalvezoFriend>> responseMap,
            String group,
            String label) {
        // remove, not get, so this bucket is not merged again into the recommended group; a
        // missing or empty bucket adds no group.
        List<GalvezoFriend> userList = responseMap.remove(group);
        if (userList != null && userList.size() > 0) {
            sortAndSanitize(userList);
            ContactGroup newGroup = new ContactGroup(label, userList);
            mContactGroups.add(newGroup);
        }
    }

    /**
     * Each friend from a leftover bucket gets likes set to that bucket's key, which the row then
     * shows as "Likes <key>".
     */
    private void createRecommendedGroupAtHead(Map<String, List<GalvezoFriend>> responseMap) {
        List<GalvezoFriend> recommended = new ArrayList<>();
        sanitizeUsers(recommended);
        for (Map.Entry<String, List<GalvezoFriend>> respEntry : responseMap.entrySet()) {
            for (GalvezoFriend friend : respEntry.getValue()) {
                friend.likes = respEntry.getKey();
                recommended.add(friend);
            }
        }

        if (recommended.size() > 0) {
            sortAndSanitize(recommended);
            ContactGroup recommendedGroup = new ContactGroup(getString(R.string.huddle_create_recommended), recommended);
            // Index 0 puts this group ahead of the named groups that were added earlier.
            mContactGroups.add(0, recommendedGroup);
        }
    }

    /**
     * Removes, in place, every friend whose id is in duplicateKeys.
     */
    private void removeAnyDuplicates(List<GalvezoFriend> userList, Set<String> duplicateKeys) {
        ListIterator<GalvezoFriend> iter = userList.listIterator();
        while (iter.hasNext()) {
            GalvezoFriend friend = iter.next();
            if (duplicateKeys.contains(friend.id)) {
                iter.remove();
            }
        }
    }

    /**
     * Drops, in place, entries without a name or an id; a null or empty list is left as it is.
     */
    private void sanitizeUsers(List<GalvezoFriend> userList) {
        // Before we sort clear out any bad entries
        if (userList != null && userList.size() != 0) {
            ListIterator<GalvezoFriend> iter = userList.listIterator();
            while (iter.hasNext()) {
                GalvezoFriend friend = iter.next();
                if (friend.name == null || friend.id == null) {
                    iter.remove();
                }
            }
        }
    }

    private void doCreateHuddle() {
        // Snapshot of the selection; its order follows the HashMap's iteration, not the list
        // order.
        final GalvezoFriend[] userArray = mSelectedUsers.values().toArray(new GalvezoFriend[0]);
        // Indeterminate and not cancelable, so the user waits for the callback.
        mCreatingHuddleProgressDialog = ProgressDialog.show(this, "Creating huddle", "Please wait", true, false);
        HuddlesInsertGroupCall.doAsyncGet(
                mItemType,
                mItemId,
                mItemTitle,
                userArray,
                new WebApiResponseTaskListener<HuddlesInsertGroupCall.InsertGroupResponse>() {

                    @Override
                    public void onLoadComplete(Integer requestID, HuddlesInsertGroupCall.InsertGroupResponse response) {
                        // A screen closed or recreated (e.g. rotated) meanwhile no longer owns the
                        // dialog, so the result is dropped.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }

                        // Dismissed before either outcome is handled, so both failure and success
                        // clear it.
                        mCreatingHuddleProgressDialog.dismiss();

                        // On failure the selection is kept, so the user can press create again.
                        if (response == null) {
                            Toast.makeText(HuddleCreateActivity.this,
                                    "Problem creating huddle, please try again",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Now launch our chat activity
                        startActivity(HuddleChatPrivateActivity.getIntent(HuddleCreateActivity.this, response._id, false));

                        List<GalvezoFriend> secondaryUsers = new ArrayList<>();
                        for (GalvezoFriend user : userArray) {
                            if (!user.primary) {
                                secondaryUsers.add(user);
                            }
                        }

                        // Finishing after launching the chat means back from the chat skips this
                        // screen.
                        finish();
                    }
                });
    }

    private void setupListView() {
        mGroupedListView.setAdapter(mUserAdapter);
    }

    /**
     * Logs each failed image load with its URI and the exception message.
     */
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }

    /**
     * One Picasso instance, built when the class loads and shared by every instance of this
     * screen.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder()
            .listener(new PicassoListener())
            .build();

    /**
     * Maps mContactGroups onto GroupedListAdapter: one header per group and one checkable row per
     * friend.
     */
    private class UserListAdapter extends GroupedListAdapter {
        @Override
        protected int getGroupCount() {
            return mContactGroups.size();
        }

        /**
         * group is the size of the users friend list.
         */
        @Override
        protected int getGroupSize(int groupPosition) {
            return mContactGroups.get(groupPosition).friends.size();
        }

        /**
         * list item is the User's name.
         */
        @Override
        protected View getChildView(int groupPosition, int itemPosition, View view, ViewGroup parent) {
            // Caches the row's subviews in the view's tag, so recycled rows skip findViewById.
            class ViewHolder {
                CheckBox checkBox;
                ImageView img;
                TextView name;
                TextView likes;
                ImageView online;
            }

            ViewHolder holder;
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.list_item_huddle_create_row, parent, false);

                holder = new ViewHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.list_item_huddle_create_row_check);
                holder.img = (ImageView) view.findViewById(R.id.list_item_huddle_create_row_img);
                holder.name = (TextView) view.findViewById(R.id.list_item_huddle_create_row_text);
                holder.likes = (TextView) view.findViewById(R.id.list_item_huddle_create_row_subtext);
                holder.online = (ImageView) view.findViewById(R.id.list_item_huddle_create_row_online);
                view.setTag(holder);
            }

            final ViewHolder finalHolder = holder;

            // A tap anywhere on the row toggles the checkbox, which fires the checked-change
            // listener set below.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finalHolder.checkBox.toggle();
                }
            });

            final GalvezoFriend friend = mContactGroups.get(groupPosition).friends.get(itemPosition);
            holder.name.setText(friend.name);

            // Hidden when likes is null, so a recycled row does not keep the text of an earlier
            // friend.
            if (friend.likes != null) {
                holder.likes.setText("Likes " + friend.likes);
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.GONE);
            }

            // Remove listener before update
            holder.checkBox.setOnCheckedChangeListener(null);
            // The old listener must be cleared first, or setChecked on a recycled row would add or
            // remove the previous friend's entry.
            holder.checkBox.setChecked(mSelectedUsers.containsKey(friend.id));
            // The new listener captures this row's friend, so ticking updates mSelectedUsers under
            // that friend's id.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mSelectedUsers.put(friend.id, friend);
                    } else {
                        mSelectedUsers.remove(friend.id);
                    }
                }
            });

            // The status icon appears only for primary friends, and the chat flag picks the online
            // or offline image.
            if (!friend.primary) {
                holder.online.setVisibility(View.GONE);
            } else {
                if (friend.chat) {
                    holder.online.setVisibility(View.VISIBLE);
                    holder.online.setImageResource(R.drawable.ic_user_online);
                } else {
                    holder.online.setVisibility(View.VISIBLE);
                    holder.online.setImageResource(R.drawable.ic_user_offline);
                }
            }

            // The row shows white until the image loads.
            sPicasso.load(friend.image).placeholder(android.R.color.white).into(holder.img);
            return view;
        }

        /**
         * Header is the heading for each grouping.
         */
        @Override
        protected View getGroupView(int groupPosition, View view, ViewGroup parent) {
            // A header is inflated fresh on every call and ignores the recycled view.
            view = getLayoutInflater().inflate(R.layout.list_item_huddle_create_heading, parent, false);
            ((TextView) view.findViewById(R.id.list_item_huddle_create_heading_text)).setText(
                    mContactGroups.get(groupPosition).groupName);
            return view;
        }

        @Override
        protected int getGroupViewId() {
            return R.id.list_item_huddle_create_heading;
        }

        @Override
        protected int getChildViewId() {
            return R.id.list_item_huddle_create_row;
        }

        @Override
        public void doObserverCleanUp(View observer) {
        }
    }

    /**
     * A label with its friends; the list is the response list itself, already sanitized and sorted
     * in place.
     */
    private class ContactGroup {
        private ContactGroup(String groupName, List<GalvezoFriend> friends) {
            this.groupName = groupName;
            this.friends = friends;
        }

        public String groupName;

        public List<GalvezoFriend> friends;
    }
}
