/*
 * Reports a hosted-huddle message to the service for the current account. doPost puts the message
 * id in the URL path, sends the reporter's id as a form field and unwraps the Response envelope
 * into a ReportResponse, returning null on an empty reply or any failure. doAsyncPost runs doPost
 * on a WebApiResponseTask and passes the result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.AccountHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HostedHuddlesReportCall {
	
	public static ReportResponse doPost(final String msgId) {
		
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(AppController.getInstance().getHuddleApiUrl())
		  .append(":" + AppController.getInstance().getHostedHuddleApiPort())
		  .append("/galvezo-hosted-huddle/v1.0/")
		  .append("huddle/message/")
		  .append(msgId + "/")
		  .append("report/")
		  .append(WebApiClient.getURLSuffix());
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The reporter id comes from AccountHelper.getAuthId, not from WebApiClient.getUserId as
		// in the insert-message call.
		params.add(new BasicNameValuePair("userid",  AccountHelper.getAuthId()));
		try {
			String resp = WebApiClient.postRequest(sb.toString(), params);
			
			// parse response
			if (resp != null && resp.length() > 0) {
				
				Gson gson = (new GsonBuilder()).create();
				Type type = new TypeToken<Response<ReportResponse>>() {}.getType();
				Response<ReportResponse> response = gson.fromJson(resp, type);
				return (response.response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	public static final void doAsyncPost(final String msgId, 
											final WebApiResponseTaskListener<ReportResponse> listener) {
		
		final WebApiResponseTask<ReportResponse> task = new WebApiResponseTask<ReportResponse>()  {

			@Override
			public ReportResponse getResponse() {
				return (doPost(msgId));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
	/**
	 * reported stays false when the key is absent, so false does not by itself show that the
	 * server refused the report.
	 */
	public static class ReportResponse {
		public boolean reported;
	}
}
