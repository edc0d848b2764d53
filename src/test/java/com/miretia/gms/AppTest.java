/*
 * Base of the app tests: before each test it starts a fresh site server, points API.site at it and
 * resets MainActivity's static state, and after each test it stops the server. The static fields
 * outlive a test, so they are cleared in setup and isLogin is set again in start(). The helpers
 * find fragments and views, follow links through the WebViewClient, and pump the main looper,
 * which is how answers that API posts from its worker threads reach their callbacks.
 */
package com.miretia.gms;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import example.appsite.SiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SiteServer site;
    protected String token;

    @Before
    public void startSite() throws Exception {
        site = new SiteServer();
        API.site = site.url();
        // The token the app sends as firebase-id; askSite sends the same one so the site sees both
        // as one user.
        token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // firebaseToken and currLocation are static, so values from an earlier test are cleared
        // here.
        MainActivity.firebaseToken = null;
        MainActivity.currLocation = null;
        FirebaseRemoteConfig.publish(ForceUpdateChecker.KEY_LATEST_VERSION, null);
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Asks the site stand-in for path with this run's firebase-id, as the site's own pages do. */
    protected int askSite(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(site.url() + path).openConnection();
        connection.setRequestProperty("firebase-id", token);
        return connection.getResponseCode();
    }

    /** Starts MainActivity and waits until the site has answered is_login and the main tab loaded. */
    protected MainActivity start(boolean loggedIn, Intent intent) {
        // isLogin is set to the opposite of the wanted state, so the wait below can only end once
        // the is_login answer has set it; a leftover value could otherwise pass at once.
        MainActivity.isLogin = !loggedIn;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final MainActivity activity = controller.get();
        waitFor(() -> MainActivity.isLogin == loggedIn && mainWebView(activity) != null
                && shadowOf(mainWebView(activity)).getLastLoadedUrl() != null);
        return activity;
    }

    protected MainActivity start(boolean loggedIn) {
        return start(loggedIn, null);
    }

    protected static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f.getClass() == type)
                return type.cast(f);
        return null;
    }

    protected static WebView mainWebView(MainActivity activity) {
        MainWebViewFragment main = fragment(activity, MainWebViewFragment.class);
        return main == null ? null : main.webView;
    }

    protected static BottomNavigationView nav(MainActivity activity) {
        return activity.findViewById(R.id.navBottom);
    }

    /** Follows a link in the web view, as the page does when it is tapped. */
    protected static void follow(WebView webView, String url) {
        // Calls the client's string overload directly, as a tapped link would, then drains the
        // looper so any posted work runs.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        idle();
    }

    protected static void idle() {
        // Runs everything queued on the main looper, including callbacks posted by API's worker
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: site answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A ten-second limit; each round sleeps 5 ms so worker threads can answer, then drains the
        // looper and checks again.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
