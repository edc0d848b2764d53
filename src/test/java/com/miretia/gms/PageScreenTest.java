/*
 * Opens the page screens directly with a url extra, outside MainActivity, and drives their
 * WebViewClient by hand. MainWebViewActivity is checked for link routing, the loading layout and
 * pull-to-refresh; the WebViewActivity of this package, a different class from the abstract one in
 * components, is checked for loading in place and for its back key.
 */
package com.miretia.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageScreenTest {

    /**
     * An own page, used as the start url of the screens under test.
     */
    private static final String PAGE = MainActivity.firstUrl + "/privacy_policy";

    private static <T extends android.app.Activity> T open(Class<T> type, String url) {
        return Robolectric.buildActivity(type, new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void pageScreenShowsOneUrl() {
        MainWebViewActivity activity = open(MainWebViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webview3);
        View loading = activity.findViewById(R.id.loading3);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // Another own page is not loaded here: it starts a new MainWebViewActivity, and the
        // current page stays.
        AppTest.follow(webView, MainActivity.firstUrl + "/about");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.firstUrl + "/about", next.getStringExtra("url"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The first load kept the layout's starting visibility; the page finishing hides the
        // loading layout.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(View.GONE, loading.getVisibility());
        // The screen's own url loads in place, and since this is not the first load, openURL shows
        // the loading layout over a hidden WebView until the page finishes.
        AppTest.follow(webView, PAGE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsAtTheTop() {
        MainWebViewActivity activity = open(MainWebViewActivity.class, PAGE);
        WebView webView = activity.findViewById(R.id.webview3);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);

        webView.scrollTo(0, 100);
        // The scroll change is dispatched by reflection to run the listener, which enables the
        // swipe only at scrollY 0: scrolled to 100 it is disabled, back at 0 it is enabled again.
        ReflectionHelpers.callInstanceMethod(swipe.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(swipe.isEnabled());
        webView.scrollTo(0, 0);
        ReflectionHelpers.callInstanceMethod(swipe.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(swipe.isEnabled());

        swipe.setRefreshing(true);
        // The refresh listener is read from the layout's field and called as a pull would; it
        // reloads the WebView, and onPageFinished then stops the spinner set above.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void partnerScreenLoadsInPlaceAndCloses() {
        // The WebViewActivity of this package; links within its own site load in the same WebView.
        WebViewActivity activity = open(WebViewActivity.class, "https://cg.appsite.example/intro");
        WebView webView = activity.findViewById(R.id.webview2);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals("https://cg.appsite.example/intro", shadowOf(webView).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(webView, "https://cg.appsite.example/news");
        assertEquals("https://cg.appsite.example/news", shadowOf(webView).getLastLoadedUrl());

        // Back goes back within the site, and closes at the start page.
        shadowOf(webView).pushEntryToHistory("https://cg.appsite.example/intro");
        shadowOf(webView).pushEntryToHistory("https://cg.appsite.example/dashboard");
        shadowOf(webView).pushEntryToHistory("https://cg.appsite.example/news");
        activity.onBackPressed();
        assertEquals("https://cg.appsite.example/dashboard", webView.getUrl());
        assertFalse(activity.isFinishing());
        // From the dashboard, the second back press is expected to finish the screen rather than
        // go back to the intro page.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        WebViewActivity other = open(WebViewActivity.class, "https://training.appsite.example/");
        // A link to a host outside the partner site is expected to finish the screen.
        AppTest.follow(other.findViewById(R.id.webview2), "https://native.portal.example/home");
        assertTrue(other.isFinishing());
    }
}
