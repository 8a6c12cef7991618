/*
 * Shows one sports event: it fetches the event's details, then one controller streams updates
 * (check-ins, in-game events, commentary, tweets and a score card) into a DataManager that holds a
 * shown list and a queue of live items. Each row kind is a GenericEventDetail subclass that
 * supplies its own layout, view type, timestamp and binding, and EventDetailAdapter renders the
 * shown list sorted newest first. The screen stays in its loading state until the first update
 * batch (or its failure) triggers allInitialDataImported. That step builds the header views,
 * starts a one-second task that reveals queued items one at a time, and connects a channel that
 * counts hosted huddles. Whether the user is checked in decides which adapter the list uses and
 * whether the score card shows, and an observer re-applies this on every change; each reload or
 * onDestroy first tears down everything the previous load set up.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.CommunicationUtility;
import com.galvezo.legacy.library.util.DialogUtility;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveCheckInInfoRouter;
import com.galvezo.shared.model.LiveCheckInUserState;
import com.galvezo.shared.model.LiveMatchEventRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.controllers.UnifiedEventUpdatesController;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.pusher.galvezo.PusherEventCountChannel;
import com.galvezo.shared.remote.twitter.TwitterActionsHelper;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesEventCountCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.EventUpdatesResponse;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.CheckInHistory;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.EspnCommentaryItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.InGameEvent;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.ScoreCard;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.ScoreCardDetails;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.TweetItem;
import com.galvezo.shared.ui.view.custom.EventCard;
import com.galvezo.shared.ui.view.custom.HuddleBarView;
import com.galvezo.shared.ui.view.widgets.AnimatingLinearLayout;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * An event detail activity
 *
 */
public class EventDetailActivity extends ActivityBase {
    public static final String FB_CONNECT_SRC_HUDDLE="FB_CONNECT_SRC_HUDDLE";

    /**
     * Extras written by getStartIntentWithExtras and read back in onCreate; the intent must carry
     * them, since onCreate reads them from getExtras() without a null check.
     */
    private static final String INTENT_EXTRA_EVENT_ITEM_ID="INTENT_EXTRA_EVENT_ITEM_ID", INTENT_EXTRA_REGISTER_FOR_LIVE_SCORES="INTENT_EXTRA_REGISTER_FOR_LIVE_SCORES";
    /**
     * Bundle keys for the fetched event and the time it was saved, both written in
     * onSaveInstanceState.
     */
    public static final String SAVED_STATE_EVENT_ITEM_FROM_REMOTE="SAVED_STATE_EVENT_ITEM_FROM_REMOTE",
            SAVED_STATE_DATA_AGE="SAVED_STATE_DATA_AGE";

    /**
     * A saved event is reused only if the activity is recreated within 5000 ms of saving: saved at
     * 10000 ms and recreated at 13000 ms gives an age of 3000, so it is restored; at 16000 ms the
     * age of 6000 is too old and it is dropped.
     */
    private static final long SAVED_STATE_MAX_DATA_AGE=5000;

    private boolean onDestroyCalled;//onDestroy can be called before the remote load finishes - we need to know this and stop updating UI

    private String mEventItemId;
    /**
     * Event as returned by EventDetailsCall, or restored from recent saved state; null until then,
     * and most UI code below reads it, so those paths assume a load has completed.
     */
    private EventDetailsResponseEventItem mEventItemFromRemote;
    private ListView mPtrList;
    private FrameLayoutWithState mFrameLayoutWithState;
    private View mEventCardHeader,mSummaryHeader,mSummaryRoot,mCheckInToolTip;
    private EventCard mEventCard;
    private HuddleBarView mHuddleBarHeader;
    private TextView mSummaryTxt;
    /**
     * Kept across reloads; as an inner class it always reads whichever DataManager is current in
     * mDataManager.
     */
    private BaseAdapter mEventDetailAdapter=new EventDetailAdapter();
    /**
     * Created for each successful load with an UpdateListener and stopped in
     * stopAllLiveDataListeners.
     */
    private UnifiedEventUpdatesController mUnifiedEventUpdatesController;
    /**
     * Menu visibility flags read by onPrepareOptionsMenu; refresh is hidden while a load runs, and
     * all three are set in allInitialDataImported.
     */
    private boolean mShowRefreshButton=false,mShowTweetButton=false,mShowStatsButton=false;
    /**
     * Kept so the same observer instance can be removed from the check-in state when listeners are
     * stopped.
     */
    private Observer mCheckInStateObserver;
    /**
     * Check-in state for this event, fetched in setupListViewAfterDataLoaded; the processScoreCard
     * calls in UpdateListener rely on it having been set by then.
     */
    private LiveCheckInUserState.CheckInState mCheckInState;
    /**
     * Non-null only while connected; stopAllLiveDataListeners sets it back to null so the next
     * load creates a new channel.
     */
    protected PusherEventCountChannel mPusherEventCountChannel;
    private boolean mRegisterForLiveScores;
    /**
     * Replaced with a fresh instance at the start of every load, which drops all previously loaded
     * rows and queued items.
     */
    private DataManager mDataManager;

    /**
     *
     * @param eventItemId the event to display
     */
    public final static Intent getStartIntentWithExtras(Context context, String eventItemId,boolean registerForLiveScores) {
        // Same as the four-argument form with cricket false, so the intent opens this class.
        return getStartIntentWithExtras(context,eventItemId,registerForLiveScores,false);
    }

    /**
     * @param cricket the event carries an ESPN cricket id (EventItem.isCricket()): it opens in
     *                CricketEventDetailActivity
     */
    public final static Intent getStartIntentWithExtras(Context context, String eventItemId,boolean registerForLiveScores,boolean cricket) {
        // The cricket flag only picks the target class; the two extras are written the same way
        // either way.
        final Intent ret=new Intent(context,cricket?CricketEventDetailActivity.class:EventDetailActivity.class);
        ret.putExtra(INTENT_EXTRA_EVENT_ITEM_ID,eventItemId);
        ret.putExtra(INTENT_EXTRA_REGISTER_FOR_LIVE_SCORES,registerForLiveScores);
        return ret;
    }

    /**
     * Wraps a TweetItem as a list row; its timestamp is the tweet's creation time, so a tweet
     * whose created_at is null throws from getTimestampMs and is dropped by
     * DataManager.orderInTime.
     */
    public static class TweetGenericEventDetailWrapper extends GenericEventDetail{

        private final TweetItem mTweet;

        /**
         * Caches the row's child views in the view's tag so a recycled row skips the findViewById
         * lookups.
         */
        static class ViewHolder{
            TextView title,by,content,time;
            ImageView profileImg,largeImg;
        }

        public TweetGenericEventDetailWrapper(TweetItem tweet){
            mTweet=tweet;
        }

        /**
         * must be in the layout supplied by getRowLayout()
         * @param view
         * @param init
         */
        @SuppressWarnings("ConstantConditions")
        @Override
        public void bindData(final View view,boolean init,EventItem eventItemFromRemote){
            // With init true the views are looked up and cached in the tag; otherwise the tag from
            // an earlier bind is reused. The adapter passes true only for a freshly inflated row
            // and recycles rows only within the same view type, so the tag holds this class's
            // ViewHolder.
            final ViewHolder h;
            if(init){
                h=new ViewHolder();
                h.title=(TextView)view.findViewById(R.id.list_item_event_detail_title);
                h.by=(TextView)view.findViewById(R.id.list_item_event_detail_tweet_author);
                h.content=(TextView)view.findViewById(R.id.list_item_event_detail_content);
                h.time=(TextView)view.findViewById(R.id.list_item_event_detail_sub_heading);
                h.profileImg=(ImageView)view.findViewById(R.id.list_item_event_detail_image);
                h.largeImg=(ImageView)view.findViewById(R.id.list_item_event_tweet_image_large);
                view.setTag(h);
            }else {
                h=(ViewHolder)view.getTag();
            }
            h.title.setText("  @"+ mTweet.from_user);
            h.by.setText("By "+ mTweet.from_user_name);
            h.content.setText(mTweet.text);
            Linkify.addLinks(h.content,Linkify.ALL);
            // Uses the tweet time in milliseconds, the same value that orders the row through
            // getTimestampMs.
            h.time.setText(DateUtils.formatTimeAgoIfLastWeek(mTweet.created_at.getTime()));
            // A profile image is loaded only when the tweet has a URL for one.
            if (mTweet.profile_image_url !=null) {
                PicassoFix.with(view.getContext()).load(mTweet.profile_image_url).into(h.profileImg);
            }
            // The large image view is hidden when the tweet has no photo, so a recycled row does
            // not keep showing an earlier tweet's photo.
            if(mTweet.getPhotoUrl()!=null){
                h.largeImg.setVisibility(View.VISIBLE);
                PicassoFix.with(view.getContext()).load(mTweet.getPhotoUrl()).into(h.largeImg);
            }else{
                h.largeImg.setVisibility(View.GONE);
            }
            //view listener
            final View.OnClickListener viewTweetListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwitterActionsHelper.viewTweet(v.getContext(), mTweet.from_user, mTweet.id_str);
                }
            };
            view.setOnClickListener(viewTweetListener);
            h.content.setOnClickListener(viewTweetListener);
        }

        @Override
        public int getRowLayout() {
            return R.layout.list_item_event_detail_tweet;
        }

        @Override
        public EventType getEventType() {
            return EventType.TWEET;
        }

        @Override
        public long getTimestampMs() {
            return mTweet.created_at.getTime();
        }
    }

    /**
     * Wraps one commentary item; its type field picks the row layout, the event type (and so the
     * recycled view type) and how bindData fills the row. A null type gives the plain text row,
     * "ball" a delivery row and "over" an over summary.
     */
    public static class EspnCommentaryEventDetailWrapper extends GenericEventDetail {

        private EspnCommentaryItem mEspnCommentaryItem;

        public EspnCommentaryEventDetailWrapper(EspnCommentaryItem espnCommentaryItem){
            mEspnCommentaryItem = espnCommentaryItem;
        }

        /**
         * Decides whether an item is added at all: true for a null type or exactly "ball" or
         * "over" (compared case-sensitively), false for any other type, which is logged.
         */
        public static boolean hasViewForType(EspnCommentaryItem espnCommentaryItem){
            if(espnCommentaryItem.type != null && !(espnCommentaryItem.type.equals("ball") || espnCommentaryItem.type.equals("over"))){
                XLog.d("no view for type:"+espnCommentaryItem.type);
                return false;
            }else{
                return true;
            }
        }

        /**
         * One holder class serves all three layouts; only the fields for the layout matching the
         * item's type are looked up and used.
         */
        static class ViewHolder {
            //default holders
            ImageView commentIcon;
            TextView minute;
            TextView text;
            TextView timestamp;

            //ball holders
            TextView title;
            TextView runsDotBall;
            TextView content;
            TextView runs;
            TextView timeStamp;

            //over holders
            TextView teamAbbrv;
            TextView titleScore;
            TextView nameOne;
            TextView valueOneA;
            TextView valueOneB;
            TextView nameTwo;
            TextView valueTwoA;
            TextView valueTwoB;
            TextView nameThree;
            TextView valueThreeA;
            TextView valueThreeB;
            TextView nameFour;
            TextView valueFourA;
            TextView valueFourB;
        }

        /**
         * Format for the batsman detail line: balls 20, fours 3 and sixes 1 give "(20b 3x4 1x6)".
         */
        private final String BATSMAN_DETAIL="(%sb %sx4 %sx6)";      //balls, 4s, 6s
        /**
         * Format for the bowler line after the overs column: maidens 1, runs 24 and wickets 2 give
         * "-1-24-2".
         */
        private final String BOWLER_DETAIL="-%s-%s-%s";             //maidens, runs, wickets

        @SuppressWarnings("ConstantConditions")
        @Override
        public void bindData(final View view,boolean init,EventItem eventItemFromRemote) {
            //get the views
            final ViewHolder h;
            // A fresh row gets a new holder; its views are looked up below in the branch for this
            // item's type, which also stores the holder in the tag.
            if(init == true) {
                h = new ViewHolder();
            } else {
                h = (ViewHolder) view.getTag();
            }

            //get the type of the comment
            if(mEspnCommentaryItem.type == null){

                //default text option
                if(init == true){
                    h.minute = (TextView)view.findViewById(R.id.generic_comment_minute);
                    h.commentIcon = (ImageView)view.findViewById(R.id.generic_comment_icon);
                    h.text = (TextView)view.findViewById(R.id.generic_comment_text);
                    h.timestamp = (TextView)view.findViewById(R.id.generic_comment_timestamp);
                    view.setTag(h);
                }

                //differentiate between minute 0 or other
                if(TextUtils.equals(mEspnCommentaryItem.minute,"0")){
                    h.minute.setVisibility(View.GONE);
                    h.commentIcon.setVisibility(View.VISIBLE);
                }else{
                    h.minute.setVisibility(View.VISIBLE);
                    h.commentIcon.setVisibility(View.GONE);
                    h.minute.setText(mEspnCommentaryItem.minute+"\u2032");
                }
                h.text.setText(mEspnCommentaryItem.text);
                // datestamp holds seconds, so it is scaled to milliseconds: "120" becomes 120000.
                h.timestamp.setText(DateUtils.formatTimeAgoIfLastWeek(Long.parseLong(mEspnCommentaryItem.datestamp)*1000));

            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("ball")){

                //get text data
                String title;
                String content;
                // With a delivery field the title is the delivery and the content is the label
                // plus any extra: label "FOUR" with an empty extra gives "FOUR. ". Without one the
                // text is split at commas, so "A to B, no run" gives title "A to B" and content "
                // no run"; with no comma the content is "?".
                if(mEspnCommentaryItem.delivery != null){
                    title = mEspnCommentaryItem.delivery;
                    content = mEspnCommentaryItem.label + ". ";
                    if(mEspnCommentaryItem.extra.length() > 0){
                        content += mEspnCommentaryItem.extra + ".";
                    }
                }else{
                    String[] split = mEspnCommentaryItem.text.split(",");
                    title = split[0];
                    if(split.length > 1){
                        content = split[1];
                    }else{
                        content = "?";
                        XLog.w("this should always have two tokens i.e. a comma should always be present");
                    }
                }

                //set the text data
                if (init == true) {
                    h.title = (TextView) view.findViewById(R.id.espn_ball_title);
                    h.runsDotBall = (TextView) view.findViewById(R.id.espn_ball_runs_ball);
                    h.timeStamp = (TextView) view.findViewById(R.id.espn_ball_time);
                    h.content = (TextView) view.findViewById(R.id.espn_ball_content);
                    h.runs = (TextView) view.findViewById(R.id.espn_ball_runs);
                    view.setTag(h);
                }
                h.title.setText(title);
                h.runsDotBall.setText(mEspnCommentaryItem.over);
                h.timeStamp.setText(DateUtils.formatTimeAgoIfLastWeek(Long.parseLong(mEspnCommentaryItem.datestamp)*1000));
                h.content.setText(content);
                h.runs.setText(mEspnCommentaryItem.runs);

                //set the run color
                if(mEspnCommentaryItem.runs.equals("4")
                   || mEspnCommentaryItem.runs.equals("6")
                   || mEspnCommentaryItem.runs.equals("W")) {
                    h.runs.setTextColor(Color.WHITE);
                    h.runs.setBackgroundColor(ApplicationBase.getInstance().getResources().getColor(R.color.orange));
                } else {
                    h.runs.setTextColor(ApplicationBase.getInstance().getResources().getColor(R.color.text_grey));
                    h.runs.setBackgroundColor(ApplicationBase.getInstance().getResources().getColor(R.color.bg_grey));
                }
            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("over")){

                //set the text data
                if (init == true) {
                    h.runs = (TextView) view.findViewById(R.id.espn_over_runs);
                    h.teamAbbrv = (TextView) view.findViewById(R.id.espn_over_title_team_abbrv);
                    h.titleScore = (TextView) view.findViewById(R.id.espn_over_title_score);
                    h.nameOne = (TextView) view.findViewById(R.id.espn_over_name_1);
                    h.valueOneA = (TextView) view.findViewById(R.id.espn_over_value_1a);
                    h.valueOneB = (TextView) view.findViewById(R.id.espn_over_value_1b);
                    h.nameTwo = (TextView) view.findViewById(R.id.espn_over_name_2);
                    h.valueTwoA = (TextView) view.findViewById(R.id.espn_over_value_2a);
                    h.valueTwoB = (TextView) view.findViewById(R.id.espn_over_value_2b);
                    h.nameThree = (TextView) view.findViewById(R.id.espn_over_name_3);
                    h.valueThreeA = (TextView) view.findViewById(R.id.espn_over_value_3a);
                    h.valueThreeB = (TextView) view.findViewById(R.id.espn_over_value_3b);
                    h.nameFour = (TextView) view.findViewById(R.id.espn_over_name_4);
                    h.valueFourA = (TextView) view.findViewById(R.id.espn_over_value_4a);
                    h.valueFourB = (TextView) view.findViewById(R.id.espn_over_value_4b);
                    view.setTag(h);
                }

                // Shows the over and its runs: over "12" with runs "7" gives "12 (7 Runs)".
                h.runs.setText(mEspnCommentaryItem.over+" ("+mEspnCommentaryItem.runs+" Runs)");

                // A preformatted score string wins; otherwise the team comes from scoreData and
                // the title shows runs/wickets, so runs 150 and wicket 3 give "150/3".
                if(mEspnCommentaryItem.score != null){
                    h.teamAbbrv.setText(mEspnCommentaryItem.score);
                    h.titleScore.setText("");
                }else{
                    h.teamAbbrv.setText(mEspnCommentaryItem.scoreData.team);
                    h.titleScore.setText(mEspnCommentaryItem.scoreData.runs+"/"+mEspnCommentaryItem.scoreData.wicket);
                }

                // The first batsman and the first bowler are read without a length check, so an
                // over item needs at least one of each.
                h.nameOne.setText(mEspnCommentaryItem.batsmen[0].name);
                h.valueOneA.setText(mEspnCommentaryItem.batsmen[0].runs);
                h.valueOneB.setText(String.format(BATSMAN_DETAIL,
                                                  mEspnCommentaryItem.batsmen[0].balls,
                                                  mEspnCommentaryItem.batsmen[0].fours,
                                                  mEspnCommentaryItem.batsmen[0].sixes));

                //set the second batsmen if present
                if(mEspnCommentaryItem.batsmen.length > 1){
                    h.nameTwo.setText(mEspnCommentaryItem.batsmen[1].name);
                    h.valueTwoA.setText(mEspnCommentaryItem.batsmen[1].runs);
                    h.valueTwoB.setText(String.format(BATSMAN_DETAIL,
                            mEspnCommentaryItem.batsmen[1].balls,
                            mEspnCommentaryItem.batsmen[1].fours,
                            mEspnCommentaryItem.batsmen[1].sixes));
                }else{
                    h.nameTwo.setText("");
                    h.valueTwoA.setText("");
                    h.valueTwoB.setText("");
                }

                h.nameThree.setText(mEspnCommentaryItem.bowlers[0].name);
                h.valueThreeA.setText(mEspnCommentaryItem.bowlers[0].overs);
                h.valueThreeB.setText(String.format(BOWLER_DETAIL,
                                                    mEspnCommentaryItem.bowlers[0].maidens,
                                                    mEspnCommentaryItem.bowlers[0].runs,
                                                    mEspnCommentaryItem.bowlers[0].wickets));

                //set the second bowler if present
                if (mEspnCommentaryItem.bowlers.length > 1) {
                    h.nameFour.setText(mEspnCommentaryItem.bowlers[1].name);
                    h.valueFourA.setText(mEspnCommentaryItem.bowlers[1].overs);
                    h.valueFourB.setText(String.format(BOWLER_DETAIL,
                                                       mEspnCommentaryItem.bowlers[1].maidens,
                                                       mEspnCommentaryItem.bowlers[1].runs,
                                                       mEspnCommentaryItem.bowlers[1].wickets));
                }else{
                    h.nameFour.setText("");
                    h.valueFourA.setText("");
                    h.valueFourB.setText("");
                }
            }else{
                XLog.w("no bind for type:"+ mEspnCommentaryItem.type);
            }
        }

        @Override
        public int getRowLayout() {
            // Must map each type to the same layout that getEventType implies: the list recycles
            // rows by event type, so a mismatch would hand bindData a view with another layout.
            if(mEspnCommentaryItem.type == null){
                return R.layout.list_item_event_detail_text;
            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("ball")){
                return R.layout.list_item_event_detail_espn_ball;
            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("over")){
                return R.layout.list_item_event_detail_espn_over;
            }else{
                return R.layout.list_item_event_detail_text;
            }
        }

        @Override
        public long getTimestampMs() {
            // Seconds to milliseconds, as in bindData.
            return Long.parseLong(mEspnCommentaryItem.datestamp)*1000;
        }

        /**
         * Items with equal timestamps are ordered by this id through GenericEventDetail.compareTo.
         */
        @Override
        public String getSecondarySortString() {
            return mEspnCommentaryItem.id;
        }

        @Override
        public EventType getEventType() {
            if(mEspnCommentaryItem.type == null){
                return EventType.ESPN_DEFAULT;
            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("ball")){
                return EventType.ESPN_BALL;
            }else if(mEspnCommentaryItem.type.equalsIgnoreCase("over")){
                return EventType.ESPN_OVER;
            }else{
                return EventType.ESPN_DEFAULT;
            }
        }
    }

    /**
     * Base for every list row: subclasses give a layout, a view type, a timestamp and a binding.
     * Rows are sorted by timestamp, newest first, and compareTo only breaks ties; instances are
     * Serializable.
     */
    public static abstract class GenericEventDetail implements Comparable<GenericEventDetail>, Serializable {
        abstract public int getRowLayout();
        abstract public EventType getEventType();
        abstract public long getTimestampMs() throws NullPointerException;//throw to have this item removed
        abstract public void bindData(View view,boolean init,EventItem eventItemFromRemote);
        /**
         * Set when a queued live item is moved into the shown list; getView clears it as it starts
         * the row animation, so each item animates once.
         */
        private boolean mShouldAnimated;

        /**
         * The default "0" makes every such item tie, so their relative order is left to the stable
         * sort.
         */
        public String getSecondarySortString(){
            return "0";
        }//used to order items with the same timestamp

        @Override
        public final int compareTo(GenericEventDetail another) {
            // Negated string comparison, so ties sort by id descending as text: "9" comes before
            // "10", because "9" is the greater string.
            return -(getSecondarySortString().compareTo(another.getSecondarySortString()));
        }

        public boolean shouldAnimate() {
            return mShouldAnimated;
        }

        public void setShouldAnimate(boolean shouldAnimated) {
            mShouldAnimated = shouldAnimated;
        }
    }

    /**
     * Lists the current DataManager's shown items; set on the list only while the user is checked
     * in (see showEventDataInList).
     */
    private class EventDetailAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataManager.getData().size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from the DataManager by position rather than through getItem
            // or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the EventType ordinal, so ListView only recycles a row into an item
            // of the same type and therefore the same layout.
            return mDataManager.getData().get(position).getEventType().ordinal();
        }

        @Override
        public int getViewTypeCount() {
            // ListView requires every getItemViewType result to be below this count; EventType's
            // 20 values have ordinals 0 to 19, so this must stay above the highest ordinal when
            // values are added.
            return 21;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Any exception while inflating or binding is caught and an error row is shown
            // instead, so one bad item does not stop the list from drawing.
            try{
                GenericEventDetail detail=mDataManager.getData().get(position);
                if(convertView==null){
                    // A fresh row is inflated from the item's own layout, gets the app fonts and
                    // is bound with init true; a recycled row is rebound with init false.
                    convertView=getLayoutInflater().inflate(detail.getRowLayout(),parent,false);
                    FontUtil.overrideFonts(convertView);
                    detail.bindData(convertView,true,mEventItemFromRemote);
                }else{
                    detail.bindData(convertView,false,mEventItemFromRemote);
                }
                // Animation runs only on the first display of a newly revealed live item; the flag
                // is cleared first so later rebinds of the same row stay still.
                if(detail.shouldAnimate()){
                    detail.setShouldAnimate(false);
                    convertView=setNewRowAnimation(convertView);
                }
                return convertView;

            } catch(Exception e){
                e.printStackTrace();
                return getLayoutInflater().inflate(R.layout.list_item_error_inflating, parent, false);
            }

        }
    }

    /**
     * Single-row adapter showing the how-to-check-in prompt, used in portrait when the user is not
     * checked in.
     */
    private class CheckInAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getLayoutInflater().inflate(R.layout.list_item_event_detail_how_to_check_in,parent,false);
        }

    }

    /**
     * Score card views, looked up once by initScoreCardViewHandles from the event card header and
     * then used by processScoreCard and updateScoreCard.
     */
    private ViewGroup scoreCard;
    private ViewGroup scoreCardTimerContainer;
    private ViewGroup scoreCardTriesContainer;
    private ViewGroup scoreCardConversionsContainer;
    private ViewGroup scoreCardPenaltyKicksContainer;
    private TextView scoreCardTeamName1;
    private TextView scoreCardTeamName2;
    private TextView scoreCardTimer;
    private TextView scoreCardLeftTries;
    private TextView scoreCardRightTries;
    private TextView scoreCardLeftConversions;
    private TextView scoreCardRightConversions;
    private TextView scoreCardLeftPenaltyKicks;
    private TextView scoreCardRightPenaltyKicks;
    private View scoreCardLine1;
    private View scoreCardLine2;
    private View scoreCardLine3;
    private View scoreCardLine4;
    /**
     * Latest score card from an update, kept so a change of check-in state can show it without
     * waiting for the next update.
     */
    private ScoreCard unprocessedScoreCard;

    /**
     * The Up arrow enabled here is handled in onOptionsItemSelected by finishing the activity.
     */
    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the default EventBus so onEvent receives EventDetailsRefreshEvent posts;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        setupActionBar();

        // A saved event is reused only if one was saved and less than SAVED_STATE_MAX_DATA_AGE ms
        // have passed since.
        if(savedInstanceState!=null && savedInstanceState.containsKey(SAVED_STATE_EVENT_ITEM_FROM_REMOTE)
           && System.currentTimeMillis()-savedInstanceState.getLong(SAVED_STATE_DATA_AGE,0L)<SAVED_STATE_MAX_DATA_AGE){
            mEventItemFromRemote=(EventDetailsResponseEventItem)savedInstanceState.getSerializable(SAVED_STATE_EVENT_ITEM_FROM_REMOTE);
        }

        setContentView(R.layout.activity_event_detail);

        // Reads the extras set by getStartIntentWithExtras; getExtras() must be non-null here.
        mEventItemId=getIntent().getExtras().getString(INTENT_EXTRA_EVENT_ITEM_ID);
        mRegisterForLiveScores=getIntent().getExtras().getBoolean(INTENT_EXTRA_REGISTER_FOR_LIVE_SCORES);

        mPtrList=(ListView)findViewById(R.id.event_detail_list);
        mFrameLayoutWithState=(FrameLayoutWithState)findViewById(R.id.root_state);

        // The first load passes getScore true, so it fetches the event from the server rather than
        // reusing a restored one.
        doRemoteCallIfNetworkConnection(true);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Both routers resume updating while the screen is visible; only the check-in router is
        // told to stop in onStop.
        Model.getInstance().getLiveCheckInInfoRouter().startUpdatingOnStart();
        Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Model.getInstance().getLiveCheckInInfoRouter().stopUpdatingOnStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before listeners stop so a load callback arriving afterwards returns
        // without touching views.
        EventBus.getDefault().unregister(this);
        onDestroyCalled=true;
        stopAllLiveDataListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only when an event has loaded, stamped with the current time so onCreate can judge
        // its age.
        if(mEventItemFromRemote!=null){
            outState.putSerializable(SAVED_STATE_EVENT_ITEM_FROM_REMOTE,mEventItemFromRemote);
            outState.putLong(SAVED_STATE_DATA_AGE,System.currentTimeMillis());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Respond to the action bar's Up/Home button
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        // Refresh reloads everything with getScore true, tearing down the current listeners first.
        if (itemId == R.id.event_detail_refresh) {
            doRemoteCallIfNetworkConnection(true);
            return true;
        }

        // Tweet and stats read mEventItemFromRemote; their items stay hidden until
        // allInitialDataImported runs after a load. The compose intent gets the event's hashtags,
        // or null when the event has no twitter data.
        if (itemId == R.id.event_detail_tweet) {
            TwitterActionsHelper.fireComposeWebIntent(this,null, mEventItemFromRemote.twitter==null?null:mEventItemFromRemote.twitter.hashtags);
            return true;
        }

        if (itemId == R.id.event_detail_stats) {
            ApplicationBase.getInstance().showEventStats(this, mEventItemFromRemote);
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        {
            // Each item is looked up before use, since the menu may lack it; visibility comes from
            // the flags set during loading.
            MenuItem menuItem=menu.findItem(R.id.event_detail_refresh);
            if(menuItem!=null) menuItem.setVisible(mShowRefreshButton);
        }

        {
            MenuItem menuItem=menu.findItem(R.id.event_detail_tweet);
            if(menuItem!=null) menuItem.setVisible(mShowTweetButton);
        }

        {
            MenuItem menuItem=menu.findItem(R.id.event_detail_stats);
            if(menuItem!=null) menuItem.setVisible(mShowStatsButton);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Updates the summary bar, which exists only if the loaded status was longer than 5
     * characters; otherwise the new text is logged and dropped.
     */
    protected void setSummaryText(String summary) {
        if (mSummaryTxt != null) {
            mSummaryTxt.setText(summary);
        } else {
            XLog.w("new summary has come in but summary view was not init");
        }
    }

    private void initialiseRemoteDataListeners(){
        // Registers per-event listeners keyed by the remote id; stopAllLiveDataListeners removes
        // them by mEventItemId, so the two ids are expected to match.
        Model.getInstance().getLiveCheckInInfoRouter().setListenerForInterestingEvent(mEventItemFromRemote.id,new CheckInEventListener());
        Model.getInstance().getLiveMatchEventRouter().setListenerForInGameEvent(mEventItemFromRemote.id,new InGameEventListener());
    }

    private void stopAllLiveDataListeners(){
        // Undoes everything a load sets up so a reload starts from nothing; it can run before any
        // load because each nullable reference is checked first.
        if(mEventCard!=null) mEventCard.releaseObserverRefs();
        LiveCheckInUserState.CheckInState checkInState=Model.getInstance().getLiveCheckInUserState().getCheckInState(mEventItemId);
        if(checkInState!=null) checkInState.deleteObserver(mCheckInStateObserver);
        Model.getInstance().getLiveCheckInInfoRouter().removeListenerForInterestingEvent(mEventItemId);
        Model.getInstance().getLiveMatchEventRouter().removeListenerForInGameEvent(mEventItemId);
        if(mUnifiedEventUpdatesController!=null){
            mUnifiedEventUpdatesController.stop();
        }
        if(mPusherEventCountChannel!=null){
            mPusherEventCountChannel.disconnectOnWorker();
            // Cleared so that the next load connects the channel again.
            mPusherEventCountChannel=null;
        }
        // Ends the previous manager's repeating reveal task.
        if(mDataManager!=null && mDataManager.mListRowAnimationHandler!=null){
            mDataManager.mListRowAnimationHandler.removeCallbacksAndMessages(null);
        }
    }

    protected void doPostFirstTwitterCallActions(){
        // Finishes the initial import, then connects the count channel unless
        // initialDataImportComplete already did; the null check keeps one channel per load.
        allInitialDataImported();

        if(mPusherEventCountChannel==null){
            mPusherEventCountChannel=new PusherEventCountChannel();
            mPusherEventCountChannel.connectAndStart(getEventItemFromRemote().id,new HostedHuddleCountCallback());
        }
    }

    /**
     * We get many live events. These are associated with this event.
     */
    private class UpdateListener implements UnifiedEventUpdatesController.NewUpdatesListener{
        /**
         * Receives each batch from UnifiedEventUpdatesController. The first batch, before the
         * initial import, adds check-ins and all items as shown rows and then completes the
         * import; later batches skip check-ins (those arrive through CheckInEventListener), add
         * in-game events straight to the shown list and queue commentary and tweets for the reveal
         * task.
         */
        @Override
        public void updatesReceived(EventUpdatesResponse response) {
            XLog.d("Update received");

            if(!getDataManager().mIsInitialDataImported && response.checkins!=null){
                // Before the import these join the shown list unsorted; sorting happens once in
                // initialDataImportComplete.
                for(CheckInHistory checkIn:response.checkins) mDataManager.addCheckInHistory(checkIn,false,false);
            }

            if (response.inGameEvents != null) {
                for (InGameEvent inGameEvent : response.inGameEvents) {
                    // Added unsorted and not live, so even later in-game events go straight to the
                    // shown list; reorderLists sorts them below, and an event whose timestamp
                    // matches a shown one is skipped.
                    mDataManager.addInGameEvent(inGameEvent,false,false);
                }
            }

            // After the import these go to the queue, because their live flag follows
            // mIsInitialDataImported.
            mDataManager.addEspnCommentarys(response.commentary);
            mDataManager.addTweets(response.tweets);

            // The first batch triggers the import, which sorts; later batches just re-sort both
            // lists.
            if(!getDataManager().mIsInitialDataImported){
                doPostFirstTwitterCallActions();
            }else{
                mDataManager.reorderLists();
            }

            // mCheckInState is set by setupListViewAfterDataLoaded during the first batch's
            // import, so it exists by the time this runs.
            unprocessedScoreCard = response.scoreCard;
            processScoreCard(mCheckInState.isCheckedIn());

            mEventDetailAdapter.notifyDataSetChanged();
        }

        @Override
        public void fail() {
            // If the first request fails, the import still completes with whatever was loaded,
            // possibly nothing, so the screen leaves its loading state and the refresh item
            // appears.
            if(!getDataManager().mIsInitialDataImported){
                doPostFirstTwitterCallActions();
            }
        }
    }

    protected void allInitialDataImported() {
        // Guards against a second run in one load; each load creates a new DataManager, so a
        // reload can import again.
        if(mDataManager.mIsInitialDataImported) {
            XLog.e("This should NOT be being called after initial data is imported - something is wrong here");
            return;
        }

        //populate the data in the correct order
        XLog.d();
        // Sorting and starting the reveal task come first, then the flag, after which add calls
        // route commentary and tweets into the queue.
        mDataManager.initialDataImportComplete();
        mDataManager.mIsInitialDataImported = true;

        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);

        setupListViewAfterDataLoaded();

        //allows for subclasses
        doAfterDataLoad(mEventItemFromRemote);

        mShowRefreshButton=true;
        mShowTweetButton=true;
        // Stats are offered only when the event has two or more attractions.
        mShowStatsButton=mEventItemFromRemote!=null && mEventItemFromRemote.attractions!=null && mEventItemFromRemote.attractions.length>1;

        // Makes the framework call onPrepareOptionsMenu again so the new flags take effect.
        supportInvalidateOptionsMenu();
    }

    public void onEvent(EventDetailsRefreshEvent event){
        // Any EventDetailsRefreshEvent posted on the default bus reloads this screen from the
        // server.
        doRemoteCallIfNetworkConnection(true);
    }

    private void startHuddleAction() {
        Intent i= HuddleFilteredListActivity.getIntent(this,mEventItemId,mEventItemFromRemote.title,"event");
        startActivity(i);
        // Disables the transition animation into the huddle list.
        overridePendingTransition(0, 0);
    }

    public static class EventDetailsRefreshEvent{}

    public class HuddleBarHostedClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Opens the hosted huddle list for the loaded event's id and title.
            Intent i=HostedHuddleFilteredListActivity.getIntent(EventDetailActivity.this,getEventItemFromRemote().id,getEventItemFromRemote().title, "event");
            startActivity(i);
        }
    }

    public class HuddleBarClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            startHuddleAction();
        }
    }

    private class InGameEventListener implements LiveMatchEventRouter.InGameEventListener{
        @Override
        public void inGameEventReceived(InGameEvent inGameEvent) {
            // Live in-game events are queued and sorted so the reveal task shows them one per
            // second.
            mDataManager.addInGameEvent(inGameEvent,true,true);
        }
    }

    public class HostedHuddleCountCallback implements PusherEventCountChannel.EventsCallback {
        @Override
        public void newHostedHuddle(int newCount) {
            // A count of 1 means the first hosted huddle, so the button gets its listener and is
            // shown; higher counts only update the number.
            if(newCount==1){
                getHuddleBarHeader().setOnClickListenerForHostedBtn(new HuddleBarHostedClickListener());
                getHuddleBarHeader().showHostedHuddlesButton(newCount);
            }else{
                getHuddleBarHeader().showCount(newCount);
            }
        }

        @Override
        public void hostedHuddleRemoved(int newCount) {
            // Dropping to 0 hides the hosted button; other counts only update the number.
            if(newCount==0){
                getHuddleBarHeader().hideHostedHuddlesButton();
            }else{
                getHuddleBarHeader().showCount(newCount);
            }
        }

        @Override
        public void newStatus(String status) {
            // Status pushes replace the summary text when the summary bar exists.
            setSummaryText(status);
        }
    }

    private class CheckInEventListener implements LiveCheckInInfoRouter.CheckInEventListener{
        @Override
        public void checkInEventReceived(String name, int number, String image, String authorId) {
            // The check-in time is taken as the arrival time, in seconds.
            CheckInHistory checkIn=new CheckInHistory();
            checkIn.name=name;
            checkIn.number=Integer.toString(number);
            checkIn.image=image;
            checkIn.authorId=authorId;
            checkIn.datetimeSecs = System.currentTimeMillis() / 1000;

            if(!TextUtils.equals(checkIn.authorId, AccountHelper.getAuthId())) {//we don't need to add checkins from current user
                // Other users' check-ins are queued and sorted as live items.
                mDataManager.addCheckInHistory(checkIn,true,true);
            }
        }
    }

    private void processScoreCard(boolean isCheckedIn) {
        // The card shows only for a checked-in user on a "rugby-union" event with home or away
        // data. Checked in but with no card data, visibility is left as it was, which starts as
        // GONE from initScoreCardViewHandles.
        if (isCheckedIn && TextUtils.equals(mEventItemFromRemote.sportType, "rugby-union")) {
            if (unprocessedScoreCard == null || (unprocessedScoreCard.home == null && unprocessedScoreCard.away == null)) {
                // Dont show the score card
            } else {
                // Show the score card
                scoreCard.setVisibility(View.VISIBLE);
                updateScoreCard(unprocessedScoreCard);
            }
        } else {
            // Dont show the score card
            scoreCard.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every score card view inside the event card header and hides the card until
     * processScoreCard shows it; called once, when the header is first inflated.
     */
    private void initScoreCardViewHandles(View eventCardHeader) {
        scoreCard = (ViewGroup) eventCardHeader.findViewById(R.id.scorecard);
        scoreCardTimerContainer = (ViewGroup) eventCardHeader.findViewById(R.id.timer_container);
        scoreCardTriesContainer = (ViewGroup) eventCardHeader.findViewById(R.id.tries_container);
        scoreCardConversionsContainer = (ViewGroup) eventCardHeader.findViewById(R.id.conversions_container);
        scoreCardPenaltyKicksContainer = (ViewGroup) eventCardHeader.findViewById(R.id.penalty_kicks_container);
        scoreCardTeamName1 = (TextView) eventCardHeader.findViewById(R.id.team_name_1);
        scoreCardTeamName2 = (TextView) eventCardHeader.findViewById(R.id.team_name_2);
        scoreCardTimer = (TextView) eventCardHeader.findViewById(R.id.timer);
        scoreCardLeftTries = (TextView) eventCardHeader.findViewById(R.id.left_tries);
        scoreCardRightTries = (TextView) eventCardHeader.findViewById(R.id.right_tries);
        scoreCardLeftConversions = (TextView) eventCardHeader.findViewById(R.id.left_conversions);
        scoreCardRightConversions = (TextView) eventCardHeader.findViewById(R.id.right_conversions);
        scoreCardLeftPenaltyKicks = (TextView) eventCardHeader.findViewById(R.id.left_penalty_kicks);
        scoreCardRightPenaltyKicks = (TextView) eventCardHeader.findViewById(R.id.right_penalty_kicks);
        scoreCardLine1 = eventCardHeader.findViewById(R.id.line_1);
        scoreCardLine2 = eventCardHeader.findViewById(R.id.line_2);
        scoreCardLine3 = eventCardHeader.findViewById(R.id.line_3);
        scoreCardLine4 = eventCardHeader.findViewById(R.id.line_4);

        scoreCard.setVisibility(View.GONE);
    }

    private void updateScoreCard(ScoreCard scoreCard) {
        // For any application package other than the one compared here only the card frame shows:
        // the timer, tries, conversions and penalty sections are hidden and no text is filled in.
        if (!getApplicationContext().getPackageName().equals("com.superrugby.mobile")){
            scoreCardTimerContainer.setVisibility(View.GONE);
            scoreCardTriesContainer.setVisibility(View.GONE);
            scoreCardConversionsContainer.setVisibility(View.GONE);
            scoreCardPenaltyKicksContainer.setVisibility(View.GONE);
            return;
        }

        if (scoreCard != null) {
            // Team names come from the first two attractions; with fewer than two the event title
            // fills the first name and the second is blank.
            if (mEventItemFromRemote.attractions != null && mEventItemFromRemote.attractions.length >= 2) {
                scoreCardTeamName1.setText(mEventItemFromRemote.attractions[0].getName());
                scoreCardTeamName2.setText(mEventItemFromRemote.attractions[1].getName());
            } else {
                scoreCardTeamName1.setText(mEventItemFromRemote.title);
                scoreCardTeamName2.setText("");
            }

            boolean showTimerContainer = false;
            // mData is sorted newest first, so the loop stops at the most recent timer-setting
            // item: an in-game kick-off, half-time or full-time sets "0", "HT" or "FT", and a
            // commentary item with a minute other than "0" sets that minute. A failed cast moves
            // on to the next check.
            for (GenericEventDetail genericEventDetail : mDataManager.getData()) {
                try{
                    InGameEvent inGameEvent = (InGameEvent) genericEventDetail;
                    if (inGameEvent.mType.equals("kick-off")) {
                        scoreCardTimer.setText("0");
                    } else if (inGameEvent.mType.equals("half-time")) {
                        scoreCardTimer.setText("HT");
                    } else if (inGameEvent.mType.equals("full-time")) {
                        scoreCardTimer.setText("FT");
                    } else {
                        // Other in-game types skip straight to the next item, since the commentary
                        // cast cannot succeed for them.
                        continue;
                    }

                    showTimerContainer = true;
                    break;
                }catch (ClassCastException e){
                    //noop
                }

                try{
                    EspnCommentaryEventDetailWrapper espnCommentaryEventDetailWrapper = (EspnCommentaryEventDetailWrapper) genericEventDetail;
                    if (!espnCommentaryEventDetailWrapper.mEspnCommentaryItem.minute.equals("0")) {
                        scoreCardTimer.setText(espnCommentaryEventDetailWrapper.mEspnCommentaryItem.minute);
                    } else {
                        continue;
                    }
                    showTimerContainer = true;
                    break;
                }catch (ClassCastException e){
                    //noop
                }
            }

            // The timer section and its divider line show only if some item set the timer.
            if (showTimerContainer) {
                scoreCardTimerContainer.setVisibility(View.VISIBLE);
                scoreCardLine1.setVisibility(View.VISIBLE);
            } else {
                scoreCardTimerContainer.setVisibility(View.GONE);
                scoreCardLine1.setVisibility(View.GONE);
            }
            // The tries section shows if either side has tries; each side's text lists one scorer
            // per line with their minutes.
            if ((scoreCard.home != null && scoreCard.home.tries != null) || (scoreCard.away != null && scoreCard.away.tries != null)) {
                scoreCardTriesContainer.setVisibility(View.VISIBLE);
                scoreCardLine2.setVisibility(View.VISIBLE);
                if (scoreCard.home != null && scoreCard.home.tries != null) {
                    String leftText = "";
                    // Two entries, Smith at 12 and 40 and Jones at 5, give the lines "Smith 12,
                    // 40" and "Jones 5": each name is followed by its minutes joined with ", ",
                    // the trailing comma is cut at its last index, and the final newline is cut
                    // the same way. The trims expect a non-empty list with at least one minute per
                    // entry.
                    for (ScoreCardDetails scoreCardDetails : scoreCard.home.tries) {
                        leftText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            leftText += minute + ", ";
                        }
                        leftText = leftText.substring(0, leftText.lastIndexOf(","));//remove trailing comma
                        leftText += "\n";
                    }
                    leftText = leftText.substring(0, leftText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardLeftTries.setText(leftText);
                }
                if (scoreCard.away != null && scoreCard.away.tries != null) {
                    String rightText = "";
                    for (ScoreCardDetails scoreCardDetails : scoreCard.away.tries) {
                        rightText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            rightText += minute + ", ";
                        }
                        rightText = rightText.substring(0, rightText.lastIndexOf(","));//remove trailing comma
                        rightText += "\n";
                    }
                    rightText = rightText.substring(0, rightText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardRightTries.setText(rightText);
                }
            } else {
                scoreCardTriesContainer.setVisibility(View.GONE);
                scoreCardLine2.setVisibility(View.GONE);
            }

            // Conversions use the same per-side format as tries.
            if ((scoreCard.home != null && scoreCard.home.conversions != null) || (scoreCard.away != null && scoreCard.away.conversions != null)) {
                scoreCardConversionsContainer.setVisibility(View.VISIBLE);
                scoreCardLine3.setVisibility(View.VISIBLE);
                if (scoreCard.home != null && scoreCard.home.conversions != null) {
                    String leftText = "";
                    for (ScoreCardDetails scoreCardDetails : scoreCard.home.conversions) {
                        leftText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            leftText += minute + ", ";
                        }
                        leftText = leftText.substring(0, leftText.lastIndexOf(","));//remove trailing comma
                        leftText += "\n";
                    }
                    leftText = leftText.substring(0, leftText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardLeftConversions.setText(leftText);
                }
                if (scoreCard.away != null && scoreCard.away.conversions != null) {
                    String rightText = "";
                    for (ScoreCardDetails scoreCardDetails : scoreCard.away.conversions) {
                        rightText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            rightText += minute + ", ";
                        }
                        rightText = rightText.substring(0, rightText.lastIndexOf(","));//remove trailing comma
                        rightText += "\n";
                    }
                    rightText = rightText.substring(0, rightText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardRightConversions.setText(rightText);
                }
            } else {
                scoreCardConversionsContainer.setVisibility(View.GONE);
                scoreCardLine3.setVisibility(View.GONE);
            }

            // Penalty kicks use the same per-side format again.
            if ((scoreCard.home != null && scoreCard.home.penalties != null) || (scoreCard.away != null && scoreCard.away.penalties != null)) {
                scoreCardPenaltyKicksContainer.setVisibility(View.VISIBLE);
                scoreCardLine4.setVisibility(View.VISIBLE);
                if (scoreCard.home != null && scoreCard.home.penalties != null) {
                    String leftText = "";
                    for (ScoreCardDetails scoreCardDetails : scoreCard.home.penalties) {
                        leftText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            leftText += minute + ", ";
                        }
                        leftText = leftText.substring(0, leftText.lastIndexOf(","));//remove trailing comma
                        leftText += "\n";
                    }
                    leftText = leftText.substring(0, leftText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardLeftPenaltyKicks.setText(leftText);
                }
                if (scoreCard.away != null && scoreCard.away.penalties != null) {
                    String rightText = "";
                    for (ScoreCardDetails scoreCardDetails : scoreCard.away.penalties) {
                        rightText += scoreCardDetails.name + " ";
                        for (int minute : scoreCardDetails.minutes) {
                            rightText += minute + ", ";
                        }
                        rightText = rightText.substring(0, rightText.lastIndexOf(","));//remove trailing comma
                        rightText += "\n";
                    }
                    rightText = rightText.substring(0, rightText.lastIndexOf("\n"));//lastly, remove newline that has just been added
                    scoreCardRightPenaltyKicks.setText(rightText);
                }
            } else {
                scoreCardPenaltyKicksContainer.setVisibility(View.GONE);
                scoreCardLine4.setVisibility(View.GONE);
            }
        }
    }

    private void setupListViewAfterDataLoaded(){
        // Runs at each load's import; headers are created and added only once, since the ListView
        // keeps them across adapter changes, while their content is refreshed every time.
        mCheckInState=Model.getInstance().getLiveCheckInUserState().getCheckInState(mEventItemId);

        if(mEventCardHeader ==null){
            mEventCardHeader = getLayoutInflater().inflate(R.layout.list_item_event_detail_header, mPtrList, false);
            initScoreCardViewHandles(mEventCardHeader);
            mEventCard =(EventCard)mEventCardHeader.findViewById(R.id.list_item_header_event_detail_event_card);
            mPtrList.addHeaderView(mEventCardHeader);
        }

        final TextView date = (TextView) mEventCardHeader.findViewById(R.id.list_item_event_detail_header_date_text);

        date.setText(DateUtils.formatDayMonthDate(mEventItemFromRemote.getCalender()));

        // The card gets the new event and sets up its own observers, which are released through
        // releaseObserverRefs on the next stop.
        mEventCard.setDataToDisplayAndSetupObservers(mEventItemFromRemote, this, mRegisterForLiveScores);
        mCheckInToolTip=mEventCard.findViewById(R.id.event_card_tool_tip);

        // The summary bar is added only for a status longer than 5 characters; later status pushes
        // update it through setSummaryText.
        if(mEventItemFromRemote.matchDetail!=null && mEventItemFromRemote.matchDetail.status != null  && mEventItemFromRemote.matchDetail.status.length() > 5) {
            if (mSummaryHeader == null) {
                mSummaryHeader = getLayoutInflater().inflate(R.layout.include_event_detail_summary_bar, mPtrList, false);
                mSummaryRoot = mSummaryHeader.findViewById(R.id.root);
                mSummaryTxt = (TextView) mSummaryHeader.findViewById(R.id.summary_text);
                mPtrList.addHeaderView(mSummaryHeader);
            }

            mSummaryTxt.setText(mEventItemFromRemote.matchDetail.status);
        }

        // The huddle bar starts hidden and is shown by showEventDataInList when the user is
        // checked in.
        if(mHuddleBarHeader==null){
            mHuddleBarHeader=new HuddleBarView(this);
            mHuddleBarHeader.setOnClickListener(new HuddleBarClickListener());
            mHuddleBarHeader.showWhenHeaderView(false);
            mPtrList.addHeaderView(mHuddleBarHeader);
        }
        mHuddleBarHeader.setFriends(mEventItemFromRemote.friends);

        // Applies the current check-in state now and again on each change through the observer,
        // which stopAllLiveDataListeners later removes.
        processScoreCard(mCheckInState.isCheckedIn());
        showEventDataInList(mCheckInState.isCheckedIn());

        mCheckInStateObserver=new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                processScoreCard(mCheckInState.isCheckedIn());
                showEventDataInList(mCheckInState.isCheckedIn());
            }
        };
        mCheckInState.addObserver(mCheckInStateObserver);
        // Sends an analytics event labelled with the event title and its UTC seconds.
        TagUtil.tagEvent(this, DataLayer.mapOf(
                "event", "userAction",
                "screenName", "Event",
                "eventCategory", "View",
                "eventAction", "Event",
                "eventLabel",
                String.format("%s %s", mEventItemFromRemote.title, mEventItemFromRemote.dateTimeUtcSeconds)));
    }

    private void showEventDataInList(boolean isCheckedIn){
        mHuddleBarHeader.showWhenHeaderView(isCheckedIn);
        if(mSummaryHeader!=null){
            mSummaryRoot.setVisibility(isCheckedIn?View.VISIBLE:View.GONE);
        }

        // Checked-in users get the full event list with dividers. Others get, in portrait, the
        // one-row check-in prompt, and in landscape an empty list with the card's tooltip shown
        // instead.
        if(isCheckedIn){
            mPtrList.setDividerHeight(1);
            mPtrList.setHeaderDividersEnabled(true);
            mPtrList.setAdapter(mEventDetailAdapter);
            mCheckInToolTip.setVisibility(View.GONE);
        }else{
            mPtrList.setDividerHeight(0);
            mPtrList.setHeaderDividersEnabled(false);
            if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                mPtrList.setAdapter(new CheckInAdapter());
                mCheckInToolTip.setVisibility(View.GONE);
            }else{
                mPtrList.setAdapter(null);
                mCheckInToolTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public HuddleBarView getHuddleBarHeader() {
        return mHuddleBarHeader;
    }

    public EventDetailsResponseEventItem getEventItemFromRemote(){
        return mEventItemFromRemote;
    }

    protected void doAfterDataLoad(EventDetailsResponseEventItem eventItem){
        // Hook for subclasses after the first data load; the base version asks the server once for
        // the hosted huddle count.
        beginLegacyStyleLoadHuddleCount(eventItem.id);
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public class DataManager{
        /**
         * False until allInitialDataImported; decides whether new commentary and tweets go
         * straight to the shown list or to the queue.
         */
        public boolean mIsInitialDataImported=false;

        /**
         * Runs the one-per-second reveal task; stopAllLiveDataListeners clears it before this
         * manager is replaced.
         */
        private Handler mListRowAnimationHandler;
        /**
         * Rows the adapter shows, newest first after each sort.
         */
        private List<GenericEventDetail> mData=new ArrayList<GenericEventDetail>();
        /**
         * Live items waiting for the reveal task to move them into mData.
         */
        private List<GenericEventDetail> mUnshownQueuedData=new LinkedList<GenericEventDetail>();

        public List<GenericEventDetail> getData(){
            return mData;
        }

        /**
         *
         * @param event
         * @param live the event is a live update that occured after the initial data import
         */
        public void addGenericEvent(GenericEventDetail event,boolean orderInTime,boolean live){
            //maintain order
            if(live){
                // Live items wait in the queue; others join the shown list at once. Only the list
                // that received the item is sorted, and only when orderInTime is true.
                mUnshownQueuedData.add(event);
            }else{
                mData.add(event);
            }

            if(orderInTime) orderInTime(live?mUnshownQueuedData:mData);
        }

        public void addTweets(List<TweetItem> tweets){
            if(tweets==null) return;//update not ready
            for(TweetItem e:tweets){
                // The live flag follows mIsInitialDataImported, so before the import tweets go
                // straight to the shown list.
                addGenericEvent(new TweetGenericEventDetailWrapper(e),false, mIsInitialDataImported);
            }

            // After the import both lists are sorted once for the whole batch rather than once per
            // tweet.
            if(mIsInitialDataImported){
                orderInTime(mUnshownQueuedData);
                orderInTime(mData);
            }
        }

        public void addEspnCommentarys(EspnCommentaryItem[] espnCommentarys){

            if(espnCommentarys != null){

                for(int i = 0 ; i < espnCommentarys.length ; i++){
                    // Items whose type has no row view are dropped here.
                    if(EspnCommentaryEventDetailWrapper.hasViewForType(espnCommentarys[i])){
                        addGenericEvent(new EspnCommentaryEventDetailWrapper(espnCommentarys[i]),false,mIsInitialDataImported);
                    }
                }
            }

        }

        public void addInGameEvents(List<InGameEvent> inGameEvents){
            // Adds each event as a non-live, unsorted row, subject to the checks in
            // addInGameEvent.
            for(int i=0;i<inGameEvents.size();i++){
                addInGameEvent(inGameEvents.get(i),false,false);
            }
        }

        public void addInGameEvent(InGameEvent inGameEvent,boolean orderInTime,boolean live){

            // Unsupported types and events lacking a payload or a date are ignored, as is an event
            // whose timestamp equals that of an in-game event already shown.
            if(!inGameEvent.isTypeSupported()) return;

            if(inGameEvent.mPayload!=null && inGameEvent.mDate!=null && !doesEventExist(inGameEvent)){
                addGenericEvent(inGameEvent,orderInTime,live);
            }
        }

        private boolean doesEventExist(InGameEvent inGameEvent){
            // Only the shown list is searched and identity is the timestamp alone: two in-game
            // events at 5000 ms count as one even if their types differ.
            List<InGameEvent> existingEvents=new ArrayList<InGameEvent>();
            for(GenericEventDetail detail:mData){
                try{
                    existingEvents.add((InGameEvent)detail);
                }catch (ClassCastException e){
                    //noop - this is okay
                }
            }

            boolean alreadyLogged=false;

            for(InGameEvent existing:existingEvents){
                if(existing.getTimestampMs()==inGameEvent.getTimestampMs()){
                    alreadyLogged=true;
                    break;
                }
            }

            return alreadyLogged;
        }

        public void addCheckInHistorys(CheckInHistory[] checkIns){
            for(int i=0;i<checkIns.length;i++){
                addCheckInHistory(checkIns[i],false,false);
            }
        }

        public void addCheckInHistory(CheckInHistory checkIn,boolean orderInTime,boolean live){

            // Check-ins without a name are skipped.
            if(checkIn.name==null) return;

            addGenericEvent(checkIn,orderInTime,live);
        }

        public void initialDataImportComplete(){
            // Sorts both lists and refreshes the list before the reveal task starts.
            orderInTime(mData);
            orderInTime(mUnshownQueuedData);

            mEventDetailAdapter.notifyDataSetChanged();

            mListRowAnimationHandler=new Handler();
            // Runs every 1000 ms until isFinishing() is true or stopAllLiveDataListeners (the next
            // load, or onDestroy) removes it. Each tick moves at most one queued item into the
            // shown list, so 5 queued updates appear over about 5 seconds. The Handler binds to
            // the looper of the thread calling this method, and the task touches the adapter.
            mListRowAnimationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if(isFinishing()) return;

                    moveFromQueueAndShow();
                    mListRowAnimationHandler.postDelayed(this,1000);
                }
            },1000);

            //start listening to Pusher
            if(mPusherEventCountChannel==null){
                // Connects the count channel once per load; doPostFirstTwitterCallActions checks
                // the same field.
                mPusherEventCountChannel=new PusherEventCountChannel();
                mPusherEventCountChannel.connectAndStart(getEventItemFromRemote().id,new HostedHuddleCountCallback());
            }
        }
        private void moveFromQueueAndShow() {
            // With nothing queued the tick does nothing and the task simply reschedules.
            if(mUnshownQueuedData.size()==0) return;

            final int outSideIndex=0;
            GenericEventDetail firstEvent=null;

            // Sorting first makes index 0 the newest queued item, so queued times of 3000 and 1000
            // ms reveal the 3000 ms one first; it is then flagged to animate and sorted into the
            // shown list.
            orderInTime(mUnshownQueuedData);
            firstEvent=mUnshownQueuedData.remove(outSideIndex);
            firstEvent.setShouldAnimate(true);
            mData.add(firstEvent);
            orderInTime(mData);

            mEventDetailAdapter.notifyDataSetChanged();
        }


        private void orderInTime(List list){
            //sometimes null timestamps than can be deleted are added to the list.. this shouldn't happen so we can remove them
            Iterator iterator=list.listIterator();
            // Items whose getTimestampMs throws NullPointerException are removed before sorting,
            // as GenericEventDetail documents; no other exception is caught here.
            while(iterator.hasNext()){
                GenericEventDetail detail=(GenericEventDetail)iterator.next();
                try{
                    detail.getTimestampMs();
                }catch (NullPointerException e){
                    XLog.d("removing");
                    iterator.remove();
                }
            }
            // Sorts newest first: for times 2000 and 1000 the comparator returns 1 when lhs is
            // 1000, placing it after 2000. Equal times fall back to compareTo's id order, and
            // Collections.sort is stable, so fully tied items keep their insertion order.
            Collections.sort(list,new Comparator<GenericEventDetail>(){
                @Override
                public int compare(GenericEventDetail lhs, GenericEventDetail rhs) {
                    if(lhs.getTimestampMs()==rhs.getTimestampMs()){
                        return lhs.compareTo(rhs);
                    }else{
                        return lhs.getTimestampMs()<rhs.getTimestampMs()?1:-1;
                    }
                }
            });
        }

        /**
         * Re-sorts both lists; UpdateListener calls this after each batch that follows the initial
         * import.
         */
        public void reorderLists() {

            orderInTime(mUnshownQueuedData);
            orderInTime(mData);

        }
    }


    public View setNewRowAnimation(View convertView) {
        // Row animation needs API 11 (Honeycomb) or later; older devices get the row unchanged.
        // Any row that can be revealed live needs an AnimatingLinearLayout root, or the cast
        // throws and getView shows the error row.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) return convertView;
        final AnimatingLinearLayout v=(AnimatingLinearLayout)convertView;
        v.debug();
        v.startHeightAnimation();
        return convertView;
    }

    /**
     * Ordinals double as adapter view types, so adding a value shifts the later ordinals and
     * requires getViewTypeCount to stay above the highest one.
     */
    public enum EventType {
        ESPN_DEFAULT,
        ESPN_BALL,
        TWEET,
        CHECKIN,
        BOOKING,
        CONVERSION,
        DROP_GOAL,
        END_OF_PLAY,
        FULL_TIME,
        GOAL,
        HALF_TIME,
        HOSTED_HUDDLE,
        KICK_OFF_CRICKET,
        KICK_OFF,
        PENALTY,
        PENALTY_TRY,
        SUBSTITUTION,
        TRY,
        WICKET,
        ESPN_OVER
    }

    private void doRemoteCallIfNetworkConnection(final boolean getScore){
        // Offline, a dialog offers a retry that starts the load directly, without checking the
        // network again.
        if(CommunicationUtility.isOnline(this)){
            beginRemoteEventDataLoad(getScore);
        }else{
            showNoNetworkDialog(R.string.no_network_dialog_msg, getScore);
        }
    }

    private void showNoNetworkDialog(final int message, final boolean getScore){
        DialogUtility.getNoConnectionDialog(this, new DialogUtility.OnClickListener() {
            @Override
            public void onRetry() {
                beginRemoteEventDataLoad(getScore);
            }
        }, message).show();
    }

    private void beginRemoteEventDataLoad(final boolean getScore){
        // Hides refresh and shows the loading state while the load runs.
        mShowRefreshButton=false;
        supportInvalidateOptionsMenu();

        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);

        // Teardown must come before the new DataManager replaces the old one, since it clears the
        // old manager's reveal task through mDataManager.
        stopAllLiveDataListeners();
        mPtrList.smoothScrollToPosition(mPtrList.getFirstVisiblePosition());
        mDataManager=new DataManager();

        final WebApiResponseTaskListener<EventDetailsResponseEventItem> listener=new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {
            @Override
            public void onLoadComplete(Integer responseCode, EventDetailsResponseEventItem finalResponse) {
                // A null response shows the error state; tapping it retries with the same getScore
                // value.
                if(finalResponse==null){
                    mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);
                    mFrameLayoutWithState.findViewById(R.id.error_root).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doRemoteCallIfNetworkConnection(getScore);
                        }
                    });
                }else{
                    // The event is stored before the lifecycle check, so a late response still
                    // updates the field but starts no listeners and no update controller.
                    mEventItemFromRemote=finalResponse;
                    if(isFinishing() || onDestroyCalled) return;
                    initialiseRemoteDataListeners();

                    // Starts streaming updates for this event; the first batch completes the
                    // initial import through UpdateListener.
                    mUnifiedEventUpdatesController = new UnifiedEventUpdatesController(getApplicationContext(), mEventItemFromRemote.id, mEventItemFromRemote.dateTimeUtcSeconds, new UpdateListener());
                    mUnifiedEventUpdatesController.start();
                }
            }
        };

        // With getScore false and an event already held, the load completes from that event, with
        // response code -1, on a later pass of the calling thread's looper instead of calling the
        // server.
        if(!getScore && mEventItemFromRemote!=null){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadComplete(-1,mEventItemFromRemote);
                }
            });
        }else {
            // Otherwise fetches the event asynchronously, and the listener above handles the
            // result.
            EventDetailsCall.doAsyncGet(this, mEventItemId, listener);
        }

    }


    private void beginLegacyStyleLoadHuddleCount(String eventId){
        // Fetches the hosted huddle count once; a positive count shows the hosted button with its
        // listener, and a null response is only logged.
        HostedHuddlesEventCountCall.doAsyncGet(eventId, new WebApiResponseTaskListener<HostedHuddlesEventCountCall.CountResponse>() {
            @Override
            public void onLoadComplete(Integer responseCode, HostedHuddlesEventCountCall.CountResponse finalResponse) {
                if (finalResponse == null) {
                    XLog.w("count response is null");
                } else {
                    if (finalResponse.huddles > 0) {
                        getHuddleBarHeader().setOnClickListenerForHostedBtn(new HuddleBarHostedClickListener());
                        getHuddleBarHeader().showHostedHuddlesButton(finalResponse.huddles);
                    }
                }
            }
        });
    }



}
