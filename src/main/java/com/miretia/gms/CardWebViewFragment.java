package com.miretia.gms;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;

/**
 * The card tab: shows firstUrl + "/card" in its own WebView, links staying in it. The page loads
 * once the view exists, and again on init() after needRefresh was set.
 */
public class CardWebViewFragment extends MainWebViewFragment {

    public boolean needRefresh = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        load();
    }

    /**
     * Called on every switch to this tab, possibly before the view exists.
     */
    public void init() {
        if(needRefresh && webView != null)
            load();
        needRefresh = false;
    }

    private void load() {
        webView.loadUrl(MainActivity.firstUrl + "/card", API.headers(MainActivity.firebaseToken));
    }
}
