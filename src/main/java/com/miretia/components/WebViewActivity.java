/*
 * Hosts a single WebView under a pull-to-refresh layout, with a loading overlay that covers page
 * changes. setSmartWebView sends every link through checkUrl and back into openURL. openURL hides
 * the WebView behind loadingLayout, and onPageFinished shows it again and stops the refresh
 * spinner. mySwipe, webView and loadingLayout must be set before onCreate, setSmartWebView or
 * openURL use them.
 */
package com.miretia.components;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.HashMap;

/**
 * A page screen. The subclass sets webView, loadingLayout and mySwipe, calls setSmartWebView and
 * openURL, then super.onCreate, which wires the swipe. Every link passes through checkUrl: true
 * loads it here, false means the subclass dealt with it.
 */
public abstract class WebViewActivity extends AppCompatActivity {

    protected WebView webView;
    protected RelativeLayout loadingLayout;
    protected SwipeRefreshLayout mySwipe;
    private boolean isFirstOpen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the subclass has not set mySwipe before this point, this line throws
        // NullPointerException. reload fetches the current page again, and onPageFinished clears
        // the spinner.
        mySwipe.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }
                }
        );

        // Pull-to-refresh is only allowed while the page is scrolled to the top
        mySwipe.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // This runs on every scroll change in the swipe's view tree. For example, scrollY
                // 0 enables the swipe and scrollY 120 disables it.
                mySwipe.setEnabled(webView.getScrollY() == 0);
            }
        });
    }

    protected abstract boolean checkUrl(String url);

    protected void setSmartWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from following the link on its own. A link
                // checkUrl accepts goes through openURL, so it also gets the loading overlay.
                if (checkUrl(url))
                    openURL(url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback forwards the URL string, so both callbacks apply the
                // same checkUrl rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                mySwipe.setRefreshing(false);
            }
        });
    }

    protected void openURL(String url) {
        // The first call leaves the layout's initial visibility alone. Later calls hide the page
        // until onPageFinished.
        if (!isFirstOpen) {
            loadingLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            isFirstOpen = false;
        }
        // The empty map adds no extra request headers.
        webView.loadUrl(url, new HashMap<String, String>());
    }
}
