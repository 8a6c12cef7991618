/*
 * Builds a list row in code rather than from XML: a grey RelativeLayout wrapping a WebView with
 * JavaScript, plugins, a chrome client and touch focus enabled, keeping both views public for the
 * adapter.
 */
package com.galvezo.legacy.library.adapters.rootholders;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.galvezo.legacy.library.fanatixlib.R;
import com.galvezo.shared.ui.view.custom.SystemCellUtils;

public class BlankWebViewHolder extends RootHolder {
	public WebView webView;
	public RelativeLayout root;

	public BlankWebViewHolder() {

	}

	@Override
	public View inflateInternal(LayoutInflater vi, ViewGroup parent) {
		root = new RelativeLayout(parent.getContext());
		// Full width and content height, using AbsListView.LayoutParams because that is the params
		// type an AbsListView expects on its rows.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(params);
		root.setBackgroundResource(R.color.bg_grey);
		webView = new WebView(parent.getContext());
		root.addView(webView);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		SystemCellUtils.setupWebViewUrlOverrides(webView);
		// setLayerType exists only from API 11, hence the version check before requesting a
		// hardware layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		return root;
	}

}
