/*
 * Loads one page of the news feed as a RoboSpice OkHttp request. The constructor fixes the list
 * type, paging window, group and video flag, and loadDataFromNetwork builds the URL and parses the
 * reply. Each JSON item whose type NewsItem supports and that has a payload, or is of type system,
 * becomes a NewsItem; any other item is logged and dropped, and one bad item does not stop the
 * rest. The Result also carries the ad unit id, the end index of the requested window and the load
 * type, so the caller can tell a first load from a refresh or a page append. A missing response
 * array yields null, while a null body or a thrown exception yields a Result flagged as an error.
 */
package com.galvezo.shared.remote.webapi.galvezo.requests;

import android.os.Build;
import android.text.TextUtils;

import com.galvezo.legacy.library.application.ApplicationBase;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.util.AppController;
import com.galvezo.legacy.library.webapi.WebApiClient;
import com.galvezo.shared.exceptions.BadJsonException;
import com.galvezo.shared.remote.webapi.galvezo.response.BaseResult;
import com.galvezo.shared.util.XLog;
import com.octo.android.robospice.request.okhttp.OkHttpSpiceRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsAllCall extends OkHttpSpiceRequest<NewsAllCall.Result> {

    private final LoadType mLoadType;
    private final boolean mAddVideoSuffix;
    private int mListType, mOffset, mLimit;
    /**
     * Not final because doGet may set it to null for the fixed group, so a second doGet on the
     * same instance sends no group.
     */
    private String mGroupId;

    public NewsAllCall(LoadType loadType, String groupId, int listType, int offset, int limit, boolean addVideoSuffix) {
        super(Result.class);
        mLoadType = loadType;
        mListType = listType;
        mGroupId = groupId;
        mOffset = offset;
        mLimit = limit;
        mAddVideoSuffix = addVideoSuffix;
    }

    @Override
    public Result loadDataFromNetwork() throws Exception {
        return doGet();
    }

    private Result doGet() {
        String host = AppController.getInstance().getApiUrl();

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(host);

        // List type 1 selects the all-news path without auth params, and list type 2 selects the
        // recommended path with them. Any other value appends neither a path nor the suffix, so
        // "&news-config=" then follows the host directly.
        if (mListType == 1) {
            stringBuilder.append("/news/" + "all");
            stringBuilder.append(WebApiClient.getURLSuffix());
        } else if (mListType == 2) {
            stringBuilder.append("/news/" + "recommended");
            stringBuilder.append(WebApiClient.getURLSuffix());
            stringBuilder.append(WebApiClient.getAuthParams(ApplicationBase.getAppContext()));
        }

        stringBuilder.append("&news-config=");
        stringBuilder.append(AppController.getInstance().getNewsConfig());

        // The flag extends the config value inside the same parameter, so a config of X is sent as
        // X-video.
        if ( mAddVideoSuffix ) {
            stringBuilder.append("-video");
        }

        stringBuilder.append("&offset=");
        stringBuilder.append(mOffset);
        stringBuilder.append("&limit=");
        stringBuilder.append(mLimit);

        stringBuilder.append("&filter-content=true");

        /* This group is only sent by the galvezo and astro apps */
        if (!TextUtils.isEmpty(mGroupId) &&
                mGroupId.equals("4d483d20ee59a7c1f5661c6a") &&
                !AppController.getInstance().getGalvezoAppId().equals("galvezo-android") &&
                !AppController.getInstance().getGalvezoAppId().equals("astro-android")) {

            mGroupId = null;
        }

        // The group is sent only if it survived the check above and is non-empty.
        if (!TextUtils.isEmpty(mGroupId)) {
            stringBuilder.append("&eventgroupid=");
            stringBuilder.append(mGroupId);
        }

        stringBuilder.append("&asdk=" + Build.VERSION.SDK_INT);

        String finalUrl = stringBuilder.toString();

        try {
            String jres = WebApiClient.getRequest(finalUrl, null);
            XLog.d(jres);
            if (jres != null) {
                JSONObject jsonObject = new JSONObject(jres);
                JSONArray array = jsonObject.optJSONArray("response");
                // A body without a response array returns null rather than an error Result, unlike
                // the exception path below.
                if (null==array)
                    return null;

                String dfpAdUnitId = null;
                // Errors while reading the adverts block are caught here, so a bad ad section
                // loses only the ad id and not the news list.
                try {
                    if (jsonObject.has("adverts")) {
                        JSONObject adverts= jsonObject.getJSONObject("adverts");
                        dfpAdUnitId = adverts.optString("adUnitID");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ArrayList<NewsItem> newsItemList = new ArrayList<NewsItem>();
                for(int i=0; i<array.length(); i++) {

                    JSONObject jItem = array.optJSONObject(i);

                    try {
                        if (jItem!=null) {
                            String type = jItem.getString("type");
                            if (NewsItem.isNewsTypeSupported(type)) {

                                // System items are kept even without a payload; every other
                                // supported type must pass checkHasPayload.
                                if (type.equalsIgnoreCase("system") || NewsItem.checkHasPayload(jItem)) {
                                    newsItemList.add(new NewsItem(jItem));
                                } else {
                                    XLog.w("missing payload:"+jItem.toString(3));
                                }
                            } else {
                                XLog.w("ignoring news item json for type:"+type);
                            }
                        }
                    } catch (NewsItem.UnsupportedTypeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Any other failure for one item is wrapped together with that item's
                        // JSON, indented by two spaces, for the stack trace, and the loop
                        // continues.
                        BadJsonException bje = new BadJsonException(jItem.toString(2), e);
                        bje.printStackTrace();
                    }
                }

                Result result = new Result();
                // Separates "the server sent items but none parsed" from a truly empty page. For
                // example, 20 items that all fail set the flag, while an empty array leaves it
                // false.
                if (array.length() > 0 && newsItemList.size() == 0) {
                    XLog.w("failed to parse complete response of size:"+array.length());
                    result.resultsReturnedButParseAllFailed = true;
                }

                result.newsItemList = newsItemList;
                result.dfpAdUnitId = dfpAdUnitId;
                // This is the end of the requested window, not of the items received: offset 40
                // and limit 20 give 60 even if fewer items came back.
                result.maxRequestMaxIndexAfterOffset = mOffset + mLimit;
                result.loadType = mLoadType;

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the body is null or any step above throws; the error carries no message.
        Result result = new Result();
        result.setError(true, null);
        return result;
    }

    public enum LoadType {
        FIRST_LOAD, REFRESH, LOAD_MORE
    }

    /**
     * Holds one page of the feed together with the paging and ad data that the caller needs to
     * place it.
     */
    public static class Result extends BaseResult {
        public ArrayList<NewsItem> newsItemList;
        public String marvelAdSid, marvelAdPid, dfpAdUnitId;
        public int maxRequestMaxIndexAfterOffset;
        public LoadType loadType;
        public boolean resultsReturnedButParseAllFailed;
    }
}
