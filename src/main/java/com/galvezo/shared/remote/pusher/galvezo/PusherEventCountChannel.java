package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.util.XLog;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

//KEEP - this is not for message data, it is just to know how many new msgs there CHAT have
public class PusherEventCountChannel implements PusherConst {
	/**
	 * Delay before reconnecting after a disconnect nobody asked for: 10 * 1000 ms = 10 seconds.
	 */
	private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10 * 1000;

	/**
	 * Channel name is this prefix plus the event id, e.g. "event_42" for event id 42.
	 */
	private static final String PUSHER_LIVE_HUDDLE_COUNT_CHANNEL = "event_";

	private static final String PUSHER_EVENT_NEW_HOSTED_HUDDLE = "new-hosted-huddle";
	private static final String PUSHER_EVENT_HOSTED_HUDDLE_REMOVED = "remove-hosted-huddle";
	private static final String PUSHER_EVENT_STATUS_UPDATE = "status-update";

	private Handler mCallingThreadHandler;
	private Pusher mPusher;
	/**
	 * Starts true so the first connectAndStart is allowed. False means a connection is active or
	 * pending.
	 */
	private volatile boolean mHasDisconnectBeenRequested = true;
	private EventsCallback mEventsCallback;

	private PusherCallback mChannelCallbacks = new PusherCallback() {

		public void onEvent(String event, JSONObject eventData, String channel) {
			XLog.d("Received\nEvent: "+event+"\nChannel: "+channel+"\nScoreData: "+eventData.toString());
			
			try {
				XLog.d(eventData.toString(3));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			new GsonBuilder().create();
			
			if (event.equals(PUSHER_EVENT_NEW_HOSTED_HUDDLE)) {
				try {
					JSONObject jo = new JSONObject(eventData.toString());
					// An event without "count" is ignored. A count that is not an integer throws
					// JSONException, which is only logged.
					if(jo.has("count")) {
						final int newCount = jo.getInt("count");
						// Callbacks run on the handler's thread, which is the thread that last
						// called connectToPusherOnWorker.
						mCallingThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								mEventsCallback.newHostedHuddle(newCount);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (event.equals(PUSHER_EVENT_HOSTED_HUDDLE_REMOVED)) {
				try {
					JSONObject jo = new JSONObject(eventData.toString());
					if(jo.has("count")) {
						final int newCount = jo.getInt("count");
						mCallingThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								mEventsCallback.hostedHuddleRemoved(newCount);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (event.equals(PUSHER_EVENT_STATUS_UPDATE)) {
				try {
					JSONObject jo = new JSONObject(eventData.toString());
					if(jo.has("status")) {
						final String newStatus = jo.getString("status");
						mCallingThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								mEventsCallback.newStatus(newStatus);
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				//no op
				XLog.w("was not expecting this event:" + event);
			}

		}

	};


	public PusherCallback mConnectionCallbacks = new PusherCallback() {

		public void onEvent(String event, JSONObject eventData, String channel) {
			XLog.d("Received from connection: "+event);
			
			if (event.equals("disconnected")) {
				// A disconnect after disconnectOnWorker is expected and not retried. Any other
				// disconnect schedules a new connect attempt.
				if (mHasDisconnectBeenRequested) {
					return;
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// A disconnect asked for during the wait cancels the retry.
						if (!mHasDisconnectBeenRequested) {
							connectToPusherOnWorker();
						}
					}
				}, PUSHER_RETRY_ON_FAILED_CONNECTION_MS);
			}
		}

	};


	//note that this class does proper thread switching back to the UI thread in order to post to callback
	//so it is safe to call this method from the UI thread and you do not need to listener.postChatMsgUI(...)
	public static interface EventsCallback {
		void newHostedHuddle(int newCount);
		void hostedHuddleRemoved(int newCount);
		void newStatus(String status);
	}


	public void connectAndStart(String eventId, EventsCallback eventsCallback) {

		// A second call without disconnectOnWorker throws instead of creating a second Pusher.
		if(!mHasDisconnectBeenRequested) {
			throw new RuntimeException(
					"you have called connectAndStart twice without calling disconnectOnWorker()" +
					" in between - there is no need to do this as you are already connected / a connect is" +
					" already pending");
		}

		mHasDisconnectBeenRequested = false;

		mEventsCallback = eventsCallback;

		mPusher = new Pusher("YOUR_PUSHER_APP_KEY", "YOUR_PUSHER_APP_SECRET", null, true, null);

		// Configure connection callbacks
		mPusher.connection().bindAll(mConnectionCallbacks);

		String roomName = PUSHER_LIVE_HUDDLE_COUNT_CHANNEL + eventId;
		XLog.d("connecting to channel:" + roomName);

		// Subscribe to the roomName room
		PusherChannel channel = mPusher.subscribe(roomName);

		// Setup our event bindings (on by one OR can bind to all)
		channel.bind(PUSHER_EVENT_NEW_HOSTED_HUDDLE, mChannelCallbacks);
		channel.bind(PUSHER_EVENT_HOSTED_HUDDLE_REMOVED, mChannelCallbacks);
		channel.bind(PUSHER_EVENT_STATUS_UPDATE, mChannelCallbacks);

		// Connect - will join room when connection established
		connectToPusherOnWorker();
	}

	public void disconnectOnWorker() {

		XLog.d(toString());

		// Set before the disconnect starts, so its "disconnected" event does not trigger a retry.
		mHasDisconnectBeenRequested = true;

		new Thread(){

			@Override
			public void run() {
				super.run();

				mPusher.disconnect();

			}

		}.start();

	}

	/**
	 * Must run on a thread with a Looper, because new Handler() binds to the caller's looper and
	 * events are posted back to it.
	 */
	private void connectToPusherOnWorker() {

		XLog.d(toString());

		//get a handler to the main thread to use for our callbacks
		mCallingThreadHandler = new Handler();

		// connect runs on a new thread so the caller does not block on it.
		new Thread(){

			@Override
			public void run() {
				super.run();

				mPusher.connect();

			}

		}.start();
	}


}
