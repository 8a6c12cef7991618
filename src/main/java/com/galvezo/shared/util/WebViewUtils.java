package com.galvezo.shared.util;

import android.app.Application;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvezo.legacy.library.application.ApplicationBase;

import java.io.File;

public class WebViewUtils
{

    // constants
    public static final String CACHE_FOLDER_NAME = "webview";
    public static final String ABOUT_BLANK = "about:blank";


    /**
     *  This path helps to set path for a given webview cache
     */
    public static void enableCache(WebView webView)
    {
        Application application = ApplicationBase.getInstance();

        WebSettings settings = webView.getSettings();

        // The cache lives in a "webview" folder under the app's external cache directory. The path
        // is set before the cache is enabled.
        settings.setAppCachePath(
                new File(
                        application.getExternalCacheDir(),
                        CACHE_FOLDER_NAME )
                        .getAbsolutePath());

        settings.setAppCacheEnabled(true);

        // LOAD_DEFAULT uses cached content as the HTTP cache headers allow.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Helper to enable javascript
     * WARNING: setting this to true is a potential security issue. Do not use for 3rd party unverified content 3rd party data.
     */
    public static void enableJavascript(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Clear webview no matter which sdk version version it is
     */
    public static void clearView(WebView webView)
    {
        // clearView() is deprecated from API 18 (JELLY_BEAN_MR2). From that version on, loading
        // about:blank empties the view instead.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            clearViewPre18(webView);
        }
        else
        {
            webView.loadUrl(ABOUT_BLANK);
        }
    }

    /**
     * Clear webview prior 4.3
     */
    private static void clearViewPre18(WebView webView)
    {
        webView.clearView();
    }

}
