/*
 * Fetches one news item by id, with auth params, and turns the JSON reply into a Result that holds
 * either a NewsItem or an error message. doGet neither returns null nor throws: an empty body, an
 * error key, a missing payload and any exception each produce a Result with newsItem null and the
 * error set. doAsyncGet runs doGet in a WebApiResponseTask and reports to the listener when one is
 * given.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Build;
import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;

import org.json.JSONObject;

public class NewsGetItemCall {

    /**
     * Error text used when the request returns null or an empty string.
     */
    private final static String EMPTY_RESPONSE = "Empty Response";

    public static Result doGet(String newsId) {

        String host = AppController.getInstance().getApiUrl();

        String urlParams = WebApiClient.getURLSuffix();
        urlParams += WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        urlParams += "&itemid="+newsId;
        urlParams += "&asdk=" + Build.VERSION.SDK_INT;

        String finalUrl = host+"/news/get-item"+urlParams;

        try {
            String jres = WebApiClient.getRequest(finalUrl, null);

            if (TextUtils.isEmpty(jres)) {
                Result result = new Result(null);
                result.setError(true, EMPTY_RESPONSE);
                return result;
            }

            JSONObject resJSON = new JSONObject(jres);

            // The presence of the error key alone selects the failure path, whatever the response
            // field holds.
            if (resJSON.has("error") ) {

                String errorStr = resJSON.getString("error");

                Result result = new Result(null);
                result.setError(true, errorStr);
                return result;

            } else {

                // The NewsItem is built before the payload check below, so a missing payload
                // discards it and falls into the catch with an "Unknown error:" message.
                NewsItem newsItem = new NewsItem(resJSON.getJSONObject("response"));

                // Fails with a JSONException when the item has no payload
                resJSON.getJSONObject("response").getJSONObject("payload");

                return new Result(newsItem);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Result result = new Result(null);
            // The exception message is appended, so the text of a JSONException, for example,
            // becomes part of the error.
            result.setError(true, "Unknown error:"+e.getMessage());
            return result;
        }
    }

    public static final void doAsyncGet(final String newsId, WebApiResponseTaskListener<Result> listener) {

        WebApiResponseTask<Result> worker =
                new WebApiResponseTask<Result>() {
                    @Override
                    public Result getResponse() {
                        return doGet(newsId);
                    }
                };

        // Without a listener the item is still fetched, but the result reaches no one.
        if (listener!=null)
            worker.registerListener(listener);

        worker.execute();
    }

    /**
     * newsItem is null on every error path, so callers should check the error flag before using
     * it.
     */
    public static class Result extends BaseResult {
        public NewsItem newsItem;

        public Result(NewsItem newsItem) {
            super();
            this.newsItem = newsItem;
        }
    }
}
