package com.galvezo.shared.remote.pusher.galvezo;

import android.os.Handler;

import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.pusher.PusherConst;
import com.galvezo.shared.remote.pusher.lib.Pusher;
import com.galvezo.shared.remote.pusher.lib.PusherCallback;
import com.galvezo.shared.remote.pusher.lib.PusherChannel;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleMsg;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

//KEEP - this is a channel for commuinications with the hosted huddle chat
public class PusherHostedHuddleChannel implements PusherConst {
	/**
	 * Delay before reconnecting after a disconnect nobody asked for: 10 * 1000 ms = 10 seconds.
	 */
	private static final int PUSHER_RETRY_ON_FAILED_CONNECTION_MS = 10 * 1000;

	/**
	 * Channel name is this prefix plus the event id, e.g. "huddle_42" for event id 42.
	 */
	private static final String PUSHER_LIVE_HUDDLE_CHANNEL = "huddle_";
	
	private static final String PUSHER_EVENT_MESSAGE = "message";
	private static final String PUSHER_EVENT_REMOVE_MESSAGE = "remove-message";

	private Handler mCallingThreadHandler;
	private Pusher mPusher;
	/**
	 * Starts true so the first connectAndStart is allowed. False means a connection is active or
	 * pending.
	 */
	private volatile boolean mHasDisconnectBeenRequested = true;
	private EventsCallback mEventsCallback;

	private PusherCallback mChannelCallbacks = new PusherCallback() {

		public void onEvent(String event, final JSONObject eventData, String channel) {
			XLog.d("Received\nEvent: "+event+"\nChannel: "+channel+"\nScoreData: "+eventData.toString());
			
			try {
				XLog.d(eventData.toString(3));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Gson mGson = new GsonBuilder().create();
			
			if (event.equals(PUSHER_EVENT_MESSAGE)) {
				// The payload is mapped onto HostedHuddleMsg by field name.
				final HostedHuddleMsg m = mGson.fromJson(eventData.toString(), HostedHuddleMsg.class);

				// Messages without an origin id are always dropped, and so are those carrying this
				// device's uuid. Only the rest reach the callback.
				if(m.getOriginId() == null) {
					//pre-upgrade service so can't filter out msgs from self
					XLog.w("no origin id so dropping msg");

				} else {
					//post-upgrade so have origin id - filter out msgs from self
					if(m.getOriginId().equals(Model.getInstance().getUuid())) {
						XLog.i("msg came from this device - dropping");

					} else {
						//msg did not come from this device so pass to callback to use
						mCallingThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								mEventsCallback.newHuddleMsgReceived(m);
							}
						});

					}
				}
			} else if (event.equals(PUSHER_EVENT_REMOVE_MESSAGE)) {
                // { "id": "181" }

                //no need to check if its from self as more tricky to check - we can just trust
                // that this msg is only ever sent by galvezo for LEGIT reasons
                mCallingThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						// Parsing happens on the handler thread. A payload without "id" passes an
						// empty string to removeMsg.
						try {
	            			JSONObject jo = new JSONObject(eventData.toString());

							// remove thread by passing msg id up to controller
			            	mEventsCallback.removeMsg(jo.optString("id", ""));
		                    } catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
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
		void newHuddleMsgReceived(HuddleMsg m);
        void removeMsg(String id);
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

		String roomName = PUSHER_LIVE_HUDDLE_CHANNEL + eventId;
		XLog.d("connecting to channel:" + roomName);
		// Subscribe to the roomName room
		PusherChannel channel = mPusher.subscribe(roomName);

		// Setup our event bindings (on by one OR can bind to all)
		channel.bind(PUSHER_EVENT_MESSAGE, mChannelCallbacks);
		channel.bind(PUSHER_EVENT_REMOVE_MESSAGE, mChannelCallbacks);
		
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
