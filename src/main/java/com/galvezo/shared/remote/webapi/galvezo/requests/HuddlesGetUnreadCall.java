/*
 * Fetches the ids of huddle groups that have unread messages for the current user. doGet blocks on
 * the GET, parses the reply and passes the ids to persist, which posts them to
 * LiveUnreadHuddleTracker on the main thread. doAsyncGet runs doGet in a WebApiResponseTask, and
 * promptRefresh schedules that after a delay on the calling thread's Handler.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;
import android.os.Looper;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.LiveUnreadHuddleTracker;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HuddlesGetUnreadCall {
	
	public static UnreadHuddles doGet() {
		
		String apiUrl = AppController.getInstance().getHuddleApiUrl();
		int port = AppController.getInstance().getHuddleApiPort();
		// userId opens the query with ?, and unlike the other calls no URL suffix is appended.
		String idStr = "?userId=" + WebApiClient.getUserId();
		String req = "http://" + apiUrl + ":" + port + "/getUnreadHuddles" +  idStr;
		String resp = null;

		try {
			resp = WebApiClient.getRequest(req, null);
			XLog.d(resp);
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<UnreadHuddles>() {}.getType();
				UnreadHuddles unreadHuddles = gson.fromJson(resp, type);
				
				// The tracker update is posted to the main thread rather than run here, so it may
				// happen after this method has returned its result.
				persist(unreadHuddles.groups);
				
				return (unreadHuddles);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	private static void persist(final String[] unreadGroupIds) {
		
		// Posting to the main looper means the tracker is updated on the UI thread whatever thread
		// doGet runs on. A null or empty id array is skipped inside the posted Runnable.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
	    mainHandler.post( new Runnable() {

			@Override
			public void run() {
				if (unreadGroupIds != null && unreadGroupIds.length > 0) {
					LiveUnreadHuddleTracker.getInstance().addNewUnreadIds(unreadGroupIds);
				}
			}

	      });
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so promptRefresh must be called from a
	 * thread that has one, such as the main thread. For example, 2000 starts doAsyncGet about two
	 * seconds later.
	 */
	public static final void promptRefresh(final int msDelayBeforeRefresh, final WebApiResponseTaskListener<UnreadHuddles> listener) {
		
		final Handler promptRefreshHandler = new Handler();
		promptRefreshHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				doAsyncGet(listener);
			}
			
		}, msDelayBeforeRefresh);
	}
	
	public static final void doAsyncGet(final WebApiResponseTaskListener<UnreadHuddles> listener) {
		final WebApiResponseTask<UnreadHuddles> task = new WebApiResponseTask<UnreadHuddles>()  {

			@Override
			public UnreadHuddles getResponse() {
				return (doGet());
			}
		};
		// A null listener registers nothing, but the fetch still runs and the tracker is still
		// updated.
		if (listener != null) {
			task.registerListener(listener);
		}
		task.execute();
	}
	
    /**
     * groups receives the root-level groups array of ids that persist forwards to the tracker.
     */
    public class UnreadHuddles {

        public String[] groups;
    }
}
