/*
 * Shows a hosted huddle chat, which is always treated as an event huddle, on top of the shared
 * HuddleChatActivity base. getIntent packs the huddle id, notification flag, event id and title,
 * and onCreate reads the last two back and records a view event. loadDataIntoViews either fetches
 * the message list or reuses the list the base class already holds, and both routes end in
 * dataReady. dataReady fills the list, sets up the screen, loads event data and opens one live
 * channel that adds and removes messages. Sending and reporting go through asynchronous web calls
 * whose callbacks update the list or show a toast.
 */
package com.galvezo.shared.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galvezo.legacy.library.util.TagUtil;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.galvezo.PusherHostedHuddleChannel;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddleGetMessagesCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesReportCall;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.tagmanager.DataLayer;

import java.util.Arrays;

public class HuddleChatHostedActivity extends HuddleChatActivity {

    /**
     * Extra keys for the two values only this subclass reads; the huddle id and notification flag
     * keys are written as literals in getIntent.
     */
    private static final String INTENT_KEY_EVENT_ID = "INTENT_KEY_EVENT_ID";
    private static final String INTENT_KEY_TITLE = "INTENT_KEY_TITLE";
    /**
     * Sends the first dataReady call down the initial-success UI path; any later dataReady call on
     * the same instance scrolls the list instead.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Live channel for new and removed messages; startListeningForNewAndRemoveMsgs creates it at
     * most once and onDestroy releases it.
     */
    private PusherHostedHuddleChannel mPusherHostedHuddleChannel;
    private String mEventId;
    private String mTitle;

    /**
     * onCreate reads the event id and title back from these extras, so a caller that skips this
     * method must still supply both.
     */
    public static final Intent getIntent(Context context, String huddleId, boolean fromNotification, String eventId, String title) {
        Intent intent = new Intent(context, HuddleChatHostedActivity.class);
        intent.putExtra("INTENT_KEY_HUDDLE_ID", huddleId);
        intent.putExtra("INTENT_KEY_FROM_NOTIFICATION", fromNotification);
        intent.putExtra(INTENT_KEY_EVENT_ID, eventId);
        intent.putExtra(INTENT_KEY_TITLE, title);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are already filled if anything the
        // base onCreate runs reads them through getHuddleOriginId or getSubtitleQuoteStr.
        mEventId = getIntent().getExtras().getString(INTENT_KEY_EVENT_ID);
        mTitle = getIntent().getExtras().getString(INTENT_KEY_TITLE);
        super.onCreate(savedInstanceState);
        String packageName = getPackageName();

        // Two specific package names get the game wording and every other build is labelled as a
        // hosted huddle; dataReady repeats the same split.
        String eventAction;
        if (packageName.equals("com.cricinfo.mobile")||packageName.equals("com.astro.stadium.activities")) {
            eventAction = "Game Huddle";
        }
        else{
            eventAction = "Hosted Huddle";
        }
        // The action text doubles as the format string, so a title of Final gives the label Hosted
        // Huddle"Final", with no space before the quote.
        TagUtil.tagEvent(this, DataLayer.mapOf("event", "userAction",
                    "screenName", "Huddles",
                    "eventCategory", "View",
                    "eventAction", eventAction,
                    "eventLabel",String.format(eventAction+"\"%s\"", mTitle)));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a screen destroyed before dataReady ever opened the channel.
        if (mPusherHostedHuddleChannel != null) {
            mPusherHostedHuddleChannel.disconnectOnWorker();
        }
        mPusherHostedHuddleChannel = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reply posted from the reply screen comes back in the result intent and is put at the
        // head of the list without a refetch; a missing message is only logged.
        if (requestCode == REQUEST_CODE_REPLY_TO_MSG && resultCode == Activity.RESULT_OK) {
            HuddleMsg msg = (HuddleMsg) data.getSerializableExtra("RESULT_DATA_KEY_HUDDLE_MSG");
            if (msg != null) {
                addNewHuddleMsgToHead(msg);
            } else {
                XLog.e("msg cannot be null here");
            }
        }
    }

    @Override
    protected void loadDataIntoViews(boolean restoredFromSavedInstanceState) {
        // Results that arrive after the screen is finishing or destroyed are dropped so no views
        // are touched; a null result shows the load error state.
        WebApiResponseTaskListener<HostedHuddleMsg[]> callback = new WebApiResponseTaskListener<HostedHuddleMsg[]>() {
            @Override
            public void onLoadComplete(Integer responseCode, HostedHuddleMsg[] result) {
                if (isFinishing() || isHasOnDestroyBeenCalled()) {
                    //too late...
                } else if (result == null) {
                    doUiChangesForInitialDataLoadError();
                } else {
                    dataReady(result);
                }
            }
        };

        // The list is fetched, with the fixed arguments 0 and 1000, when state is being restored
        // or the base list is empty; otherwise the messages the base class already holds are
        // reused.
        if (restoredFromSavedInstanceState || getHuddleMsgs().size() == 0) {
            HostedHuddleGetMessagesCall.doAsyncGet(getHuddleId(), 0, 1000, callback);
        } else {
            //we can get data from the base class
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dataReady(null);
                }
            });
        }
    }

    private void dataReady(HostedHuddleMsg[] result) {
        // A non-null result replaces the whole list rather than merging into it, so no entries
        // from an earlier load remain.
        if (result != null) {
            getHuddleMsgs().clear();
            getHuddleMsgs().addAll(Arrays.asList(result));
        }

        if (mIsFirstLoad) {
            doUiChangesForInitialDataLoadSuccess();
        } else {
            scrollToEndOfList(1000);
        }

        mIsFirstLoad = false;

        // This runs on every load, but the guard inside keeps a single channel per screen.
        startListeningForNewAndRemoveMsgs();

        String packageName = getPackageName();
        if (packageName.equals("com.cricinfo.mobile")||packageName.equals("com.astro.stadium.activities")) {
            doPostDataLoadUiSetup("Game huddle", "");
        } else {
            doPostDataLoadUiSetup("Hosted huddle", "");
        }

        // isEventHuddle always returns true here, so each load starts event data for mEventId and
        // shows the subtitle.
        if (isEventHuddle()) {
            beginLegacyLoadEventData(mEventId, true);
            showSubTitleRoot();
        }

    }


    private void startListeningForNewAndRemoveMsgs() {
        // When a channel is already open, a repeated dataReady must not open a second
        // subscription, which would add each message twice.
        if (mPusherHostedHuddleChannel != null) return;

        mPusherHostedHuddleChannel = new PusherHostedHuddleChannel();
        mPusherHostedHuddleChannel.connectAndStart(getHuddleId(), new PusherHostedHuddleChannel.EventsCallback() {
            @Override
            public void newHuddleMsgReceived(HuddleMsg msg) {
                addNewHuddleMsgToHead(msg);
            }

            @Override
            public void removeMsg(String removedMsgId) {
                removeHuddleMsg(removedMsgId);
            }
        });
    }

    @Override
    protected void beginLegacyStyleSendMessage(String text) {
        // The sending state is set before the post and cleared in the callback with a success
        // flag, whichever way the post ends.
        doUiChangesSendingMsg();

        WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse> callback =
                new WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse>() {
                    @Override
                    public void onLoadComplete(Integer responseCode, HostedHuddlesInsertMessageCall.InsertMsgResponse result) {
                        doUiChangesSendingMsgFinished(result != null);

                        if (result == null) {
                            Toast.makeText(HuddleChatHostedActivity.this,
                                    "Problem sending message",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // The server response goes straight to the head of the list, so the
                            // sender sees the message without waiting for the live channel.
                            addNewHuddleMsgToHead(result);
                        }
                    }
                };

        HostedHuddlesInsertMessageCall.doAsyncPost(getHuddleId(), text, Model.getInstance().getUuid(), null, callback);

    }

    @Override
    public boolean hasInitialHuddleData() {
        return getHuddleMsgs() != null;
    }

    @Override
    public String getHuddleOriginId() {
        return mEventId;
    }

    @Override
    public String getSubtitleQuoteStr() {
        return mTitle;
    }

    @Override
    public boolean isEventHuddle() {
        return true;
    }

    @Override
    public boolean isArticleHuddle() {
        return false;
    }

    @Override
    public boolean isVideoHuddle() {
        return false;
    }

    @Override
    public Intent getHuddleReplyActivityIntent(HuddleMsg msg) {
        return HostedHuddleReplyActivity.getIntent(this, msg);
    }

    @Override
    public boolean shouldShowResponseButtonsOnMsg() {
        return true;
    }

    @Override
    public boolean showTapOnMsgNote() {
        return true;
    }

    @Override
    protected void reportMsg(String msgId) {
        WebApiResponseTaskListener<HostedHuddlesReportCall.ReportResponse> callback = new WebApiResponseTaskListener<HostedHuddlesReportCall.ReportResponse>() {
            @Override
            public void onLoadComplete(Integer responseCode, HostedHuddlesReportCall.ReportResponse result) {
                // The spinner is turned on just before the post and off here on every outcome; the
                // toast shows when there is no response or the server says the message was not
                // reported.
                setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
                if (result == null || !result.reported) {
                    Toast.makeText(getApplicationContext(), "Failed to report message", Toast.LENGTH_SHORT).show();
                }
            }
        };


        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        HostedHuddlesReportCall.doAsyncPost(msgId, callback);
    }
}
