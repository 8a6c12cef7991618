/*
 * Sends a thumbs up or thumbs down for an article as a RoboSpice OkHttp request, using the
 * request's own OkHttp client. The reply's response object is mapped onto Result with Gson, which
 * gives a status string. An error key in the reply, or any exception, instead yields a Result with
 * a null status and the error set.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.google.gson.Gson;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import org.json.JSONObject;

public class NewsThumbItem extends OkHttpSpiceRequest<NewsThumbItem.Result> {

    private String mArticleId;
    private ThumbType mThumbType;

    public NewsThumbItem(String articleId, ThumbType thumbType) {
        super(Result.class);
        mArticleId = articleId;
        mThumbType = thumbType;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doGet(mArticleId, mThumbType);
    }

    private Result doGet(String articleId, ThumbType thumbType) {

        String host = AppController.getInstance().getApiUrl();

        String urlParams = WebApiClient.getURLSuffix();
        urlParams += WebApiClient.getAuthParams(ApplicationBase.getAppContext());
        urlParams += "&itemid=" + articleId;
        // ThumbType.toString returns the URL argument, so UP sends "&type=up" and DOWN sends
        // "&type=down".
        urlParams += "&type=" + thumbType.toString();

        String finalUrl = host + "/news" + "/thumb-item" + urlParams;

        try {
            // A null body makes the JSONObject constructor throw, which ends in the error Result
            // below.
            String jres = WebApiClient.getRequest(getOkHttpClient(), finalUrl);

            JSONObject resJSON = new JSONObject(jres);

            if (resJSON.has("error") ) {

                String errorStr = resJSON.getString("error");

                Result result = new Result(null);
                result.setError(true, errorStr);
                return result;

            } else {

                // Only the inner response object is parsed, so Result's status field must match a
                // key inside it; the STATUS constants give the values a caller can compare the
                // status against.
                return  new Gson().fromJson(resJSON.get("response").toString(), Result.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Result result = new Result(null);
            result.setError(true, "Unkown error:"+e.getMessage());
            return result;
        }
    }

    public enum ThumbType {
        UP ("up"), DOWN ("down");

        /**
         * The lowercase value sent in the type parameter, kept apart from the enum constant's
         * name.
         */
        private final String mUrlArg;
        ThumbType(String urlArg) {
            mUrlArg = urlArg;
        }

        @Override
        public String toString() {
            return mUrlArg;
        }
    }

    /**
     * On success only status is set, and the error flag is left at the BaseResult default.
     */
    public static class Result extends BaseResult {
        public static final String STATUS_UPDATED = "updated";
        public static final String STATUS_DELETED = "deleted";
        public static final String STATUS_CREATED = "created";

        public String status;

        public Result(String status) {
            super();
            this.status = status;
        }
    }
}
