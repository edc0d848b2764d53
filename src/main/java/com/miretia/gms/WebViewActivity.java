/*
 * Hosts a single-page web screen: onCreate reads a "url" extra, keeps its scheme and host as
 * startUrl, and wires pull-to-refresh to reload the page. setSmartWebView enables JavaScript and
 * installs a client that sends every link click back through openURL. openURL either closes the
 * activity for two fixed hosts or loads the address, showing a loading overlay on each load after
 * the first. onPageFinished hides that overlay and stops the refresh spinner. The back key walks
 * WebView history until the page is the start root or its dashboard.
 */
package com.miretia.gms;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    /**
     * True until openURL's first call, so only later loads hide the page behind the loading
     * overlay.
     */
    private boolean isFirstOpen = true;
    /**
     * Scheme plus host of the launch address, with no port or path, read only by onBackPressed.
     */
    private String startUrl = "";
    private ViewTreeObserver.OnScrollChangedListener mOnScrollListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        webView = findViewById(R.id.webview2);
        final RelativeLayout loadingLayout = findViewById(R.id.loading2);
        String url = getIntent().getStringExtra("url");

        try {
            URL customURL = new URL(url);
            // Keeps only protocol and host, so a launch address with a deep path still yields the
            // bare site root.
            startUrl = customURL.getProtocol() + "://" + customURL.getHost();
        } catch (MalformedURLException e) {
            startUrl = "";
        } catch (NullPointerException e) {
            return;
        }

        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);

        mySwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        webView.reload();
                    }
                }
        );

        // Pull-to-refresh is only allowed while the page is scrolled to the top
        mySwipeRefreshLayout.getViewTreeObserver().addOnScrollChangedListener(mOnScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Re-run on every scroll in the view tree, so the swipe gesture cannot trigger a
                // reload mid-page.
                if (webView.getScrollY() == 0) {
                    mySwipeRefreshLayout.setEnabled(true);
                } else {
                    mySwipeRefreshLayout.setEnabled(false);
                }
            }
        });

        // The client must be installed before the first load, or onPageFinished would never hide
        // the loading overlay.
        setSmartWebView(WebViewActivity.this, webView, loadingLayout);
        openURL(WebViewActivity.this, webView, loadingLayout, url);
    }

    private void setSmartWebView(final Context ctx, final WebView webView, final RelativeLayout loadingLayout) {
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Returning true stops WebView loading on its own, so openURL alone decides
                // between finishing and loading; this overload serves older platforms.
                openURL((Activity) view.getContext(), view, loadingLayout, url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
                // The Android N+ variant reduces the request to its string URL and follows the
                // same path.
                String url = request.getUrl().toString();
                openURL((Activity) view.getContext(), view, loadingLayout, url);
                return true;
            }

            public void onPageFinished(final WebView view, final String url) {
                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Clears the spinner a pull-to-refresh started, since reload() does not stop it.
                mySwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void openURL(final Activity activity, final WebView webView, final RelativeLayout loadingLayout, final String url) {
        String host = "";
        try {
            URL customURL = new URL(url);
            // A malformed URL leaves host empty, so it is loaded rather than closing the screen.
            host = customURL.getHost();
        } catch (MalformedURLException e) {
        }
        // Navigating to these hosts closes this screen instead of loading them
        if (host.equals("native.portal.example") || host.equals("myaccount.portal.example")) {
            finish();
        } else {
            // The first load keeps the inflated visibility, and later loads swap in the overlay
            // until onPageFinished reverses it.
            if (!isFirstOpen) {
                loadingLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                isFirstOpen = false;
            }
            webView.loadUrl(url, new HashMap<String, String>());
        }
    }

    public void onBackPressed() {
        String url = webView.getUrl();
        if (!webView.canGoBack()) {
            super.onBackPressed();
        } else if (url.equals(startUrl) || url.equals(startUrl + "/") || url.equals(startUrl + "/dashboard")) {
            super.onBackPressed();
        } else {
            webView.goBack();
        }
    }
}
