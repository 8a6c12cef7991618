/*
 * Asks /auth/application for an application token and user id and returns them as a Result. doGet
 * works synchronously, and doAsyncGet runs it inside a WebApiResponseTask and hands the Result to
 * the registered listener. Network and parse failures are not thrown: doGet returns a Result whose
 * debugErrorString holds a stack trace, the time, the URL and the raw body if there was one. A
 * parsed reply whose envelope has no response value yields null.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Handler;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.legacy.library.webapi.WebApiResponseTask;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Type;

public class AuthApplicationCall {

    public static Result doGet() {
        StringBuffer sb = new StringBuffer();
        sb.append(AppController.getInstance().getApiUrl());
        sb.append("/auth/application");
        sb.append(WebApiClient.getURLSuffix());

        String url = sb.toString();

        // This value is replaced by the parsed envelope before it is ever read.
        Response response = new Response();
        // The TypeToken keeps the generic argument, so Gson parses the envelope's inner response
        // node into a Result.
        Type responseType = new TypeToken<Response<Result>>(){}.getType();

        // Kept outside the try so the raw response can be added to the error info
        String responseStr = null;


        try {
            responseStr = WebApiClient.getRequest(null, url);
            if (responseStr != null) {
                response = new Gson().fromJson(responseStr, responseType);
                // If the JSON has no response node, the field is null and this returns null rather
                // than an error Result.
                return (Result) response.response;
            } else {
                Result result = new Result();
                result.debugErrorString = "responseStr == null";
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            String errInfo = sw.toString();
            // The error text is built from the stack trace, then the current time in milliseconds,
            // then the URL, each on its own line.
            errInfo += "\n"
                    + " /time/ "
                    + System.currentTimeMillis();

            errInfo += "\n"
                    + " /url/ "
                    + url;

            // responseStr is non-null here only when the fetch succeeded and parsing failed, so
            // the raw body is included to show what failed to parse.
            if (responseStr != null) {
                errInfo += "\n"
                        + " /response/ "
                        + responseStr;
            } else {
                errInfo += "\n"
                        + " /NO response/";
            }

            Result result = new Result();
            result.debugErrorString = errInfo;
            return result;
        }



    }

    /**
     * doGet runs inside the task's getResponse, and the task passes its Result to the listener
     * registered before execute.
     */
    public static final void doAsyncGet(final WebApiResponseTaskListener<Result> wrtl) {
        final Handler handler = new Handler();
        WebApiResponseTask<Result> task = new WebApiResponseTask<Result>() {
            @Override
            public Result getResponse() {
                return doGet();
            }
        };
        task.registerListener(wrtl);
        task.execute();
    }

    /**
     * token and userid are read from the JSON keys named below, and doGet fills debugErrorString
     * on its failure paths.
     */
    public static class Result {
        @SerializedName("token")
        public String token;
        @SerializedName("userid")
        public String userId;
        public String debugErrorString;
    }
}
