/*
 * Retrieves one page of a huddle group's message history, together with the group summary, from
 * the huddle API. doGet assembles a query-string URL, blocks on the GET and maps the top-level
 * JSON object directly onto HuddleHistory. It returns null on an empty reply or any failure.
 * doAsyncGet runs doGet inside a WebApiResponseTask and hands the result to the listener.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.google.gson.Gson;

import java.io.Serializable;

public class HuddlesGetHistoryCall {

	public static HuddleHistory doGet(final String groupId, final int offset, final int limit) {

		String apiUrl = AppController.getInstance().getHuddleApiUrl();
		int port = AppController.getInstance().getHuddleApiPort();
		String urlSuffix = WebApiClient.getURLSuffix();
				
		String offsetStr = "&offset=" + offset;
		String limitStr = "&limit="+ limit;
		String userIdStr = "&userId=" + WebApiClient.getUserId();
		String groupIdStr = "&groupId=" + groupId;
		// For group g1 with offset 0 and limit 30, the request is .../getHistory, then the suffix,
		// then &offset=0&limit=30&userId= with the user id, and finally &groupId=g1.
		String req = "http://" + apiUrl + ":" + port + "/getHistory" + urlSuffix + offsetStr + limitStr + userIdStr + groupIdStr;
		String resp = null;

		try {
			resp = WebApiClient.getRequest(req, null);

			// parse response
			if (resp != null && resp.length() > 0) {
				// No Response envelope is used here; the error, group and history keys sit at the
				// root of the reply.
				return new Gson().fromJson(resp, HuddleHistory.class);
			}

		} catch(Exception e) {
			e.printStackTrace();
		}
		return (null);
	}
	
	public static final void doAsyncGet(	final String huddleGroupId, 
											final int offset, 
											final int limit,
											final WebApiResponseTaskListener<HuddleHistory> listener) {
		final WebApiResponseTask<HuddleHistory> task = new WebApiResponseTask<HuddleHistory>()  {

			@Override
			public HuddleHistory getResponse() {
				return (doGet(huddleGroupId, offset, limit));
			}
		};
		task.registerListener(listener);
		task.execute();
	}
	
	/**
	 * Gson fills error, group and history from the root object. Each history entry is a History,
	 * which adds nothing to PrivateHuddleMsg.
	 */
	public class HuddleHistory implements Serializable {

		public String error;
		public HuddleSummary group;
		public History[] history;
		
		public class History extends PrivateHuddleMsg {
		}
	}
}
