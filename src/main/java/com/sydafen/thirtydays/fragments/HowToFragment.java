/*
 * Loads the address held in the static link field into a WebView each time the view is created, so
 * link has to be set before the view is built.
 */
package com.sydafen.thirtydays.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydafen.thirtydays.R;
import com.sydafen.thirtydays.utils.Analytics;

/**
 * Shows the plan's how-to page in a WebView.
 */
public class HowToFragment extends Fragment {

    /**
     * Set by MainActivity before the fragment is shown.
     */
    public static String link;

    WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.how_to_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        // Links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // The value of link at view creation is what gets loaded. Because the field is static, it
        // also stays set for later instances.
        webView.loadUrl(link);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.sendScreen(getActivity(), "HowToFragment");
    }
}
