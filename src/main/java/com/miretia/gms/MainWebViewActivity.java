/*
 * Shows one web page on its own screen: onCreate binds the layout's WebView, loading overlay and
 * swipe container to the base class fields, then loads the "url" extra. Any link to a different
 * URL opens a new instance of this activity rather than loading here.
 */
package com.miretia.gms;

import android.content.Intent;
import android.os.Bundle;

public class MainWebViewActivity extends com.miretia.components.WebViewActivity {
    private String startUrl = "";
    private boolean isFirstOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_web_view);

        webView = findViewById(R.id.webview3);
        loadingLayout = findViewById(R.id.loading3);
        mySwipe = findViewById(R.id.swipeContainer);

        Intent i = getIntent();
        startUrl = i.getStringExtra("url");

        setSmartWebView(webView);
        openURL(startUrl);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean checkUrl(String url) {
        boolean result = true;

        if (!url.equals(startUrl)) {
            Intent i = new Intent(this, MainWebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
            result = false;
        }

        return result;
    }
}
