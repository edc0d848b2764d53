/*
 * Drives MainActivity through its first load, tabs, back key, url extra and link handling, and
 * checks the headers it sends with its own pages. Location comes from a GPS last known fix set on
 * the shadow LocationManager, and the tests expect it in a location header as latitude:longitude.
 * Tabs that need login are checked logged out, where LoginActivity is started and home stays
 * selected, and logged in, after asking the site for /login.
 */
package com.miretia.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class MainActivityTest extends AppTest {

    /**
     * Milliseconds in a minute, used for fix ages.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Grants fine location and sets a GPS last known fix of the given age in milliseconds and
     * latitude; the manager is returned so a test can push later fixes.
     */
    private LocationManager gpsFix(long age, double latitude) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(age, latitude));
        return locationManager;
    }

    private static Location fix(long age, double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        // Longitude is fixed, so the header checks vary only the latitude: latitude 52.1 gives
        // "52.1:4.3".
        fix.setLongitude(4.3);
        // Age is how far the fix time lies before now; age 0 is a fix taken now.
        fix.setTime(System.currentTimeMillis() - age);
        return fix;
    }

    @Test
    public void startLoadsFirstUrlWithHeaders() {
        gpsFix(0, 52.1);

        MainActivity activity = start(false);
        WebView webView = mainWebView(activity);

        // The first load is firstUrl itself, with the loading layout shown over a hidden WebView
        // until the page finishes.
        assertEquals(MainActivity.firstUrl, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        Map<String, String> headers = shadowOf(webView).getLastAdditionalHttpHeaders();
        assertEquals("android", headers.get("os"));
        assertEquals(token, headers.get("firebase-id"));
        assertEquals("52.1:4.3", headers.get("location"));
    }

    @Test
    public void staleFixIsReplacedByAFreshOne() {
        // A fix ten minutes old; after a fresh fix arrives, the test expects the next tab load to
        // send latitude 2.0, not 1.0.
        LocationManager locationManager = gpsFix(10 * MINUTE, 1.0);
        MainActivity activity = start(false);

        shadowOf(locationManager).simulateLocation(fix(0, 2.0));
        // The location update runs on the main looper, so it is drained before the next tab load
        // reads the location.
        idle();
        nav(activity).setSelectedItemId(R.id.nav_apps);

        assertEquals("2.0:4.3", shadowOf(mainWebView(activity)).getLastAdditionalHttpHeaders().get("location"));
    }

    @Test
    public void tabsWhileLoggedOut() {
        MainActivity activity = start(false);
        BottomNavigationView nav = nav(activity);
        WebView webView = mainWebView(activity);

        nav.setSelectedItemId(R.id.nav_apps);
        assertEquals(MainActivity.firstUrl + "/apps", shadowOf(webView).getLastLoadedUrl());
        nav.setSelectedItemId(R.id.nav_home);
        assertEquals(MainActivity.firstUrl + "/home", shadowOf(webView).getLastLoadedUrl());

        // Each tab that needs login starts LoginActivity on /login and leaves home selected;
        // getNextStartedActivity takes each intent off the queue, so each round sees its own.
        for (int tab : new int[] {R.id.nav_profile, R.id.nav_card, R.id.nav_settings}) {
            nav.setSelectedItemId(tab);
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(MainActivity.firstUrl + "/login", login.getStringExtra("url"));
            assertEquals(R.id.nav_home, nav.getSelectedItemId());
        }
    }

    @Test
    public void homeShowsFeedsWhenLoggedIn() throws Exception {
        // A 200 from /login sets up the session for this run's firebase-id before the app starts.
        assertEquals(200, askSite("/login"));
        MainActivity activity = start(true);

        nav(activity).setSelectedItemId(R.id.nav_apps);
        // Home is left and selected again to force a new load; logged in, it is expected to load
        // /feeds instead of /home.
        nav(activity).setSelectedItemId(R.id.nav_home);

        assertEquals(MainActivity.firstUrl + "/feeds", shadowOf(mainWebView(activity)).getLastLoadedUrl());
    }

    @Test
    public void cardTabLoadsItsPageAndReloadsWhenFlagged() throws Exception {
        askSite("/login");
        MainActivity activity = start(true);
        BottomNavigationView nav = nav(activity);

        nav.setSelectedItemId(R.id.nav_card);
        idle();
        CardWebViewFragment card = fragment(activity, CardWebViewFragment.class);
        assertTrue(card.isVisible());
        // The card fragment has its own WebView, and the main tab's WebView is hidden while the
        // card tab shows.
        assertFalse(mainWebView(activity).isShown());
        assertEquals(MainActivity.firstUrl + "/card", shadowOf(card.webView).getLastLoadedUrl());
        assertEquals(token, shadowOf(card.webView).getLastAdditionalHttpHeaders().get("firebase-id"));

        // A link followed inside the card tab stays until a refresh is asked for.
        card.webView.loadUrl(MainActivity.firstUrl + "/card/1");
        // Switching away and back calls init(), which leaves the current page alone while
        // needRefresh is false.
        nav.setSelectedItemId(R.id.nav_home);
        nav.setSelectedItemId(R.id.nav_card);
        assertEquals(MainActivity.firstUrl + "/card/1", shadowOf(card.webView).getLastLoadedUrl());

        // With the flag set, the next switch to the card tab reloads /card and clears the flag.
        card.needRefresh = true;
        nav.setSelectedItemId(R.id.nav_home);
        nav.setSelectedItemId(R.id.nav_card);
        assertEquals(MainActivity.firstUrl + "/card", shadowOf(card.webView).getLastLoadedUrl());
        assertFalse(card.needRefresh);
    }

    @Test
    public void settingsTabOpensPageScreens() throws Exception {
        askSite("/login");
        MainActivity activity = start(true);

        nav(activity).setSelectedItemId(R.id.nav_settings);
        idle();
        SettingsFragment settings = fragment(activity, SettingsFragment.class);
        assertTrue(settings.isVisible());
        // A preference click is expected to start a MainWebViewActivity with the page's full url
        // as its url extra.
        settings.findPreference("about_app").performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MainActivity.firstUrl + "/about", page.getStringExtra("url"));
    }

    @Test
    public void backKeyOnMainDomainExitsOnSecondPress() {
        MainActivity activity = start(false);

        // On the main domain the first back press only shows a toast and the second one finishes
        // the activity.
        activity.onBackPressed();
        assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyElsewhereGoesBack() {
        MainActivity activity = start(false);
        WebView webView = mainWebView(activity);
        shadowOf(webView).pushEntryToHistory(MainActivity.firstUrl);
        // The current page is off the main domain with history behind it, so back is expected to
        // call goBack once, with no toast and no finish.
        shadowOf(webView).pushEntryToHistory("https://myaccount.appsite.example/page");

        activity.onBackPressed();

        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void urlExtraOpensItsPageScreen() {
        // The url extra is a path joined to firstUrl; this one is expected to open in a page
        // screen rather than the main tab.
        MainActivity activity = start(false, new Intent().putExtra("url", "/feeds/1"));

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(MainActivity.firstUrl + "/feeds/1", page.getStringExtra("url"));
    }

    @Test
    public void urlExtraForAnOwnPageLoadsInTheMainTab() {
        // /home is expected to load in the main tab itself, with the firebase-id header, instead
        // of starting a screen.
        MainActivity activity = start(false, new Intent().putExtra("url", "/home"));

        WebView webView = mainWebView(activity);
        assertEquals(MainActivity.firstUrl + "/home", shadowOf(webView).getLastLoadedUrl());
        assertEquals(token, shadowOf(webView).getLastAdditionalHttpHeaders().get("firebase-id"));
    }

    @Test
    public void hostThatOnlyBeginsWithTheSiteOpensOutside() {
        MainActivity activity = start(false);
        WebView webView = mainWebView(activity);
        // A different host whose text merely begins with firstUrl, so a check on the string prefix
        // alone would take it for the site.
        String foreign = MainActivity.firstUrl + ".other.example/page";

        follow(webView, foreign);

        // The main tab stays on firstUrl and the link goes out through an ACTION_VIEW intent
        // instead.
        assertEquals(MainActivity.firstUrl, shadowOf(webView).getLastLoadedUrl());
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(foreign, tab.getDataString());
    }

    @Test
    public void tabTappedBeforeTheMainTabExistsIsIgnored() {
        // Only create() has run, so the main fragment's WebView does not exist yet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertNull(mainWebView(activity));

        nav(activity).setSelectedItemId(R.id.nav_apps);

        // The tap is dropped and home stays selected; once the lifecycle finishes, the first load
        // is still firstUrl, not /apps.
        assertEquals(R.id.nav_home, nav(activity).getSelectedItemId());
        controller.start().resume().visible();
        waitFor(() -> mainWebView(activity) != null && shadowOf(mainWebView(activity)).getLastLoadedUrl() != null);
        assertEquals(MainActivity.firstUrl, shadowOf(mainWebView(activity)).getLastLoadedUrl());
    }
}
