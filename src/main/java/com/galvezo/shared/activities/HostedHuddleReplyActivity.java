/*
 * Shows one huddle message and lets the user post a reply to it. The message arrives serialized in
 * the launch intent. It is drawn in the right bubble if the current user wrote it and in the left
 * bubble otherwise, with its quote, first name, formatted date and an avatar. Sending, from the
 * button or the keyboard's Done action, locks the input, waits 500 ms, then posts asynchronously.
 * On a response the activity returns it as its result with RESULT_OK and finishes; without one it
 * unlocks the input and shows a toast.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.picasso.PicassoFix;
import com.galvezo.shared.remote.webapi.galvezo.requests.HostedHuddlesInsertMessageCall;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.util.DateUtils;
import com.galvezo.shared.util.XLog;
import com.galvezo.shared.util.image.HuddleChatIconHelper;
import com.galvezo.shared.util.image.ImageHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.Calendar;

public class HostedHuddleReplyActivity extends ActivityBase implements View.OnClickListener {

    /**
     * A single Picasso shared by every instance, built with a listener that only logs failed
     * loads.
     */
    private static Picasso sPicasso = PicassoFix.getSafeBuilder().listener(new PicassoListener()).build();

    public static final String INTENT_EXTRA_HUDDLE_MSG = "INTENT_EXTRA_HUDDLE_MSG";
    /**
     * Key under which the insert response is returned to the caller in the result intent.
     */
    public static final String RESULT_DATA_KEY_HUDDLE_MSG = "RESULT_DATA_KEY_HUDDLE_MSG";

    private Button mSendBut;
    private EditText mNewMessageEt;
    private HuddleMsg mHuddleMsgToReplyTo;

    public static Intent getIntent(Context context, HuddleMsg msg) {
        Intent intent = new Intent(context, HostedHuddleReplyActivity.class);
        intent.putExtra(INTENT_EXTRA_HUDDLE_MSG, msg);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActionBar();

        setContentView(R.layout.activity_huddle_reply);

        // The launch intent must carry extras holding a HuddleMsg; an intent without extras throws
        // here.
        mHuddleMsgToReplyTo = (HuddleMsg) getIntent().getExtras().getSerializable(INTENT_EXTRA_HUDDLE_MSG);

        showMessageToReplyTo();
        setupMessageFooter();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.huddles_chat_send) {
            sendMsg();
        }
    }

    /**
     * Parses an ISO-8601 string. Messages from today show only the time, older ones show day and
     * time, and a parse failure yields "?". The initial "?" is always overwritten on the success
     * path.
     */
    private String getFormattedDate(String isoDate) {
        try {
            Calendar msgCal = DateUtils.ISO8601.toCalendar(isoDate);
            String formattedDate = "?";
            if (DateUtils.isToday(msgCal)) {
                formattedDate = DateUtils.TIME_FORMATTER.format(msgCal.getTime());
            } else {
                formattedDate = DateUtils.DAY_TIME_FORMATTER.format(msgCal.getTime());
            }
            return formattedDate;
        } catch (ParseException e) {
            e.printStackTrace();
            return "?";
        }
    }

    private void showMessageToReplyTo() {
        View msgView = findViewById(R.id.reply_left_msg_view);
        View otherView = findViewById(R.id.reply_right_msg_view);
        // Own messages use the right-hand view and others the left; the unused view is hidden, and
        // msgView then points at the visible one.
        if (mHuddleMsgToReplyTo.getHuddleUser().isCurrentUser()) {
            msgView.setVisibility(View.GONE);
            msgView = otherView;
        } else {
            otherView.setVisibility(View.GONE);
        }

        TextView msgTextView = (TextView) msgView.findViewById(R.id.chat_text);
        TextView qouteTextView = (TextView) msgView.findViewById(R.id.quote_text);
        TextView nameView = (TextView) msgView.findViewById(R.id.list_item_chat_name);
        TextView dateView = (TextView) msgView.findViewById(R.id.list_item_chat_date);
        ImageView iconView = (ImageView) msgView.findViewById(R.id.list_item_chat_icon);

        // The quote is shown wrapped in double quotes and is hidden entirely when absent.
        if (mHuddleMsgToReplyTo.getQuoteTxt() != null) {
            qouteTextView.setText("\"" + mHuddleMsgToReplyTo.getQuoteTxt() + "\"");
        } else {
            qouteTextView.setVisibility(View.GONE);
        }
        msgTextView.setText(mHuddleMsgToReplyTo.getText());

        nameView.setText(HuddleSummary.getFirstName(mHuddleMsgToReplyTo.getHuddleUser().getName()));
        dateView.setText(getFormattedDate(mHuddleMsgToReplyTo.getDateTime()));

        // Avatar precedence: the message's image URL first, then the Facebook avatar for the
        // user's Facebook id, otherwise the icon keeps its layout default. Both loads use rounded
        // corners.
        if (mHuddleMsgToReplyTo.getImageUrl() != null) {
            sPicasso.load(mHuddleMsgToReplyTo.getImageUrl())
                    .transform(new ImageHelper.RoundedCornersTransformation())
                    .into(iconView);
        } else if (mHuddleMsgToReplyTo.getHuddleUser() != null
                && mHuddleMsgToReplyTo.getHuddleUser().getFacebookId() != null) {
            String imgUrl = HuddleChatIconHelper.getFbImgUrl(mHuddleMsgToReplyTo.getHuddleUser().getFacebookId());
            sPicasso.load(imgUrl)
                    .transform(new ImageHelper.RoundedCornersTransformation())
                    .into(iconView);
        } else {
            XLog.w("unknown type - not loading any image");
        }
    }

    private void setupMessageFooter() {
        findViewById(R.id.huddle_chat_send_msg_root);

        mNewMessageEt = ((EditText) findViewById(R.id.huddles_chat_edit_text));
        mSendBut = (Button) findViewById(R.id.huddles_chat_send);

        // The keyboard's Done action sends as well, through the same sendMsg path as the button.
        mNewMessageEt.setOnEditorActionListener(new DoneOnEditorActionListener());

    }

    /**
     * Empty text is ignored. Sending starts 500 ms later on the UI thread, and the input is
     * blocked at once, so a second press cannot send the reply again.
     */
    private void sendMsg() {
        final String msg = mNewMessageEt.getText().toString();
        if (msg == null || msg.length() < 1) {
            return;
        }

        doUiChangesSendingMsg();
        mNewMessageEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                beginLegacyStyleSendMessage(msg);
            }
        }, 500);
    }


    /**
     * Shows indeterminate progress and disables both the button and the text field. It runs from
     * sendMsg and again from beginLegacyStyleSendMessage, and the second call sets the same state.
     */
    protected void doUiChangesSendingMsg() {
        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
        mSendBut.setEnabled(false);
        mNewMessageEt.setFocusable(false);
        mNewMessageEt.setEnabled(false);
    }

    /**
     * Reverses the lock and puts focus back on the field. The text is cleared only on success, so
     * a failed reply stays in place for another try.
     */
    protected void doUiChangesSendingMsgFinished(boolean success) {
        setSupportProgressBarIndeterminateVisibility(Boolean.FALSE);
        mSendBut.setEnabled(true);
        mNewMessageEt.setFocusable(true);
        mNewMessageEt.setFocusableInTouchMode(true);
        mNewMessageEt.requestFocus();
        mNewMessageEt.setEnabled(true);
        if (success) {
            mNewMessageEt.setText("");
        }
    }

    protected void beginLegacyStyleSendMessage(final String msg) {
        doUiChangesSendingMsg();

        WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse> callback = new WebApiResponseTaskListener<HostedHuddlesInsertMessageCall.InsertMsgResponse>() {
            @Override
            public void onLoadComplete(Integer responseCode, HostedHuddlesInsertMessageCall.InsertMsgResponse response) {
                // A null response counts as failure; a non-null response becomes the activity
                // result and ends the screen.
                doUiChangesSendingMsgFinished(response != null);
                if (response == null) {
                    Toast.makeText(HostedHuddleReplyActivity.this, "Problem sending message", Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    data.putExtra(RESULT_DATA_KEY_HUDDLE_MSG, response);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        };

        // Posts with the huddle id, the reply text, the app-wide uuid from Model and the id of the
        // message being replied to.
        HostedHuddlesInsertMessageCall.doAsyncPost(mHuddleMsgToReplyTo.getHuddleId(), msg, Model.getInstance().getUuid(), mHuddleMsgToReplyTo.getMsgId(), callback);
    }

    private class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only IME_ACTION_DONE is consumed. It hides the soft keyboard before sending, and
            // other actions return false so default handling continues.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                sendMsg();
                return true;
            }
            return false;
        }
    }

    /**
     * Static nested class, so the shared static Picasso holds no reference to any activity
     * instance.
     */
    public static class PicassoListener implements Picasso.Listener {
        @Override
        public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
            XLog.w("Image load failed: " + uri + " : " + e.getMessage());
        }
    }
}
