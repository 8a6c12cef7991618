/*
 * Shows a single URL in a WebView created in code. The URL travels in the arguments under the
 * public BUNDLE_KEY_URL key, so callers can also build that Bundle themselves.
 */
package com.galvezo.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

public class WebFragment extends Fragment {

    public static final String BUNDLE_KEY_URL = "BUNDLE_KEY_URL";
    private static final String MIME = "text/html";
    private static final String ENCODING = "utf-8";

    public static Fragment createFragment(String url) {
        Fragment frag = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_URL, url);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        String url = getArguments().getString(BUNDLE_KEY_URL);
        // A missing URL fails at view creation with an explicit NullPointerException.
        if (url == null) {
            throw new NullPointerException("url cant be null here!");
        }

        // A new WebView is built each time the view is created, so the page loads again whenever
        // the fragment's view is recreated.
        WebView web = new WebView(getActivity());
        web.loadUrl(url);
        return web;
    }
}
