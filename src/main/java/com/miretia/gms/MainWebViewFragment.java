/*
 * Inflates fragment_web_view as the whole fragment view and keeps it in the inherited webView
 * field, which the base class hands to its listener in onViewCreated.
 */
package com.miretia.gms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.miretia.components.Fragment;

/**
 * The main tab: one WebView, which MainActivity configures and loads.
 */
public class MainWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_web_view, container, false);
        return webView;
    }
}
