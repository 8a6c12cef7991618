/*
 * Creates a huddle group on the huddle server for an event and a list of users, by building a GET
 * query and parsing the JSON reply with Gson into an InsertGroupResponse. doGet runs on the
 * calling thread and returns null when the body is null or empty or any step throws, so callers
 * must handle null. doAsyncGet wraps the same doGet in a WebApiResponseTask, registers the
 * listener and starts the task, so the network work happens inside the task rather than in the
 * caller.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.net.Uri;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.model.Model;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.GalvezoUser;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.HuddleSummary;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class HuddlesInsertGroupCall {

    /**
     * Empty subclass that gives the reply its own type for the TypeToken and the listener; all of
     * its fields come from HuddleSummary.
     */
    public static class InsertGroupResponse extends HuddleSummary {}

    /**
     * Appends one "&userIds[]=" pair per user, in array order. For example, users with ids 5 and 9
     * give "&userIds[]=5&userIds[]=9". An empty array gives an empty string, and a null array
     * throws a NullPointerException.
     */
    public static String createArrayUserIdString(GalvezoUser[] users) {
        StringBuilder sb = new StringBuilder();
        for (GalvezoUser user : users) {
            sb.append("&userIds[]="+user.id);
        }
        return sb.toString();
    }

    public static InsertGroupResponse doGet(String huddleType, String eventId, String eventTitle, GalvezoUser[] users) {
        String host = AppController.getInstance().getHuddleApiUrl();
        String urlParams = WebApiClient.getURLSuffix();
        urlParams += "&type="+huddleType;
        urlParams += "&userId="+WebApiClient.getUserId();
        urlParams += "&eventId="+eventId;
        urlParams += "&originId="+ Model.getInstance().getUuid();
        urlParams += "&title="+Uri.encode(eventTitle);
        urlParams += "&initMessagePrefix="+"You're in a Huddle with";
        // The title is wrapped in double quotes before the whole suffix is encoded, so a title
        // Demo is sent as the encoded form of about "Demo".
        urlParams += "&initMessageSuffix="+Uri.encode("about \""+eventTitle+"\"");
        urlParams += createArrayUserIdString(users);

        try {
            // The suffix already opens the query, and the values are encoded, so the URL is joined as it is.
            String uri = "http://" + host + ":" + AppController.getInstance().getHuddleApiPort() + "/insGroup" + urlParams;
            String jres = WebApiClient.getRequest(uri, null);
            // A null body and a zero-length body both skip parsing and end in the null return.
            if (null!=jres) {
                if (jres.length()>0) {
                    return new GsonBuilder().create().fromJson(jres, new TypeToken<InsertGroupResponse>(){}.getType());
                }
            }
        } catch (Exception e) {
            // Any failure, such as a network error or malformed JSON, is printed here and becomes
            // the null return below.
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(final String huddleType, final String eventId, final String eventTitle, final GalvezoUser[] users, final WebApiResponseTaskListener<InsertGroupResponse> listener) {

        WebApiResponseTask<InsertGroupResponse> worker = new WebApiResponseTask<InsertGroupResponse>() {
            @Override
            public InsertGroupResponse getResponse() {
                return doGet(huddleType,eventId,eventTitle,users);
            }
        };
        // The listener is attached before execute, so it is in place when the task starts.
        worker.registerListener(listener);
        worker.execute();
    }
};
