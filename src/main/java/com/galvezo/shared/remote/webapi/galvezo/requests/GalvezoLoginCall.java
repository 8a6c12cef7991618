/*
 * Logs a user in with email and password. loadDataFromNetwork calls doGet, which sends a POST to
 * the login endpoint and checks the JSON for an "error" key before the full parse. On success it
 * stores the returned id and token through AccountHelper, asks GcmHelper to register if needed and
 * returns the parsed Result. A server error becomes a Result flagged with the server's message. An
 * empty body or any exception becomes a flagged Result with a null message.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import com.galvezo.legacy.library.model.Response;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.remote.AccountHelper;
import com.galvezo.shared.remote.gcm.GcmHelper;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.Arrays;

public class GalvezoLoginCall extends OkHttpSpiceRequest<GalvezoLoginCall.Result> {

    /**
     * Credentials are kept from construction until the request runs and are then passed to doGet.
     */
    private String mEmail;
    private String mPassword;

    public GalvezoLoginCall(String email, String password) {
        super(Result.class);
        mEmail = email;
        mPassword = password;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception{
        XLog.d();

        return doGet(mEmail,mPassword);
    }


    private Result doGet(String email, String password) throws InterruptedException {

        XLog.d();
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppController.getInstance().getApiUrl());
        urlBuilder.append("/auth/galvezo-login");
        urlBuilder.append(WebApiClient.getURLSuffix());
        // The no-argument getAuthParams is used, so no Context is needed when building the URL.
        urlBuilder.append(WebApiClient.getAuthParams());
        final String url = urlBuilder.toString();
        try {
            // The credentials go in the POST body, so they never appear in the URL.
            String jsonResult = WebApiClient.postRequest(url, Arrays.<NameValuePair>asList(
                    new BasicNameValuePair("auth-galvezo-username", email),
                    new BasicNameValuePair("auth-galvezo-password", password)));
            if (jsonResult != null && jsonResult.length() > 0) {
                Gson gson = new GsonBuilder().create();
                {
                    // The body is first read as a generic JsonObject so that an error reply can be
                    // told apart before the typed parse.
                    JsonObject responseJson = gson.fromJson(jsonResult, JsonObject.class);
                    if (responseJson.has("error")) {
                        Result result = new Result();
                        // The "error" value must be a JSON primitive. If it is not, this throws
                        // and the catch returns the generic error Result instead.
                        result.setError(true,responseJson.getAsJsonPrimitive("error").getAsString());
                        return result;
                    }
                }
                // On success the account data sits under "response", so it is unwrapped from the
                // Response envelope.
                Response<Result> response = gson.fromJson(jsonResult, new TypeToken<Response<Result>>() {
                }.getType());
                // Credentials are saved before GCM registration, so that step can see that the
                // user is logged in.
                persist(response.response);
                GcmHelper.regForGcmIfNeeded();
                return response.response;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for an empty or null body and after any exception. The message is null, which
        // lets callers tell it apart from a server-reported error.
        Result result = new Result();
        result.setError(true,null);
        return result;
    }

    private static void persist(Result authInfo) {
        String id = authInfo.id;
        String token = authInfo.token;
        // Nothing is saved unless both id and token are present, so a partial reply leaves the
        // stored account unchanged.
        if(id != null && token != null){
            AccountHelper.saveNewAuthParams(id, token);
            AccountHelper.setConnectedWithRegisteredGalvezo(true);
            // Any non-zero likes count, negative values included, records that the account has
            // likes.
            AccountHelper.saveHasLikes(authInfo.likes != 0);
        }
    }

    /**
     * Fields are package-private but Gson fills them by reflection, and the token comes from the
     * JSON key "auth-token".
     */
    public static class Result extends BaseResult{
        String id;
        String image;
        String name;
        @SerializedName("auth-token")
        String token;
        int likes;
    }
}
