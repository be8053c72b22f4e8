/*
 * newInstance stores the URL in the fragment arguments, so it survives the fragment being
 * recreated. onCreateView then builds a fresh WebView each time and loads that URL.
 */
package org.dratevel.ksbmobilebank.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one news page, given by its URL, in a WebView that keeps followed links inside it.
 */
public class NewsDetailsFragment extends CustomFragment {

    /**
     * Public and replaced on every onCreateView, so it refers only to the latest view.
     */
    public WebView webView;

    public static NewsDetailsFragment newInstance(String url) {
        NewsDetailsFragment fragment = new NewsDetailsFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return webView;
    }
}
