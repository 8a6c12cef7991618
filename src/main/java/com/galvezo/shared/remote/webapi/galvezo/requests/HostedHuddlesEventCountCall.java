/*
 * Asks the hosted-huddle service how many huddles one event has. doGet builds the event's count
 * URL, blocks on the GET and unwraps the Response envelope into a CountResponse, returning null on
 * an empty reply or any failure. doAsyncGet runs it through a WebApiResponseTask and passes the
 * result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HostedHuddlesEventCountCall {
	
	public static CountResponse doGet(final String eventId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(AppController.getInstance().getHuddleApiUrl())
		  .append(":" + AppController.getInstance().getHostedHuddleApiPort())
		  .append("/galvezo-hosted-huddle/v1.0/")
		  .append("huddles/event/")
		  .append(eventId + "/")
		  .append("count/")
		  .append(WebApiClient.getURLSuffix());
		
		String req = sb.toString();
		try {
			String resp = WebApiClient.getRequest(req, null);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<CountResponse>>() {}.getType();
				// The count is read from the envelope's response object, not from the top level of
				// the JSON.
				Response<CountResponse> response = gson.fromJson(resp, type);
				return (response.response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	public static final void doAsyncGet(final String eventId, final WebApiResponseTaskListener<CountResponse> listener) {
		
		final WebApiResponseTask<CountResponse> task = new WebApiResponseTask<HostedHuddlesEventCountCall.CountResponse>()  {

			@Override
			public CountResponse getResponse() {
				return (doGet(eventId));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
	/**
	 * huddles stays 0 when the response object has no huddles key, so a count of 0 can also mean
	 * the field was absent.
	 */
	public static class CountResponse {
		
		public int huddles;
		
	}

	
	
}
