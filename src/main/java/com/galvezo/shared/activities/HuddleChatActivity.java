/*
 * Runs a huddle chat screen: it lists messages, shows a subtitle and lets the user send, reply to
 * and report messages, while subclasses supply the data loading, sending, reporting and the
 * huddle's type. Messages live in one list kept newest first, and ChatAdapter reads it in reverse
 * so the newest message sits at the bottom of the ListView. The screen starts in a loading state,
 * and subclasses call the protected hooks to show content or an error, set the title and subtitle,
 * add or remove messages and end a send. For event huddles, the event details can switch the
 * subtitle to a live score that an Observer on the live scores router keeps current until
 * onDestroy detaches it. The message list survives a restart only if it was saved less than ten
 * seconds earlier.
 */
package com.galvezo.shared.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.EventItem;
import com.galvezo.legacy.library.util.FontUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveHuddleRouter;
import com.galvezo.shared.model.LiveScoresRouter;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventDetailsCall;
import com.galvezo.shared.remote.webapi.galvezo.response.EventDetailsResponseEventItem;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.HuddleChatIconHelper;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base class for displaying chat in a huddle
 */
public abstract class HuddleChatActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Intent extra keys that a subclass's start intent should fill; onCreate reads both.
     */
    protected static final String INTENT_KEY_HUDDLE_ID = "INTENT_KEY_HUDDLE_ID";
    protected static final String INTENT_KEY_FROM_NOTIFICATION = "INTENT_KEY_FROM_NOTIFICATION";

    /**
     * Bundle keys for the saved message list and the time it was saved; onCreate restores the list
     * only when both keys are present.
     */
    public static final String SAVED_STATE_HUDDLE_MSGS = "SAVED_STATE_HUDDLE_MSGS";
    public static final String SAVED_STATE_TIME_MS = "SAVED_STATE_TIME_MS";

    /**
     * Age limit for restored messages. If the state was saved 4000 ms before onCreate, the list is
     * reused; at 12000 ms it is dropped and the list starts empty.
     */
    public static final long INVALIDATE_DATA_OLDER_THAN_MS = 10 * 1000;

    /**
     * Request code used when the Reply button on a message opens the reply screen.
     */
    public static final int REQUEST_CODE_REPLY_TO_MSG = 1000;

    private FrameLayoutWithState mStatefulView;
    private View mListRoot;
    private View mSendMsgRoot;
    private ListView mList;
    private EditText mNewMessage;
    private Button mSendBut;

    /**
     * The adapter reads mHuddleMsgs through the field on every call, so a list swapped in by
     * onCreate is picked up. Every change to the list needs a notifyDataSetChanged call. The list
     * is kept newest first: index 0 is the latest message.
     */
    private ChatAdapter mChatAdapter = new ChatAdapter();
    private ArrayList<HuddleMsg> mHuddleMsgs = new ArrayList<HuddleMsg>();

    /**
     * Plain subtitle text that showNonScoreSubTitleText displays. doPostDataLoadUiSetup,
     * setNewSubtitleTxt or the event's two team names set it.
     */
    private String mSubTitleTxt;
    private View mSubTitleRoot;
    private TextView mSubTitleTextView;
    private View mSubTitleScoreRoot;
    private TextView mSubTitleTeamLeft;
    private TextView mSubTitleTeamRight;
    private TextView mSubTitleScoreLeft;
    private TextView mSubTitleScoreRight;
    private TextView mSubTitleQuote;
    private View mSubTitleQuoteRoot;

    /**
     * Set only when event details load for a live activity. It gates the event menu and tells
     * onDestroy which score to detach from.
     */
    private EventDetailsResponseEventItem mEventItem;
    private Observer mScoreObserver;
    /**
     * Chooses what Up does in onOptionsItemSelected.
     */
    private boolean mStartedFromNotification;
    private View mHostedHuddleTapOnPostMsg;
    private String mHuddleId;
    /**
     * Set in onDestroy so that late async callbacks can skip touching views that are gone.
     */
    private boolean mHasOnDestroyBeenCalled;

    /**
     * One Picasso instance for every chat screen in the process. Its listener logs failed loads,
     * so a broken avatar URL only leaves the icon unset.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    public static class PicassoListener implements Picasso.Listener {

        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
            XLog.w("Image load failed: " + uri + " : " + exception.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is set up before the content view, so it is ready when the layout is
        // attached.
        setupActionBar();

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_STATE_HUDDLE_MSGS)
                && savedInstanceState.containsKey(SAVED_STATE_TIME_MS)) {
                long timeMs = savedInstanceState.getLong(SAVED_STATE_TIME_MS);
                long elapsedMs = System.currentTimeMillis() - timeMs;
                // Elapsed time since onSaveInstanceState stamped the bundle. A restore within the
                // window replaces the empty list. Otherwise the empty list stays, and
                // loadDataIntoViews has to fill it.
                if (elapsedMs < INVALIDATE_DATA_OLDER_THAN_MS) {
                    //noinspection unchecked
                    mHuddleMsgs =
                        (ArrayList<HuddleMsg>) savedInstanceState
                                .getSerializable(SAVED_STATE_HUDDLE_MSGS);
                }
            }
        }

        // getExtras() is dereferenced directly, so the start intent must carry extras. A missing
        // notification flag reads as false.
        mHuddleId = getIntent().getExtras().getString(INTENT_KEY_HUDDLE_ID);
        mStartedFromNotification = getIntent().getExtras().getBoolean(INTENT_KEY_FROM_NOTIFICATION);

        // hide the progress spinner once the current message loop iteration is done
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        });

        // The layout has to be set before any findViewById below, or each lookup returns null.
        setContentView(R.layout.activity_huddle_chat);
        mListRoot = findViewById(R.id.huddle_chat_list_root);
        mList = findViewById(R.id.huddles_chat_list);
        mStatefulView = findViewById(R.id.root_state);

        mSendMsgRoot = findViewById(R.id.huddle_chat_send_msg_root);
        mNewMessage = findViewById(R.id.huddles_chat_edit_text);
        mSendBut = findViewById(R.id.huddles_chat_send);

        mSubTitleRoot = findViewById(R.id.sub_title_root);
        mSubTitleTextView = findViewById(R.id.sub_title_text);
        mSubTitleScoreRoot = findViewById(R.id.sub_title_score_root);
        mSubTitleTeamLeft = findViewById(R.id.sub_title_team_left);
        mSubTitleTeamRight = findViewById(R.id.sub_title_team_right);
        mSubTitleScoreLeft = findViewById(R.id.sub_title_score_left);
        mSubTitleScoreRight = findViewById(R.id.sub_title_score_right);
        mSubTitleQuoteRoot = findViewById(R.id.sub_title_quote_root);
        mSubTitleQuote = findViewById(R.id.huddle_chat_quote_text);
        mHostedHuddleTapOnPostMsg = findViewById(R.id.huddle_hosted_chat_tap_on_post_msg);

        // position listview at bottom and then scroll depending on clicks
        mNewMessage.setOnEditorActionListener(new DoneOnEditorActionListener());
        // Any touch on the input schedules a scroll to the newest message 500 ms later. The
        // listener returns false, so the edit text still gets focus and the cursor.
        mNewMessage.setOnTouchListener(new NewMsgTouchListener());

        // The screen stays in LOADING until a subclass calls one of the initial-load success or
        // error hooks. Tapping the error view retries with forceReload set to true.
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.LOADING);
        mStatefulView.setOnClickForError(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataIntoViews(true);
            }
        });

        mList.setAdapter(mChatAdapter);

        // The quote is shown once, here. A null quote leaves its row hidden.
        showQuoteSubTitle();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including a return from the reply screen, with forceReload false;
        // the subclass decides whether restored messages are enough.
        loadDataIntoViews(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so any callback arriving later sees it.
        mHasOnDestroyBeenCalled = true;

        if (mEventItem != null) {
            // The Score object is looked up again by the same event id that
            // showScoresInSubtitleAndObserve used, so the observer is removed from the same object
            // it was added to.
            LiveScoresRouter.Score scores =
                Model.getInstance().getLiveScoresRouter().getScore(mEventItem.id);
            scores.deleteObserver(mScoreObserver);
        }
    }

    /**
     * Subclass fetches the huddle and its messages. forceReload is true only from the error view's
     * retry.
     */
    protected abstract void loadDataIntoViews(boolean forceReload);

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The current time is stored next to the list, so onCreate can measure its age against
        // INVALIDATE_DATA_OLDER_THAN_MS.
        if (mHuddleMsgs != null) {
            outState.putSerializable(SAVED_STATE_HUDDLE_MSGS, mHuddleMsgs);
            outState.putLong(SAVED_STATE_TIME_MS, System.currentTimeMillis());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button's id starts a send; other views passed here are ignored.
        if (v.getId() == R.id.huddles_chat_send) {
            sendMsg();
        }
    }

    /**
     * The text is read now and sent 500 ms later. Empty input is ignored, and the input is
     * blocked at once, so a second press cannot send the message again.
     */
    private void sendMsg() {
        final String msg = mNewMessage.getText().toString();
        if (msg == null || msg.length() < 1) {
            return;
        }
        // Input is locked before the delay, so the text cannot change or be resent during the 500
        // ms wait.
        doUiChangesSendingMsg();
        // Posting through the edit text's handler keeps the send on the UI thread.
        mNewMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginLegacyStyleSendMessage(msg);
            }
        }, 500);
    }

    /**
     * Receives non-empty text with the input still locked. The input stays disabled until
     * doUiChangesSendingMsgFinished runs.
     */
    protected abstract void beginLegacyStyleSendMessage(String msg);

    private void setupActionBar() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
            }
        });
        // Needs a support action bar from the activity's theme, since getSupportActionBar() is
        // used without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Stores the sponsor subtitle without displaying it; it appears at the next
     * showNonScoreSubTitleText. The menu is rebuilt because hasInitialHuddleData may have become
     * true.
     */
    protected void doPostDataLoadUiSetup(String huddleTitle, String sponsorSubTitle) {
        mSubTitleTxt = sponsorSubTitle;
        supportInvalidateOptionsMenu();
        setTitle(huddleTitle);
    }

    /**
     * Shows the new text at once and hides any score view.
     */
    protected void setNewSubtitleTxt(String newSubTitle) {
        mSubTitleTxt = newSubTitle;
        showNonScoreSubTitleText();
    }

    /**
     * Loads event details and picks the subtitle: a live score when the event has a score type and
     * at least two attractions, otherwise text. showTeamsInSubtitle only affects the text case.
     */
    protected void beginLegacyLoadEventData(String eventId, final boolean showTeamsInSubtitle) {
        EventDetailsCall.doAsyncGet(this, eventId,
                                    new WebApiResponseTaskListener<EventDetailsResponseEventItem>() {
                                        @Override
                                        public void onLoadComplete(Integer resultCode,
                                                                   EventDetailsResponseEventItem result) {
                                            // On a failed load the plain subtitle text is shown,
                                            // even if the screen is closing.
                                            if (result == null) {
                                                showNonScoreSubTitleText();
                                            }
                                            else if (!isFinishing()
                                                     && !mHasOnDestroyBeenCalled) {
                                                mEventItem = result;
                                                // The menu is rebuilt because the event menu needs
                                                // mEventItem to be non-null.
                                                supportInvalidateOptionsMenu();

                                                // Each condition guards a later dereference.
                                                // showScoresInSubtitleAndObserve reads scores.type
                                                // and attractions[0] and [1].
                                                if (mEventItem.matchDetail != null
                                                    && mEventItem.matchDetail.scores != null
                                                    && mEventItem.matchDetail.scores.type
                                                       != null
                                                    && mEventItem.attractions != null
                                                    && mEventItem.attractions.length > 1) {
                                                    showScoresInSubtitleAndObserve(mEventItem);
                                                }
                                                else {
                                                    // The subtitle becomes, for example, "Lions -
                                                    // Tigers"; an event without two teams keeps its text.
                                                    if (showTeamsInSubtitle && mEventItem.attractions != null
                                                        && mEventItem.attractions.length > 1) {
                                                        mSubTitleTxt = mEventItem.attractions[0].getName()
                                                                       + " - "
                                                                       + mEventItem.attractions[1].getName();
                                                    }

                                                    showNonScoreSubTitleText();
                                                }
                                            }
                                        }
                                    });
    }

    /**
     * Swaps the text subtitle for the score row, fills it from the event details and then follows
     * live updates.
     */
    private void showScoresInSubtitleAndObserve(EventItem event) {
        mSubTitleTextView.setVisibility(View.GONE);
        mSubTitleScoreRoot.setVisibility(View.VISIBLE);

        mSubTitleTeamLeft.setText(event.attractions[0].getName());
        mSubTitleTeamRight.setText(event.attractions[1].getName());

        final LiveScoresRouter.Score scores =
            Model.getInstance().getLiveScoresRouter().getScore(event.id);
        // Initial scores come from the event details; the observer below overwrites them with live
        // values from the router's Score.
        mSubTitleScoreLeft.setText(event.matchDetail.scores.getHomeScore());
        mSubTitleScoreRight.setText(event.matchDetail.scores.getAwayScore());

        // Any score type other than "football" gets a transparent background, orange text and no
        // shadow. Football keeps the layout's styling.
        if (!mEventItem.matchDetail.scores.type.equals("football")) {
            mSubTitleScoreLeft.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreRight.setBackgroundColor(getResources().getColor(R.color.trans));
            mSubTitleScoreLeft.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreRight.setTextColor(getResources().getColor(R.color.orange_bright));
            mSubTitleScoreLeft.setShadowLayer(0f, 0f, 0f, 0);
            mSubTitleScoreRight.setShadowLayer(0f, 0f, 0f, 0);
        }

        // On each notification from the Score, both score texts are read again from it.
        mScoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {

                mSubTitleScoreLeft.setText(scores.getHome());
                mSubTitleScoreRight.setText(scores.getAway());
            }
        };
        scores.addObserver(mScoreObserver);
        // Starts the router's updates so the observer gets notifications.
        Model.getInstance().getLiveScoresRouter().startUpdatingOnStart();
    }

    private void showNonScoreSubTitleText() {
        mSubTitleScoreRoot.setVisibility(View.GONE);
        mSubTitleTextView.setVisibility(View.VISIBLE);
        mSubTitleTextView.setText(mSubTitleTxt);
    }

    /**
     * The subtitle root stays in its layout state until a subclass calls this.
     */
    protected void showSubTitleRoot() {
        mSubTitleRoot.setVisibility(View.VISIBLE);
    }

    private void showQuoteSubTitle() {

        String quote = getSubtitleQuoteStr();
        if (quote != null) {
            mSubTitleQuote.setText(quote);
            mSubTitleQuoteRoot.setVisibility(View.VISIBLE);
        }
    }

    protected void addNewHuddleMsgToHead(HuddleMsg newMsg) {
        // Index 0 is the newest message, and the adapter turns it into the last row. The 1 ms
        // delayed scroll runs after the list has taken the new count.
        mHuddleMsgs.add(0, newMsg);
        mChatAdapter.notifyDataSetChanged();
        scrollToEndOfList(1);
    }

    /**
     * Scans ids in order and removes only the first match. An unknown id just logs, and the list
     * is unchanged. Every message needs a non-null id for equals to work.
     */
    protected void removeHuddleMsg(String removeMsgId) {
        for (int i = 0; i < mHuddleMsgs.size(); i++) {
            if (mHuddleMsgs.get(i).getMsgId().equals(removeMsgId)) {
                HuddleMsg removedMsg = mHuddleMsgs.remove(i);
                mChatAdapter.notifyDataSetChanged();
                XLog.d("message removed:" + removedMsg.getText());
                return;
            }
        }

        XLog.d("failed to find msg with id:" + removeMsgId);
    }

    /**
     * Shows the progress spinner and locks the send button and input, so nothing new can be typed
     * or sent.
     */
    protected void doUiChangesSendingMsg() {
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        mSendBut.setEnabled(false);
        mNewMessage.setFocusable(false);
        mNewMessage.setEnabled(false);
    }

    /**
     * Undoes doUiChangesSendingMsg and gives focus back to the input. Pass false to keep the text,
     * for example after a failed send.
     */
    protected void doUiChangesSendingMsgFinished(boolean clearTxt) {
        setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        mSendBut.setEnabled(true);
        mNewMessage.setFocusable(true);
        mNewMessage.setFocusableInTouchMode(true);
        mNewMessage.requestFocus();
        mNewMessage.setEnabled(true);
        if (clearTxt) {
            mNewMessage.setText("");
        }
    }

    protected void scrollToEndOfList(int delayMs) {
        mNewMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The last row is the newest message, index 0 in mHuddleMsgs.
                mList.setSelection(mChatAdapter.getCount() - 1);
            }
        }, delayMs);
    }

    /**
     * Hides the list and the input, so only the error view (which retries on click) remains, and
     * shows a no-network toast.
     */
    protected void doUiChangesForInitialDataLoadError() {
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.ERROR);
        mSendMsgRoot.setVisibility(View.GONE);
        mListRoot.setVisibility(View.GONE);
        Toast.makeText(ApplicationBase.getAppContext(), R.string.no_network_dialog_msg,
                       Toast.LENGTH_SHORT).show();
    }

    protected void doUiChangesForInitialDataLoadSuccess() {
        mStatefulView.setViewState(FrameLayoutWithState.ViewState.CONTENT);
        mSendMsgRoot.setVisibility(View.VISIBLE);
        mListRoot.setVisibility(View.VISIBLE);
        // notifyDataSetInvalidated makes the ListView rebuild every row before the layout
        // animation plays. The 1000 ms scroll delay lets that animation run first.
        mChatAdapter.notifyDataSetInvalidated();
        mList.startLayoutAnimation();

        scrollToEndOfList(1000);
        showHostedHuddleTapOnMsgView();
    }

    /**
     * When the subclass asks for it, the note stays fully visible for 3000 ms and then fades out
     * over 300 ms. fillAfter keeps it transparent, but the view stays VISIBLE and keeps its space.
     */
    private void showHostedHuddleTapOnMsgView() {
        if (showTapOnMsgNote()) {
            mHostedHuddleTapOnPostMsg.setVisibility(View.VISIBLE);

            AlphaAnimation anim = new AlphaAnimation(1, 0);
            anim.setStartOffset(3000);
            anim.setDuration(300);
            anim.setFillEnabled(true);
            anim.setFillAfter(true);
            mHostedHuddleTapOnPostMsg.startAnimation(anim);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // No menu items appear before the huddle data has loaded; doPostDataLoadUiSetup rebuilds
        // the menu later.
        if (!hasInitialHuddleData()) {
            return true;
        }
        // The type checks run in order, so the first true one picks the single menu. An event
        // huddle also waits for mEventItem.
        if (isEventHuddle() && mEventItem != null) {
            menuInflater.inflate(R.menu.huddle_chat_view_event, menu);
        }
        else if (isArticleHuddle()) {
            menuInflater.inflate(R.menu.huddle_chat_view_article, menu);
        }
        else if (isVideoHuddle()) {
            menuInflater.inflate(R.menu.huddle_chat_view_video, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up finishes this screen. When the chat was opened from a notification, the root screen
        // is started first.
        if (itemId == android.R.id.home) {
            // When the chat was opened from a notification, the root screen (the main feed) is
            // started with CLEAR_TOP before this activity finishes, so Up does not just close the app.
            if (mStartedFromNotification) {
                Intent mainIntent = new Intent(HuddleChatActivity.this, ApplicationRootNavActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainIntent);
            }
            finish();
            return true;
        }
        else if (itemId == R.id.huddle_chat_view_event) {
            // The origin id is the event id here. The extra key or factory differs for each target
            // screen, and each target is started with CLEAR_TOP.
            Intent eventIntent =
                    EventDetailActivity.getStartIntentWithExtras(HuddleChatActivity.this, getHuddleOriginId(), true);
            eventIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(eventIntent);
            return true;
        }
        else if (itemId == R.id.huddle_chat_view_article) {
            Intent intent = new Intent(HuddleChatActivity.this, NewsItemHtmlFragmentActivity.class);
            intent.putExtra("ArticleId", getHuddleOriginId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        else if (itemId == R.id.huddle_chat_view_video) {
            Intent intent = new Intent(HuddleChatActivity.this, VideoDetailActivity.class);
            intent.putExtra("video_id", getHuddleOriginId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected abstract void reportMsg(String msgId);

    /**
     * Gates the options menu; while it is false the menu stays empty.
     */
    public abstract boolean hasInitialHuddleData();

    public abstract Intent getHuddleReplyActivityIntent(HuddleMsg replyingToMsg);

    public abstract boolean isEventHuddle();

    public abstract boolean isArticleHuddle();

    public abstract boolean isVideoHuddle();

    /**
     * Checked for every row; when false, rows get no tap handler and never show the Reply/Report
     * buttons.
     */
    public abstract boolean shouldShowResponseButtonsOnMsg();

    /**
     * Id of the event, article or video the huddle belongs to, passed to the matching detail
     * screen.
     */
    public abstract String getHuddleOriginId();

    public abstract String getSubtitleQuoteStr();

    public abstract boolean showTapOnMsgNote();

    public boolean isHasOnDestroyBeenCalled() {
        return mHasOnDestroyBeenCalled;
    }

    /**
     * Returns the live list, not a copy, ordered newest first.
     */
    public List<HuddleMsg> getHuddleMsgs() {
        return mHuddleMsgs;
    }

    public String getHuddleId() {
        return mHuddleId;
    }

    /**
     * Adapts the newest-first message list to rows ordered oldest at top and newest at bottom.
     * Each row uses the left or right bubble layout and can expand to show Reply and Report
     * buttons.
     */
    public class ChatAdapter extends BaseAdapter {

        /**
         * Id of the single expanded row. The empty string means no row is expanded.
         */
        private String mShowButtonsForId = "";

        @Override
        public int getCount() {
            return mHuddleMsgs.size();
        }

        @Override
        public HuddleMsg getItem(int position) {
            // Reverses the order. With 5 messages, position 0 maps to index 4 (the oldest) and
            // position 4 to index 0 (the newest).
            return mHuddleMsgs.get(mHuddleMsgs.size() - 1 - position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports -1. stableIds is not overridden, so the ListView does not rely on
            // these ids.
            return -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final HuddleMsg huddleMsg = getItem(position);

            View ret;

            // Each call inflates a fresh row, so no text, visibility or image carries over from an
            // earlier row. The current user's messages use the right-side layout.
            if (huddleMsg.getHuddleUser().isCurrentUser()) {
                ret =
                    getLayoutInflater().inflate(R.layout.list_item_chat_right, parent, false);
            }
            else {
                ret =
                    getLayoutInflater().inflate(R.layout.list_item_chat_left, parent, false);
            }

            FontUtil.overrideFonts(ret);

            TextView chatText = ret.findViewById(R.id.chat_text);
            final TextView quoteText;
            quoteText = ret.findViewById(R.id.quote_text);

            TextView nameText = ret.findViewById(R.id.list_item_chat_name);
            TextView dateText = ret.findViewById(R.id.list_item_chat_date);
            ImageView chatIcon = ret.findViewById(R.id.list_item_chat_icon);
            final View chatButtons = ret.findViewById(R.id.chat_buttons);

            String quoteTxt = huddleMsg.getQuoteTxt();
            if (quoteTxt != null) {
                quoteText.setText("\"" + huddleMsg.getQuoteTxt() + "\"");
            }
            else {
                quoteText.setVisibility(View.GONE);
            }

            String chatTxt = huddleMsg.getText();

            // Position 0 is the oldest message, the top row, shown as the thread's subject with
            // its quoted part in bold.
            if (position == 0) {
                // make subject bold
                chatText.setText(makeTitleBold(chatTxt));
            }
            else {
                chatText.setText(chatTxt);
            }
            // Shows only the first name taken from the user's full name.
            nameText.setText(HuddleSummary.getFirstName(huddleMsg.getHuddleUser().getName()));
            dateText.setText(getFormattedDate(huddleMsg.getDateTime()));

            // The icon comes from the message's own image URL first, then from a Facebook id, and
            // otherwise stays empty.
            if (huddleMsg.getImageUrl() != null) {
                sPicasso.load(huddleMsg.getImageUrl())
                        .transform(new ImageHelper.RoundedCornersTransformation())
                        .into(chatIcon);
            }
            else if (huddleMsg.getHuddleUser() != null
                     && huddleMsg.getHuddleUser().getFacebookId() != null) {
                String fbImgUrl =
                        HuddleChatIconHelper.getFbImgUrl(huddleMsg.getHuddleUser()
                                                                               .getFacebookId());
                sPicasso.load(fbImgUrl)
                        .transform(new ImageHelper.RoundedCornersTransformation())
                        .into(chatIcon);
            }
            else {
                XLog.w("unknown type - not loading any image");
            }

            if (shouldShowResponseButtonsOnMsg()) {
                showResponseButtonsOnMsg(position, ret, huddleMsg, chatButtons);
            }

            return ret;
        }

        /**
         * Wires the row tap that expands or collapses the buttons, and sets their state for this
         * bind.
         */
        private void showResponseButtonsOnMsg(final int position, View ret, final HuddleMsg huddleMsg,
                                              View chatButtons) {

            setButtonVisAndListeners(ret, chatButtons, huddleMsg);

            ret.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles. Tapping the expanded row collapses it, and tapping another
                    // row moves the expansion to that row.
                    if (mShowButtonsForId.equals(huddleMsg.getMsgId())) {
                        mShowButtonsForId = "";
                    }
                    else {
                        mShowButtonsForId = huddleMsg.getMsgId();
                        // When the last row expands, the list scrolls so its buttons are not cut
                        // off at the bottom.
                        if (position == getCount() - 1) {
                            scrollToEndOfList(0);
                        }
                    }
                    // A full rebind redraws every row, so the previously expanded row also
                    // collapses.
                    mChatAdapter.notifyDataSetChanged();
                }
            });
        }

        private void setButtonVisAndListeners(View ret, View chatButtons, final HuddleMsg huddleMsg) {
            // Only the row whose id matches gets visible buttons and the highlight background.
            if (huddleMsg.getMsgId().equals(mShowButtonsForId)) {
                chatButtons.setVisibility(View.VISIBLE);
                ret.setBackgroundResource(R.drawable.bg_chat_row_highlight);

                chatButtons.findViewById(R.id.chat_reply).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row collapses before the reply screen opens, so it is closed when
                        // the user comes back.
                        mShowButtonsForId = "";
                        mChatAdapter.notifyDataSetChanged();
                        startActivityForResult(getHuddleReplyActivityIntent(huddleMsg),
                                               REQUEST_CODE_REPLY_TO_MSG);
                    }
                });

                // Reporting asks for confirmation first. The row collapses and reportMsg runs only
                // on "Yes"; "No" just closes the dialog.
                chatButtons.findViewById(R.id.chat_report).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(HuddleChatActivity.this).setTitle("Confirm Report")
                                                                        .setMessage("Is this message inappropriate or abusive?")
                                                                        .setPositiveButton("Yes, report it",
                                                                                           new DialogInterface.OnClickListener() {
                                                                                               public void onClick(
                                                                                                       DialogInterface dialog,
                                                                                                       int whichButton) {
                                                                                                   mShowButtonsForId =
                                                                                                           "";
                                                                                                   mChatAdapter.notifyDataSetChanged();
                                                                                                   reportMsg(
                                                                                                           huddleMsg.getMsgId());
                                                                                               }
                                                                                           })
                                                                        .setNegativeButton("No",
                                                                                           null)
                                                                        .show();
                    }
                });
            }
            else {
                chatButtons.setVisibility(View.GONE);
                // Clears any highlight background.
                ret.setBackgroundColor(Color.argb(0, 0, 0, 0)); // fully transparent
            }
        }

        /**
         * The bold span starts at the first double quote and ends just before the last one. The
         * opening quote is therefore bold and the closing quote is not. For "Re \"Goal\" now",
         * firstQuote = 3 and lastQuote = 8, so characters 3 to 7 (\"Goal) become bold. A quote at
         * index 0 means no bold at all. With a single quote, firstQuote equals lastQuote and the
         * span is empty.
         */
        private Spannable makeTitleBold(String chatTxt) {
            int firstQuote = chatTxt.indexOf("\"");
            int lastQuote = chatTxt.lastIndexOf("\"");

            SpannableString ret = new SpannableString(chatTxt);
            if (firstQuote > 0 && lastQuote > 0) {
                ret.setSpan(new StyleSpan(Typeface.BOLD), firstQuote, lastQuote, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            return ret;
        }

        /**
         * Today's messages show only the time, older ones the day and time. An unparsable date
         * shows "?" instead of failing the row.
         */
        private String getFormattedDate(String iso8601Date) {
            String ret;
            try {
                Calendar date = DateUtils.ISO8601.toCalendar(iso8601Date);

                if (DateUtils.isToday(date)) {
                    ret = DateUtils.TIME_FORMATTER.format(date.getTime());
                }
                else {
                    ret = DateUtils.DAY_TIME_FORMATTER.format(date.getTime());
                }
            }
            catch (ParseException e) {
                e.printStackTrace();
                ret = "?";
            }

            return ret;
        }

        // returns the text unchanged
        private String processUnicode(String text) {
            return text;
        }
    }


    // receive callback from activity and add a new message
    public class LiveHuddleHuddleMsgObserver implements LiveHuddleRouter.NewHuddleMsgCallback {

        @Override
        public void newMsgReceived(HuddleMsg huddleMsg) {
            // Same path as a message added by a subclass: it goes to the head of the list, the
            // rows refresh and the list scrolls to the newest.
            addNewHuddleMsgToHead(huddleMsg);
        }
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the Done action sends: it hides the keyboard and then follows the same path as
            // the send button. Other actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                sendMsg();
                handled = true;
            }
            return handled;
        }
    }

    private class NewMsgTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Each touch event, including every move, schedules another scroll.
            scrollToEndOfList(500);
            return false;
        }
    }


}
