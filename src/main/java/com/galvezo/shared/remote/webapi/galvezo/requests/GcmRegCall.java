/*
 * Reports this device's token to the backend's register-device endpoint and reads back whether the
 * server registered it. doGet performs the blocking GET and returns null on an empty reply or any
 * failure. doAsyncGet runs the same call through a WebApiResponseTask, and the listener receives
 * that value.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.util.XLog;

import org.json.JSONObject;

public class GcmRegCall {
	
	public static Response doGet(final String deviceToken) {
	
		String baseUrl = AppController.getInstance().getApiUrl();
		String urlSuffix = WebApiClient.getURLSuffix();
		String authParams = WebApiClient.getAuthParams(ApplicationBase.getAppContext());
		String deviceTokenParam = "&device-token="+deviceToken;
		String req = baseUrl + "/user/register-device" + urlSuffix + authParams + deviceTokenParam;
		
		try {
			
			String resp = WebApiClient.getRequest(req, null);
			XLog.d(resp);
			// parse response
			
			if (resp != null && resp.length() > 0) {
				
				Response response = new Response();
				// The reply must be a JSON object whose response object holds a boolean
				// device-registered. A missing key raises a JSONException, which the catch turns
				// into a null return.
				response.registered = (new JSONObject(resp)).getJSONObject("response").getBoolean("device-registered");
				return (response);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	} 
	
	/**
	 * The parameter is named deviceId, but it is passed to doGet as the device token.
	 */
	public static final void doAsyncGet(final String deviceId, final WebApiResponseTaskListener<Response> listener) {
		final WebApiResponseTask<Response> task = new WebApiResponseTask<GcmRegCall.Response>()  {

			@Override
			public Response getResponse() {
				return (doGet(deviceId));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
	public static class Response {
		public boolean registered;
	}
	
}
