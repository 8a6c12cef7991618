/*
 * Shows a private huddle chat whose type, title, people and event link all come from a history
 * object fetched from the server. onCreate may restore that history from saved state, and
 * onSaveInstanceState writes it back. loadDataIntoViews either reuses the history with the base
 * class list or fetches it again. dataReady marks the huddle read, fills the list and registers a
 * live-message observer with the shared router, which onDestroy removes. The type checks and
 * getHuddleOriginId read the stored history, so it must be set before they are called.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesGetHistoryCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.requests.HuddlesReadCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;

import java.util.Arrays;
import java.util.List;

public class HuddleChatPrivateActivity extends HuddleChatActivity {

    /**
     * Bundle key for the cached history; onCreate only uses it together with the
     * SAVED_STATE_TIME_MS entry.
     */
    public static final String SAVED_STATE_HUDDLE_HISTORY = "SAVED_STATE_HUDDLE_HISTORY";
    /**
     * Last history received; it stays null until a fetch succeeds or a recent enough saved copy is
     * restored.
     */
    private HuddlesGetHistoryCall.HuddleHistory mHuddleHistoryFromServer;

    public static final Intent getIntent(Context context, String huddleId, boolean fromNotification) {
        Intent intent = new Intent(context, HuddleChatPrivateActivity.class);
        intent.putExtra("INTENT_KEY_HUDDLE_ID", huddleId);
        intent.putExtra("INTENT_KEY_FROM_NOTIFICATION", fromNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Both keys must be present; if either is missing or the copy is too old the field
            // stays null, and loadDataIntoViews then fetches.
            if (savedInstanceState.containsKey(SAVED_STATE_HUDDLE_HISTORY) && savedInstanceState.containsKey("SAVED_STATE_TIME_MS")) {
                long savedStateTime = savedInstanceState.getLong("SAVED_STATE_TIME_MS");
                // only reuse a saved history younger than 10 seconds
                if (System.currentTimeMillis() - savedStateTime < INVALIDATE_DATA_OLDER_THAN_MS) {
                    mHuddleHistoryFromServer = (HuddlesGetHistoryCall.HuddleHistory) savedInstanceState.getSerializable(SAVED_STATE_HUDDLE_HISTORY);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The live message callback stays while the screen is stopped, so messages that arrive
        // then are in the list when it shows again (the cached path does not fetch them).
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback(getHuddleId());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written until a history exists, so onCreate finds no key and skips the
        // restore on the next start.
        if (mHuddleHistoryFromServer != null) {
            outState.putSerializable(SAVED_STATE_HUDDLE_HISTORY, mHuddleHistoryFromServer);
        }
    }

    @Override
    protected void loadDataIntoViews(boolean isSavedInstanceStateBeingRestored) {

        WebApiResponseTaskListener<HuddlesGetHistoryCall.HuddleHistory> callback =
                new WebApiResponseTaskListener<HuddlesGetHistoryCall.HuddleHistory>() {
                    @Override
                    public void onLoadComplete(Integer responseCode, HuddlesGetHistoryCall.HuddleHistory result) {
                        // Late results are dropped; a null result and a server error both show the
                        // load error state, and a server error also shows its text in a long
                        // toast.
                        if (isFinishing() || isHasOnDestroyBeenCalled()) {
                            //too late...
                        } else if (result == null) {
                            doUiChangesForInitialDataLoadError();
                        } else if (result.error != null) {
                            XLog.e(result.error);
                            Toast.makeText(HuddleChatPrivateActivity.this, result.error, Toast.LENGTH_LONG).show();
                            doUiChangesForInitialDataLoadError();
                        } else {
                            dataReady(result, Arrays.asList(result.history));
                        }
                    }
                };

        // Reuse needs all three conditions: no state being restored, a stored history and a
        // non-empty base list; any other case fetches with the fixed arguments 0 and 1000.
        if (!isSavedInstanceStateBeingRestored && mHuddleHistoryFromServer != null && getHuddleMsgs().size() != 0) {
            //we can just get data from the base class and mHuddleHistoryFromServer

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dataReady(mHuddleHistoryFromServer, null);
                }
            });
        } else {

            HuddlesGetHistoryCall.doAsyncGet(getHuddleId(), 0, 1000, callback);
        }
    }

    /**
     * result must not be null, since its group id is read at once; both callers pass a non-null
     * history.
     */
    private void dataReady(HuddlesGetHistoryCall.HuddleHistory result, List<? extends HuddleMsg> msgs) {

        //regardless or whether we get our msgs from mHuddleHistoryFromServer field or by calling the server,
        //we still want to do this
        LiveUnreadHuddleTracker.getInstance().markAsRead(result.group._id);
        HuddlesReadCall.doAsyncGet(null, result.group._id);

        // The history is stored before the type checks below because isEventHuddle reads this
        // field.
        mHuddleHistoryFromServer = result;

        if (msgs != null) {
            getHuddleMsgs().clear();
            getHuddleMsgs().addAll(msgs);
        }

        doUiChangesForInitialDataLoadSuccess();

        // Removing before adding keeps one observer per huddle id when dataReady runs again.
        Model.getInstance().getLiveHuddleRouter().removeMsgCallback(getHuddleId());
        Model.getInstance().getLiveHuddleRouter().addMsgCallback(getHuddleId(), new LiveHuddleHuddleMsgObserver());

        // The header shows the formatted list of people and the group title.
        doPostDataLoadUiSetup(result.group.formatPeople(), result.group.title);

        if (isEventHuddle()) {
            // The event id comes from the group, and false is passed where the hosted screen
            // passes true.
            String eventId = mHuddleHistoryFromServer.group.eventid;
            beginLegacyLoadEventData(eventId, false);
            showSubTitleRoot();
        }
    }

    @Override
    protected void beginLegacyStyleSendMessage(String text) {
        doUiChangesSendingMsg();

        WebApiResponseTaskListener<HuddlesInsertMessageCall.InsertMsgResponse> callback =
                new WebApiResponseTaskListener<HuddlesInsertMessageCall.InsertMsgResponse>() {
                    @Override
                    public void onLoadComplete(Integer responseCode, HuddlesInsertMessageCall.InsertMsgResponse result) {
                        doUiChangesSendingMsgFinished(result != null);

                        if (result == null) {
                            Toast.makeText(HuddleChatPrivateActivity.this,
                                    "Problem sending message",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            addNewHuddleMsgToHead(result);
                        }
                    }
                };

        // The message is sent with the huddle id, the text and the uuid from Model; on success the
        // returned message goes to the head of the list, and on failure a toast is shown.
        HuddlesInsertMessageCall.doAsyncGet(getHuddleId(), text, Model.getInstance().getUuid(), callback);
    }

    @Override
    public boolean hasInitialHuddleData() {
        // True only once a history is held, whether it came from a fetch or a restore.
        return mHuddleHistoryFromServer != null;
    }

    @Override
    public boolean isEventHuddle() {
        // A group with no type counts as none of event, article or video; the two methods below
        // use the same check.
        if (mHuddleHistoryFromServer.group.type == null) return false;
        return mHuddleHistoryFromServer.group.type.equals("event");
    }

    @Override
    public boolean isArticleHuddle() {
        if (mHuddleHistoryFromServer.group.type == null) return false;
        return mHuddleHistoryFromServer.group.type.equals("article");
    }

    @Override
    public boolean isVideoHuddle() {
        if (mHuddleHistoryFromServer.group.type == null) return false;
        return mHuddleHistoryFromServer.group.type.equals("video");
    }

    @Override
    public String getHuddleOriginId() {
        // Reads the group's eventid, so the history must be set first, as for the type checks.
        return mHuddleHistoryFromServer.group.eventid;
    }

    @Override
    public Intent getHuddleReplyActivityIntent(HuddleMsg msg) {
        XLog.e("currenly private huddles dont start a seperate reply activity");
        return null;
    }

    @Override
    public String getSubtitleQuoteStr() {
        return null;
    }

    @Override
    public boolean shouldShowResponseButtonsOnMsg() {
        return false;
    }

    @Override
    public boolean showTapOnMsgNote() {
        return false;
    }

    @Override
    protected void reportMsg(String msgId) {
    }

}
