package com.galvezo.legacy.library.webapi;

import android.content.Context;
import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.EventGroup;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.util.SharedPreferencesUtil;
import com.galvezo.shared.remote.webapi.galvezo.requests.EventGroupCallBase;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Blocking HTTP calls to the Galvezo servers and the pieces every request URL is built from: the
 * query suffix that opens the query string with the app's identity, and the auth parameters.
 */
public final class WebApiClient {

    private static OkHttpClient sDefaultClient;
    private static String sVersionBuildNum;

    private WebApiClient() {
    }

    /**
     * Opens the query string: "?app-id=..&app-version=..&platform=android". Callers append their
     * own "&name=value" parameters after it.
     */
    public static String getURLSuffix() {
        return "?app-id=" + encode(AppController.getInstance().getGalvezoAppId())
                + "&app-version=" + encode(sVersionBuildNum)
                + "&platform=android";
    }

    /**
     * "&auth-user=ID&auth-token=TOKEN" from the saved auth params, or "" when there are none.
     */
    public static String getAuthParams(Context context) {
        String id = SharedPreferencesUtil.getPreferences(context).getString(SharedPreferencesUtil.PREF_AUTH_ID, null);
        String token = SharedPreferencesUtil.getPreferences(context).getString(SharedPreferencesUtil.PREF_AUTH_TOKEN, null);
        if (id == null || token == null) {
            return "";
        }
        return "&auth-user=" + encode(id) + "&auth-token=" + encode(token);
    }

    public static String getAuthParams() {
        return getAuthParams(ApplicationBase.getAppContext());
    }

    /**
     * The saved auth id, sent as the user id to the huddle servers.
     */
    public static String getUserId() {
        return SharedPreferencesUtil.getGalvezoId();
    }

    /**
     * GET through the default client; params, when given, are appended to the query.
     */
    public static String getRequest(String url, List<NameValuePair> params) throws IOException {
        StringBuilder builder = new StringBuilder(url);
        if (params != null) {
            for (NameValuePair pair : params) {
                builder.append(builder.indexOf("?") < 0 ? '?' : '&')
                        .append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
            }
        }
        return getRequest(null, builder.toString());
    }

    /**
     * GET that returns the body. A null client means the default one.
     */
    public static String getRequest(OkHttpClient client, String url) throws IOException {
        return execute(client, new Request.Builder().url(url).build());
    }

    /**
     * POST with the params form-encoded in the body.
     */
    public static String postRequest(String url, List<NameValuePair> params) throws IOException {
        FormEncodingBuilder form = new FormEncodingBuilder();
        for (NameValuePair pair : params) {
            form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        RequestBody body = form.build();
        return execute(null, new Request.Builder().url(url).post(body).build());
    }

    private static String execute(OkHttpClient client, Request request) throws IOException {
        if (client == null) {
            client = getDefaultClient();
        }
        return client.newCall(request).execute().body().string();
    }

    private static synchronized OkHttpClient getDefaultClient() {
        if (sDefaultClient == null) {
            sDefaultClient = new OkHttpClient();
        }
        return sDefaultClient;
    }

    public static void setVersionBuildNum(String versionName) {
        sVersionBuildNum = versionName;
    }

    public static String getVersionBuildNum() {
        return sVersionBuildNum;
    }

    /**
     * "3.2" for the version name "3.2.1".
     */
    public static String getVersionBuildNumMajorMinor() {
        if (sVersionBuildNum == null) {
            return null;
        }
        String[] parts = sVersionBuildNum.split("\\.");
        return parts.length < 2 ? sVersionBuildNum : parts[0] + "." + parts[1];
    }

    /**
     * The icon of a news source, served with the app's static files; null without a source.
     */
    public static String getNewsIconUrl(String sourceName) {
        if (TextUtils.isEmpty(sourceName)) {
            return null;
        }
        return AppController.getInstance().getApiUrl() + "/static/news-icons/" + encode(sourceName) + ".png";
    }

    /**
     * One level of the tree of groups the user can like, starting from groupId. Returns null on
     * failure.
     */
    public static EventGroup[] getAvailableLikes(String groupId) {
        return new EventGroupCallBase() {
            @Override
            protected String getMethod() {
                return "/eventgroup/likes";
            }
        }.doGet(ApplicationBase.getAppContext(), groupId);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
