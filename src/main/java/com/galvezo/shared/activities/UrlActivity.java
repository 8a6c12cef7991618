/*
 * Shows one web page whose URL comes in the intent extra, in a web view with caching turned on
 * through WebViewUtils. The Up button closes the screen.
 */
package com.galvezo.shared.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.util.WebViewUtils;

/**
 * This activity just shows a URL.
 */
public class UrlActivity extends ActivityBase {
    public static final String INTENT_KEY_URL = "INTENT_KEY_URL";
    private WebView mWebView;

    /**
     * The way to call this activity
     * @param context
     * @param url The url to show
     */
    public static Intent getIntent(Context context, String url) {
        Intent i = new Intent(context, UrlActivity.class);
        i.putExtra(INTENT_KEY_URL, url);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_url);
        mWebView = (WebView) findViewById(R.id.url_webview);
        // Caching is configured before the page load below, so that load already uses it.
        WebViewUtils.enableCache(mWebView);
        // The URL is the only data the activity needs and is read from the extra set by getIntent.
        String url = getIntent().getStringExtra(INTENT_KEY_URL);
        mWebView.loadUrl(url);
        setupActionBar();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        // Up simply finishes, returning to whichever screen launched this one.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
