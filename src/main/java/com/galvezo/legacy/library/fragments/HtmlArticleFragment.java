/*
 * Fetches one news article by the "ArticleId" intent extra and renders its HTML in a WebView. A
 * FrameLayoutWithState switches the screen between loading, content and error. onViewCreated binds
 * the views, sets up the WebView and its link handling, reads the id, then starts an async
 * NewsGetItemCall. The inner Listener stores the article's title and HTML and renders them, or
 * shows the error state. Tapping the error view retries the load with the same id. A link back to
 * the base URL redraws the stored HTML, and a "chat" link opens a huddle list filtered by the
 * link's last path segment.
 */
package com.galvezo.legacy.library.fragments;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.legacy.library.model.NewsItem;
import com.galvezo.legacy.library.webapi.WebApiResponseTaskListener;
import com.galvezo.shared.activities.HuddleFilteredListActivity;
import com.galvezo.shared.remote.webapi.galvezo.requests.NewsGetItemCall;
import com.galvezo.shared.ui.view.widgets.FrameLayoutWithState;

import java.util.List;

/**
 * When you start this fragment's activity, it should have an "ArticleId" passed in the intent
 * extras bundle associated with the instance
 */
public class HtmlArticleFragment extends Fragment {

    private static final String LOG_TAG = HtmlArticleFragment.class.getSimpleName();
    /**
     * Serves both as the base for relative links in the loaded HTML and as the one URL that
     * shouldOverrideUrlLoading answers by redrawing the stored article instead of navigating.
     */
    private static final String BASE_URL = "https://www.sportsfeed.example/";
    private static final String MIME = "text/html";
    private static final String ENCODING = "utf-8";

    private View mView;

    /**
     * Both stay null until a load succeeds; a later load without a title keeps the previous title.
     */
    private String mArticleTitle; //Saved from content in last onLoadComplete
    private String mArticleHtml; //Saved from content in last onLoadComplete
    private String mArticleId; //Supplied in intent data

    /**
     * Written on every save; on recreation only its presence is checked.
     */
    private static final String SAVED_STATE_RESTARTED = "SAVED_STATE_RESTARTED";

    private WebView mWebView;

    private FrameLayoutWithState mFrameLayoutWithState;

    private Runnable mDoOnFbConnectedRunnable;

    public void close() {
        // Does nothing if the view has not been created yet.
        if (mWebView != null) mWebView.stopLoading();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Only inflates here; the handles are bound in onViewCreated, once the view exists.
        mView = inflater.inflate(R.layout.fragment_html_article, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must come first, since mWebView is null until the handles are bound.
        getViewHandles();

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        //Handle JS (if needed)
        final WebChromeClient webChromeClient = new WebChromeClient();
        mWebView.setWebChromeClient(webChromeClient);

        //Custom click handler for custom links
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact base string matches, ignoring case. A URL with a path after the
                // base falls through to the checks below.
                if (url.equalsIgnoreCase(BASE_URL)) {
                    showHtml(mArticleHtml);
					return true;
                } else if (Uri.parse(url).getScheme().equals("chat")) {
                    startFilteredHuddleActivity(Uri.parse(url));
                    return true;
                } else {
                    // Returning false lets the WebView navigate to the link in place.
                    return false;    // Let the web view load the URL itself
                }
            }
        });

        //This keeps the scroll bar visible all the time (otherwise it is auto-hidden)
        mWebView.setScrollbarFadingEnabled(false);

        //Load the extra data from the intent
        Bundle extras = getActivity().getIntent().getExtras();
        // The fragment cannot work without an article id, so a missing bundle fails fast with an
        // exception.
        if(extras == null) {
            throw new RuntimeException("You need to start this activity with content or a content id");
        }

        //Read the article id from the intent data
        String articleId = getActivity().getIntent().getExtras().getString("ArticleId");
        if(articleId==null)
            throw new RuntimeException("No intent ids set");

        mArticleId=articleId;

        // True only when onSaveInstanceState ran before this instance was recreated.
        boolean isSavedInstance = savedInstanceState != null && savedInstanceState.containsKey(SAVED_STATE_RESTARTED);

        //Make the web call
        loadArticleContent(articleId, isSavedInstance);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the next instance as restored from saved state.
        outState.putBoolean(SAVED_STATE_RESTARTED, true);
    }

    //Opens the huddle list filtered by the last path segment of the uri
    private void startFilteredHuddleActivity(Uri uri) {

        List<String> params = uri.getPathSegments();
        // A URI with no path segments makes get(-1) throw IndexOutOfBoundsException.
        String filter = params.get(params.size() - 1);

        // mArticleTitle may still be null if the article had no title.
        Intent intent = HuddleFilteredListActivity.getIntent(getActivity(), filter, mArticleTitle, "article");
        startActivity(intent);
    }

    protected void getViewHandles() {

        mWebView = (WebView) mView.findViewById(R.id.item_details_webview);

        mFrameLayoutWithState = (FrameLayoutWithState) mView.findViewById(R.id.root_state);

    }


    /**
     * Show html in web view
     */
    private void showHtml(String html) {
        // setWebContentsDebuggingEnabled exists only from API 19. It is static, so it applies to
        // every WebView in the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of WebView contents follows the app's debuggable manifest flag.
            boolean debuggable = (mWebView.getContext().getApplicationInfo().flags
                    & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            WebView.setWebContentsDebuggingEnabled(debuggable);
        }

        // The stored HTML is loaded as data, so links inside it resolve against BASE_URL.
        mWebView.loadDataWithBaseURL(BASE_URL, html, MIME, ENCODING, null);
    }

    private void loadArticleContent(String articleId, boolean isSavedInstance) {

        // Set before the request; the Listener later switches the state to CONTENT or ERROR.
        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.LOADING);

        Listener listener = new Listener();

        // Every call, including a retry, starts a new request with its own listener.
        NewsGetItemCall.doAsyncGet(articleId, listener);



    }

    private class Listener implements WebApiResponseTaskListener<NewsGetItemCall.Result> {

        @Override
        public void onLoadComplete(Integer responseCode, final NewsGetItemCall.Result result) {


            // An error result and an item that is not a DataNews both lead to the same retryable
            // error view.
            if (result.isError()) {
                showErrorView();


            } else {
                NewsItem newsItem = result.newsItem;
                if (newsItem == null || !(newsItem.getUncastData() instanceof NewsItem.DataNews )) {
                    showErrorView();
                } else {

                    mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.CONTENT);

                    NewsItem.DataNews newsItemCasted = (NewsItem.DataNews)newsItem.getUncastData();

                    // The title may hold markup or entities. fromHtml strips the tags and decodes
                    // the entities, so "A &amp; B" becomes "A & B".
                    if (newsItemCasted.payload.title != null) {
                        mArticleTitle = Html.fromHtml(newsItemCasted.payload.title).toString();
                    }

                    // Kept so that a tap on a link back to BASE_URL can redraw the article without
                    // fetching it again.
                    mArticleHtml = newsItemCasted.payload.content;

                    showHtml(mArticleHtml);
                }
            }
        }


    }

    private void showErrorView() {

        // set click event to retry load
        mFrameLayoutWithState.findViewById(R.id.error_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the id read in onViewCreated.
                loadArticleContent(mArticleId, false);
            }
        });

        mFrameLayoutWithState.setViewState(FrameLayoutWithState.ViewState.ERROR);

    }
}
