package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.obj.PrivateHuddleMsg;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.net.URI;

public class HuddlesInsertMessageCall {

    public static class InsertMsgResponse extends PrivateHuddleMsg {}

    public static InsertMsgResponse doGet(String huddleGroupId, String text, String originId) {
        String host = AppController.getInstance().getHuddleApiUrl();
        String urlParams = WebApiClient.getURLSuffix();
        urlParams += "&originId="+originId;
        urlParams += "&text="+text;
        urlParams += "&userId="+WebApiClient.getUserId();
        urlParams += "&groupId="+huddleGroupId;

        try {
            URI uri = new URI("http", null, host, AppController.getInstance().getHuddleApiPort(),"/insMessage", urlParams, null);
            String jres = WebApiClient.getRequest(uri.toString(), null);
            if (null!=jres) {
                if (jres.length()>0) {
                    return new GsonBuilder().create().fromJson(jres, new TypeToken<InsertMsgResponse>(){}.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static final void doAsyncGet(final String huddleGroupId, final String text, final String originId, final WebApiResponseTaskListener<InsertMsgResponse> listener) {

        WebApiResponseTask<InsertMsgResponse> worker = new WebApiResponseTask<InsertMsgResponse>() {
            @Override
            public InsertMsgResponse getResponse() {
                return doGet(huddleGroupId,text,originId);
            }
        };
        worker.registerListener(listener);
        worker.execute();
    }
};
