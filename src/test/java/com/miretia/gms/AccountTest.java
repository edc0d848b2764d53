/*
 * Checks the static MainActivity.isLogin flag against the site server: the is_login answer at
 * start, signing out from settings, following a logout link, and a logout the site does not
 * accept. A logged-in run first asks the site for /login with this run's firebase-id, the same id
 * the app sends.
 */
package com.miretia.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void startAsksTheSiteWhetherLoggedIn() throws Exception {
        start(false);
        assertFalse(MainActivity.isLogin);

        askSite("/login");
        start(true);
        assertTrue(MainActivity.isLogin);
    }

    @Test
    public void signOutInSettingsLogsOutAndGoesHome() throws Exception {
        askSite("/login");
        MainActivity activity = start(true);
        // The card tab is visited first so its fragment exists; otherwise fragment() below returns
        // null and needRefresh could not be read.
        nav(activity).setSelectedItemId(R.id.nav_card);
        nav(activity).setSelectedItemId(R.id.nav_settings);
        idle();

        fragment(activity, SettingsFragment.class).findPreference("sign_out").performClick();
        waitFor(() -> !MainActivity.isLogin);

        // A 401 from is_login shows the site itself ended the session, not only the local flag.
        assertEquals(401, askSite("/is_login"));
        assertEquals(R.id.nav_home, nav(activity).getSelectedItemId());
        assertTrue(fragment(activity, MainWebViewFragment.class).isVisible());
        assertEquals(MainActivity.firstUrl + "/home", shadowOf(mainWebView(activity)).getLastLoadedUrl());
        assertTrue(fragment(activity, CardWebViewFragment.class).needRefresh);
    }

    @Test
    public void logoutLinkLogsOut() throws Exception {
        askSite("/login");
        MainActivity activity = start(true);

        follow(mainWebView(activity), MainActivity.firstUrl + "/logout");
        waitFor(() -> !MainActivity.isLogin);

        assertEquals(401, askSite("/is_login"));
        assertEquals(MainActivity.firstUrl + "/home", shadowOf(mainWebView(activity)).getLastLoadedUrl());
    }

    @Test
    public void refusedLogoutKeepsLoginState() {
        // No /login was asked for, so the site holds no session and does not accept the logout;
        // isLogin is forced true to check that a failed logout keeps it and shows the error toast.
        MainActivity activity = start(false);
        MainActivity.isLogin = true;

        follow(mainWebView(activity), MainActivity.firstUrl + "/logout");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.isLogin);
    }
}
