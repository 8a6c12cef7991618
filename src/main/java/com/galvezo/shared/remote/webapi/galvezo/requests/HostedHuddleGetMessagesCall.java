/*
 * Fetches one page of messages for a hosted huddle from the hosted-huddle service, which uses its
 * own host and port taken from AppController. doGet builds a path-style URL, blocks on the GET and
 * unwraps the Response envelope into an array of HostedHuddleMsg. doAsyncGet runs doGet inside a
 * WebApiResponseTask and hands the array, or null, to the registered listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.HostedHuddleMsg;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class HostedHuddleGetMessagesCall {
	
	public static HostedHuddleMsg[] doGet(final String huddleGroupId, final int offset, final int limit) {
		
		String apiUrl = AppController.getInstance().getHuddleApiUrl();
		int port = AppController.getInstance().getHostedHuddleApiPort();
		// Offset and limit are path segments, each ending in a slash. For example, group g1 with
		// offset 20 and limit 10 gives .../huddles/g1/messages/20/10/ followed by the URL suffix.
		String offsetStr = offset + "/";
		String limitStr = limit + "/";

		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(apiUrl).append(":" + port)
		  .append("/galvezo-hosted-huddle/v1.0/huddles/")
		  .append(huddleGroupId)
		  .append("/messages/")
		  .append(offsetStr)
		  .append(limitStr)
		  .append(WebApiClient.getURLSuffix());
		  
		String req = sb.toString();
		
		// Null is returned both for an empty body and for any exception, including JSON parse
		// errors, so a caller cannot tell a network failure from a malformed reply.
		try {
			String resp = WebApiClient.getRequest(req, null);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<HostedHuddleMsg[]>>() {}.getType();
				Response<HostedHuddleMsg[]> response = gson.fromJson(resp, type);
				return (response.response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	} 
	
	public static final void doAsyncGet(final String huddleGroupId, final int offset, final int limit, final WebApiResponseTaskListener<HostedHuddleMsg[]> listener) {
		final WebApiResponseTask<HostedHuddleMsg[]> task = new WebApiResponseTask<HostedHuddleMsg[]>()  {

			@Override
			public HostedHuddleMsg[] getResponse() {
				return (doGet(huddleGroupId, offset, limit));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
}
