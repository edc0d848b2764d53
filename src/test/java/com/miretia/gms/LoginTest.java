/*
 * Follows the login screens that MainActivity starts for a result: the success marker, the back
 * key, and the first-login pages. The tests act as the system, reading the started intent,
 * building the screen from that intent and feeding the result code back by hand.
 */
package com.miretia.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class LoginTest extends AppTest {

    /** Opens the screen that MainActivity asked for, with the request code it gave. */
    private static <T extends Activity> T open(IntentForResult started, Class<T> type, int requestCode) {
        // Checks that the started intent names the wanted class and request code, then builds the
        // screen from that same intent, so it gets the url extra MainActivity set.
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void loginSuccessOpensTheWantedTab() {
        MainActivity activity = start(false);
        // Settings needs login, so selecting it while logged out starts LoginActivity for a result
        // instead of switching tabs.
        nav(activity).setSelectedItemId(R.id.nav_settings);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = open(started, LoginActivity.class, MainActivity.LOGIN_ACTIVITY);
        WebView webView = login.findViewById(R.id.webview3);
        assertEquals(MainActivity.firstUrl + "/login", shadowOf(webView).getLastLoadedUrl());

        // An ordinary link loads in place because LoginActivity's checkUrl returns true for it.
        follow(webView, MainActivity.firstUrl + "/login?step=2");
        assertEquals(MainActivity.firstUrl + "/login?step=2", shadowOf(webView).getLastLoadedUrl());
        // Only an exact match of firstUrl + "/:login_success" counts; checkUrl then sets
        // REQUEST_SUCCESS, finishes and returns false, so nothing is loaded.
        follow(webView, MainActivity.firstUrl + "/:login_success");
        assertEquals(MainActivity.REQUEST_SUCCESS, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        // The result is delivered by hand; the test expects MainActivity to be logged in
        // afterwards and to show the tab that asked for login.
        shadowOf(activity).receiveResult(started.intent, MainActivity.REQUEST_SUCCESS, null);
        idle();
        assertTrue(MainActivity.isLogin);
        assertEquals(R.id.nav_settings, nav(activity).getSelectedItemId());
        assertTrue(fragment(activity, SettingsFragment.class).isVisible());
    }

    @Test
    public void loginBackReturnsToThePreviousTab() {
        MainActivity activity = start(false);
        nav(activity).setSelectedItemId(R.id.nav_apps);
        // A sub-page of apps is loaded directly; after back, the test expects the apps tab to be
        // selected again and reloaded at /apps, not at this sub-page.
        mainWebView(activity).loadUrl(MainActivity.firstUrl + "/apps/1");
        nav(activity).setSelectedItemId(R.id.nav_card);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        LoginActivity login = open(started, LoginActivity.class, MainActivity.LOGIN_ACTIVITY);

        login.onBackPressed();
        assertEquals(MainActivity.REQUEST_BACK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());

        shadowOf(activity).receiveResult(started.intent, MainActivity.REQUEST_BACK, null);
        assertFalse(MainActivity.isLogin);
        assertEquals(R.id.nav_apps, nav(activity).getSelectedItemId());
        assertEquals(MainActivity.firstUrl + "/apps", shadowOf(mainWebView(activity)).getLastLoadedUrl());
    }

    @Test
    public void firstLoginPagesReturnSuccess() {
        MainActivity activity = start(false);
        // A first_time link in the main tab starts FirstLoginActivity with FIRST_LOGIN_ACTIVITY,
        // passing the full link, query included, as its url extra.
        follow(mainWebView(activity), MainActivity.firstUrl + "/first_time?token=1");
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FirstLoginActivity firstLogin = open(started, FirstLoginActivity.class, MainActivity.FIRST_LOGIN_ACTIVITY);
        assertEquals(MainActivity.firstUrl + "/first_time?token=1", started.intent.getStringExtra("url"));

        // FirstLoginActivity adds nothing to LoginActivity, so the same marker ends it with
        // REQUEST_SUCCESS.
        follow(firstLogin.findViewById(R.id.webview3), MainActivity.firstUrl + "/:login_success");
        assertEquals(MainActivity.REQUEST_SUCCESS, shadowOf(firstLogin).getResultCode());
        assertTrue(firstLogin.isFinishing());
    }
}
