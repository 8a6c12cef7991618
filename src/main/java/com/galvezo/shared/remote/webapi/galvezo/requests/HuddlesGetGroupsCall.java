/*
 * Fetches a page of huddle group summaries from the huddle API, which uses getHuddleApiPort rather
 * than the hosted-huddle port. doGet builds a query-string URL, blocks on the GET and parses the
 * reply as a bare JSON array with no Response envelope. It returns null on an empty reply or any
 * failure. doAsyncGet runs the call through a WebApiResponseTask for a listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.content.Context;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HuddlesGetGroupsCall {

	public static HuddleSummary[] doGet(final int offset, final int limit, final String eventId) {
		
		StringBuilder sb = new StringBuilder();
		// For example, offset 0 and limit 20 with no event give .../getGroups, then the suffix,
		// then &offset=0&limit=20&userId= followed by the current user id.
		sb.append("http://").append(AppController.getInstance().getHuddleApiUrl())
		  .append(":").append(AppController.getInstance().getHuddleApiPort())
		  .append("/getGroups")
		  .append(WebApiClient.getURLSuffix())
		  .append("&offset=" + offset)
		  .append("&limit=" + limit);
		// eventId is optional and is left out entirely when null; userId is always appended last.
		if (eventId != null) {
			sb.append("&eventId=" + eventId);
		}
		sb.append("&userId=" + WebApiClient.getUserId());
		
		String resp = null;
		String req = sb.toString();
		try {
			resp = WebApiClient.getRequest(req, null);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				// The JSON root must be an array; an object at the root fails parsing, and the
				// catch turns that into null.
				Type type = new TypeToken<HuddleSummary[]>() {}.getType();
				HuddleSummary[] huddles = gson.fromJson(resp, type);
				return (huddles);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	} 
	
	/**
	 * Only offset, limit and eventId are forwarded to doGet when the task runs.
	 */
	public static final void doAsyncGet(final Context context,
										final int offset, 
										final int limit,
										final String eventId, 
										final WebApiResponseTaskListener<HuddleSummary[]> listener) {
		final WebApiResponseTask<HuddleSummary[]> task = new WebApiResponseTask<HuddleSummary[]>()  {

			@Override
			public HuddleSummary[] getResponse() {
				return (doGet(offset, limit, eventId));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
}
