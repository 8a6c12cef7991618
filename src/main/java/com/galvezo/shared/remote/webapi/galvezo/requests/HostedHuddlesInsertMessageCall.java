/*
 * Posts a new message, optionally a reply, to a hosted huddle. doPost sends form fields to the
 * service's message endpoint and unwraps the Response envelope into the created message, returning
 * null on an empty reply or any failure. doAsyncPost runs doPost inside a WebApiResponseTask and
 * delivers that result to the listener. The sender id comes from WebApiClient.getUserId, so the
 * caller does not pass it.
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
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HostedHuddlesInsertMessageCall {
	
	public static InsertMsgResponse doPost(final String huddleGroupId, final String text, final String originId, final String replyTo) {
			
		String apiUrl = AppController.getInstance().getHuddleApiUrl();
		int port = AppController.getInstance().getHostedHuddleApiPort();
		
		StringBuilder sb = new StringBuilder();
		// The URL carries only the base path and suffix; the huddle id and all message data travel
		// in the form body.
		sb.append("http://").append(apiUrl)
		  .append(":" + port)
		  .append("/galvezo-hosted-huddle/v1.0/")
		  .append("huddle/message/")
		  .append(WebApiClient.getURLSuffix());
		
		// Four fields are always sent: originid, text, userid and huddleid. replyto is added only
		// when non-null, so a top-level message sends no replyto field at all.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("originid", originId));
		params.add(new BasicNameValuePair("text", text));
		params.add(new BasicNameValuePair("userid", WebApiClient.getUserId()));
		params.add(new BasicNameValuePair("huddleid", huddleGroupId));
		if (replyTo != null) {
			params.add(new BasicNameValuePair("replyto", replyTo));
		}
		try {
			// Null is returned both for an empty body and for any exception, so callers have to
			// treat null as a failed send.
			String resp = WebApiClient.postRequest(sb.toString(), params);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<InsertMsgResponse>>() {}.getType();
				Response<InsertMsgResponse> response = gson.fromJson(resp, type);
				return (response.response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	public static final void doAsyncPost(final String huddleGroupId, final String text, final String originId, final String replyTo, 
											final WebApiResponseTaskListener<InsertMsgResponse> listener) {
		
		final WebApiResponseTask<InsertMsgResponse> task = new WebApiResponseTask<InsertMsgResponse>()  {

			@Override
			public InsertMsgResponse getResponse() {
				return (doPost(huddleGroupId, text, originId, replyTo));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
	/**
	 * This class declares no members of its own, so the parsed reply has exactly the fields of
	 * HostedHuddleMsg. It gives the listener a type specific to this call.
	 */
	public static class InsertMsgResponse extends HostedHuddleMsg {
	}
}
