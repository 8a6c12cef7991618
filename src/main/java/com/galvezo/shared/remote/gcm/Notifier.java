package com.galvezo.shared.remote.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.galvezo.legacy.library.activities.NewsItemHtmlFragmentActivity;
import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.activities.ApplicationRootNavActivity;
import com.galvezo.shared.activities.EventDetailActivity;
import com.galvezo.shared.activities.HuddleChatPrivateActivity;
import com.galvezo.shared.util.XLog;

public class Notifier {

	private static final String CHANNEL_ID = "galvezo_push";
	
	/**
	 * currentNotifyCount must be at least 1, otherwise nothing is shown. Each type has a fixed
	 * notification id, so a new message of a type replaces the earlier one instead of stacking.
	 */
	public static void showNewMsgNotification(NotificationType type, String title, String text, String url, int currentNotifyCount) {
		XLog.d("current count:" + currentNotifyCount);

		Intent resultIntent = null;
		int notificationId = 0;
		switch (type) {
		case HUDDLE:
			resultIntent = HuddleChatPrivateActivity.getIntent(ApplicationBase.getAppContext(), url, true);
			notificationId = R.id.notification_huddle_msg;
			break;
		case ARTICLE:
			resultIntent = NewsItemHtmlFragmentActivity.getStartIntentWithExtras(ApplicationBase.getAppContext(), url, title);
			notificationId = R.id.notification_article_msg;
			break;
		case EVENT:
			resultIntent = EventDetailActivity.getStartIntentWithExtras(ApplicationBase.getAppContext(), url, true);
			notificationId = R.id.notification_event_msg;
			break;
		}

		if (currentNotifyCount == 1) {
			//the simple case - we just show whatever is in the message
		} else if (currentNotifyCount > 1) {
			switch (type) {
			case HUDDLE:
				title = "New Huddle Activity";
				text = currentNotifyCount + " Huddles with unread messages";
				break;
			case ARTICLE:
				title = "New Articles";
				text = currentNotifyCount + " unread Articles";
				break;
			case EVENT:
				title = "New Event Activity";
				text = currentNotifyCount + " Events";
				break;
			default:
				title = "";
				text = "";
				break;
			}
		} else {
			//should never get here
			XLog.w("uhoh - count == " + currentNotifyCount);
			return;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ApplicationBase.getAppContext(), CHANNEL_ID)
	    .setSmallIcon(R.drawable.ic_notify_huddle)
	    .setContentTitle(title)
	    .setContentText(text)
		.setTicker(text)
		.setPriority(NotificationCompat.PRIORITY_HIGH);  //this should mean that it forces it to be a heads up notification type
		 
		//dismiss on select
		mBuilder.setAutoCancel(true);
			
		//stack builder
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ApplicationBase.getAppContext());
		// The root screen (the main feed) goes beneath the Intent, so Back leads to the feed
		stackBuilder.addNextIntent(new Intent(ApplicationBase.getAppContext(), ApplicationRootNavActivity.class));
			
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0, so a tap
		// delivers the extras built here.
		PendingIntent resultPendingIntent =
			    stackBuilder.getPendingIntent(
			        0,
			        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE
			    );
		mBuilder.setContentIntent(resultPendingIntent);

		NotificationManager mNotificationManager = (NotificationManager) ApplicationBase.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
		//from Android O a notification without a channel is not shown
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Galvezo", NotificationManager.IMPORTANCE_HIGH));
		}
		
		Notification notification = mBuilder.build();
		// Posting with an id that is already shown updates that notification in place.
		mNotificationManager.notify(notificationId, notification);
	
	}

}
