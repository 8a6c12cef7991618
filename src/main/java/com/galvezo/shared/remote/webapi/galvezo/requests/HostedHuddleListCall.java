/*
 * Lists hosted huddle summaries page by page, for either the current user or one event, from the
 * hosted-huddle service. doGet picks the path from eventId, adds offset and limit as path
 * segments, blocks on the GET and unwraps the Response envelope into an array. doAsyncGet wraps
 * the same call in a WebApiResponseTask for listeners.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HostedHuddleListCall {
	
	public static HostedHuddleSummary[] doGet(final int offset, final int limit, final String eventId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(AppController.getInstance().getHuddleApiUrl())
		  .append(":" + AppController.getInstance().getHostedHuddleApiPort())
		  .append("/galvezo-hosted-huddle/v1.0/")
		  .append("huddles/");
		// A null eventId selects the current user's huddles, using WebApiClient.getUserId. Any
		// non-null eventId, even an empty one, selects that event's huddles instead.
		if (eventId == null) {
			sb.append("user/")
			  .append(WebApiClient.getUserId() + "/");
		} else {
			sb.append("event/")
			  .append(eventId + "/");
		}
		  
		// For example, eventId e5 with offset 0 and limit 25 gives .../huddles/event/e5/0/25/ and
		// then the URL suffix.
		sb.append(Integer.toString(offset) + "/")
		  .append(Integer.toString(limit) + "/")
		  .append(WebApiClient.getURLSuffix());
		
		String req = sb.toString();
		// An empty body or any exception, including a JSON mismatch, produces null instead of an
		// empty array.
		try {
			String resp = WebApiClient.getRequest(req, null);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<HostedHuddleSummary[]>>() {}.getType();
				Response<HostedHuddleSummary[]> response = gson.fromJson(resp, type);
				return (response.response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	} 
	
	/**
	 * The arguments are captured by the anonymous task and forwarded to doGet in the same order
	 * when the task runs.
	 */
	public static final void doAsyncGet(final int offset, final int limit, final String eventId, 
			final WebApiResponseTaskListener<HostedHuddleSummary[]> listener) {
		final WebApiResponseTask<HostedHuddleSummary[]> task = new WebApiResponseTask<HostedHuddleSummary[]>()  {

			@Override
			public HostedHuddleSummary[] getResponse() {
				return (doGet(offset, limit, eventId));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
}
