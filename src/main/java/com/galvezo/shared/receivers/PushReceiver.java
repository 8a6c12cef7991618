/*
 * Handles incoming Google Cloud Messaging broadcasts. A regular message that carries both a
 * "message" and a "payload" extra has its payload parsed as JSON and dispatched on its "type"
 * field. Group-message ids go to the shared unread tracker, while events and articles raise a
 * notification. Send-error and deleted-message types are only logged.
 */
package com.galvezo.shared.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.remote.gcm.NotificationType;
import com.galvezo.shared.remote.gcm.Notifier;
import com.galvezo.shared.util.XLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        XLog.d("received!");
        XLog.d("message:" + intent.getStringExtra("message"));

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        String messageType = gcm.getMessageType(intent);

        // An intent with empty extras is ignored entirely, so no result code is set for it.
        if (!extras.isEmpty()) {
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                XLog.w("Send error: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                XLog.w("Deleted messages on server: " + extras.toString());
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                if (intent.hasExtra("message") && intent.hasExtra("payload")) {
                    processMsg(intent.getStringExtra("message"), intent.getStringExtra("payload"));
                } else {
                    XLog.w("missing intent data");
                }

                // The result code is set only for the plain message type, and it is set even when
                // the expected extras were missing and nothing was processed.
                setResultCode(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Example: a payload of {"type":"event","eventId":"e1"} shows an EVENT notification titled
     * "New Event", with the pushed message as body and "e1" as the id. A type other than the three
     * handled here is silently ignored.
     */
    private void processMsg(String message, String payload) {
        try {
            XLog.v("message:"+message +" payload:"+payload);
            JSONObject jsonObj = new JSONObject(payload);

            // get throws a JSONException when "type" is absent, and getString does the same for a
            // missing id key; both are handled by the catch below.
            if (jsonObj.get("type").equals("groupMessage")) {
                String groupMessageId = jsonObj.getString("groupMessageId");
                LiveUnreadHuddleTracker.getInstance().addNewUnreadId(groupMessageId);

            } else if (jsonObj.get("type").equals("event")) {
                String eventId = jsonObj.getString("eventId");
                Notifier.showNewMsgNotification(NotificationType.EVENT, "New Event", message, eventId, 1);

            } else if (jsonObj.get("type").equals("article")) {
                String articleId = jsonObj.getString("articleId");
                Notifier.showNewMsgNotification(NotificationType.ARTICLE, "New Article", message, articleId, 1);
            }
        } catch (Exception exc) {
            // Any failure, whether from parsing, a missing key or the tracker or notifier, is
            // logged and swallowed so the receiver returns normally.
            XLog.w("issue parsing push data");
            exc.printStackTrace();
        }
    }
}
