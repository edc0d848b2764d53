/*
 * Hosts a bottom-navigation shell whose tabs are fragments sharing one container, the main one
 * showing pages of firstUrl in a WebView. A fresh start runs init, which waits for the Firebase
 * instance ID, creates the API client, asks it for the login state and adds the main fragment.
 * Once that fragment's view exists, startSession configures and loads its WebView. Tab taps, and
 * links the WebView would follow, pass through checkUrl, which loads the page in place or hands it
 * to another activity or app. The static isLogin flag decides which tabs open directly and which
 * start the login flow first.
 */
package com.miretia.gms;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.miretia.components.Fragment;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener, SettingsFragment.SettingsListener {

    /**
     * Base URL of the in-app site, and the prefix that checkUrl and openURL test to decide whether
     * a link stays in the main WebView.
     */
    public static final String firstUrl = "https://native.appsite.example";
    /**
     * Host a URL must have, besides the firstUrl prefix, to get the extra headers in openURL;
     * onBackPressed treats pages on this host as the root, where back exits.
     */
    public static final String mainDomain = "native.appsite.example";
    public static final String webDomain = "myaccount.appsite.example";
    public static final String playstoreUrl = "https://play.google.com/store/apps/details?id=com.miretia.gms";

    /**
     * Result codes a child activity returns: onActivityResult reselects prevSelectedMenu on
     * REQUEST_BACK and wantedSelectedMenu on REQUEST_SUCCESS, and any other result code leaves the
     * tabs as they are.
     */
    public static final int REQUEST_BACK = 1;
    public static final int REQUEST_REFRESH = 2;
    public static final int REQUEST_SUCCESS= 3;
    /**
     * Request codes passed to startActivityForResult; only LOGIN_ACTIVITY sets isLogin when it
     * returns REQUEST_SUCCESS.
     */
    public static final int LOGIN_ACTIVITY = 1;
    public static final int FIRST_LOGIN_ACTIVITY = 2;

    /**
     * Values of activeFragment for the tabs that own a fragment; home, apps and profile all share
     * FRAGMENT_MAIN and differ only in the URL they load.
     */
    public static final int FRAGMENT_MAIN = 0;
    public static final int FRAGMENT_CARD = 1;
    public static final int FRAGMENT_SETTINGS = 2;

    private BottomNavigationView bottomNavigationView;

    private Activity context;
    private RelativeLayout loadingLayout;

    public API api;
    /**
     * prevSelectedMenu is the tab selected before the latest tap, restored when a child returns
     * REQUEST_BACK; wantedSelectedMenu is the tab the user was heading for when login opened
     * instead, reselected on REQUEST_SUCCESS.
     */
    private int prevSelectedMenu = 0, wantedSelectedMenu = 0;

    private MainWebViewFragment mainFragment;
    private CardWebViewFragment cardFragment;
    private SettingsFragment settingsFragment;

    private LocationManager mLocationManager;
    /**
     * Set by init once the instance ID arrives; while it is null, openURL sends no firebase-id
     * header.
     */
    public static String firebaseToken;

    /**
     * Starts false and is updated by the isLogin and logout API callbacks, by login results in
     * onActivityResult and by the login URLs in checkUrl.
     */
    public static boolean isLogin;

    /**
     * The main fragment's WebView, null until startSession runs; the tab listener and
     * onBackPressed both check for that.
     */
    private WebView webView;

    /**
     * The "url" extra of a fresh start, opened by startSession once the main tab exists.
     */
    private String extraUrl;

    /**
     * Shows the fragment for newFragment and hides the others in one transaction, creating the
     * card and settings fragments on first use. Asking for the tab that is already active changes
     * nothing but still commits an empty transaction. Callers run only after startSession, so
     * mainFragment already exists here.
     */
    private void switchFragment(int newFragment) {
        FragmentTransaction tFragmentTransaction = getSupportFragmentManager().beginTransaction();
        switch (newFragment) {
            case FRAGMENT_MAIN:
                if(activeFragment != newFragment) {
                    tFragmentTransaction.show(mainFragment);
                    if(cardFragment != null && cardFragment.isAdded())
                        tFragmentTransaction.hide(cardFragment);
                    if(settingsFragment != null && settingsFragment.isAdded())
                        tFragmentTransaction.hide(settingsFragment);
                }
                break;
            case FRAGMENT_CARD:
                if(activeFragment != newFragment) {
                    // Created and added lazily; later visits reuse the same instance, which keeps
                    // its state while hidden.
                    if(cardFragment == null) {
                        cardFragment = new CardWebViewFragment();
                        tFragmentTransaction.add(R.id.layoutContainer, cardFragment);
                    }
                    tFragmentTransaction.show(cardFragment);
                    tFragmentTransaction.hide(mainFragment);
                    if(settingsFragment != null && settingsFragment.isAdded())
                        tFragmentTransaction.hide(settingsFragment);
                    // Runs on every switch into the card tab, the first one included, after the
                    // add and show are queued but before the commit.
                    cardFragment.init();
                }
                break;
            case FRAGMENT_SETTINGS:
                if(activeFragment != newFragment) {
                    if(settingsFragment == null) {
                        settingsFragment = new SettingsFragment();
                        tFragmentTransaction.add(R.id.layoutContainer, settingsFragment);
                        initPreference();
                    }

                    tFragmentTransaction.show(settingsFragment);
                    tFragmentTransaction.hide(mainFragment);
                    if(cardFragment != null && cardFragment.isAdded())
                        tFragmentTransaction.hide(cardFragment);
                }
            default: break;
        }
        // Updated even when nothing changed, so the comparisons above test against the last
        // requested tab.
        activeFragment = newFragment;
        tFragmentTransaction.commit();
    }

    /**
     * -1 means no fragment yet; init sets FRAGMENT_MAIN when it adds the main fragment, since that
     * add bypasses switchFragment.
     */
    private int activeFragment = -1;

    /**
     * Opens url as a separate MainWebViewActivity screen; the settings entries use this, so
     * pressing back returns to this activity.
     */
    public void openMainWebView(String url) {
        Intent i = new Intent(this, MainWebViewActivity.class);
        i.putExtra("url", url);
        startActivity(i);
    }

    /**
     * One-shot listener: stores the first fix it receives in currLocation and then unregisters
     * itself, so later fixes are not taken.
     */
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            MainActivity.currLocation = location;
            mLocationManager.removeUpdates(this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}
        @Override
        public void onProviderEnabled(String provider) {}
        @Override
        public void onProviderDisabled(String provider) {}
    };
    /**
     * Last known or freshly reported GPS fix; openURL sends it as a header when it is not null.
     */
    public static Location currLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup runs only if either permission is already granted; nothing here asks for it,
        // so without permission mLocationManager stays null and currLocation keeps its earlier
        // value.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // Get LocationManager object from System Service LOCATION_SERVICE
            mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

            // A NullPointerException from the lookup is treated the same as having no fix.
            try {
                // Get the location from the given provider
                currLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (NullPointerException e) {
                currLocation = null;
            }

            // No fix, or one older than two minutes, asks for a fresh one
            try {
                // Example: a fix taken 200 s ago is past the 120 000 ms cutoff, so updates are
                // requested; one taken 60 s ago is kept. A zero minimum time and distance asks for
                // the next fix as soon as one arrives.
                if (currLocation == null || currLocation.getTime() < Calendar.getInstance().getTimeInMillis() - (2 * 60 * 1000)) {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0,
                            mLocationListener);
                }
            } catch (NullPointerException e) {
                // If the age check itself threw, updates are requested anyway.
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,
                        mLocationListener);
            }
        }
        // Kept so the anonymous callbacks below can hand the activity to checkUrl and to the API
        // client.
        context = this;
        setContentView(R.layout.activity_main);

        // Setup runs only on a fresh start, not when the activity is recreated from saved state.
        if(savedInstanceState == null) {
            init();

            if(getIntent().getExtras() != null && getIntent().hasExtra("url")) {
                String url = getIntent().getExtras().getString("url");
                // A relative extra such as "/feeds/12" becomes firstUrl + "/feeds/12"; an absolute
                // URL is kept as it is.
                if(url != null && url.charAt(0) == '/')
                    url = MainActivity.firstUrl + url;
                extraUrl = url;
            }

            bottomNavigationView = findViewById(R.id.navBottom);
            bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Taps are ignored until startSession has the main tab's WebView.
                        if(webView == null)
                            return false;
                        // Read before the switch below, while the previous tab is still the
                        // selected one, so a later REQUEST_BACK can return to it.
                        prevSelectedMenu = bottomNavigationView.getSelectedItemId();
                        int id;
                        // A failing lookup of the item's ID rejects the tap.
                        try {
                            id = item.getItemId();
                        } catch (NullPointerException e) {
                            return false;
                        }
                        switch (id) {
                            case R.id.nav_home:
                                wantedSelectedMenu = id;
                                switchFragment(FRAGMENT_MAIN);
                                // Home loads the feed page for logged-in users and the public home
                                // page for guests.
                                if(!isLogin) {
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/home");
                                } else {
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/feeds");
                                }
                                break;
                            case R.id.nav_apps:
                                wantedSelectedMenu = id;
                                switchFragment(FRAGMENT_MAIN);
                                checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/apps");
                                break;
                            case R.id.nav_profile:
                                // Returning false keeps the current tab highlighted while the
                                // login screen opens; wantedSelectedMenu lets onActivityResult
                                // reselect this tab after a successful login.
                                if(!isLogin) {
                                    wantedSelectedMenu = id;
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/login");
                                    return false;
                                } else {
                                    switchFragment(FRAGMENT_MAIN);
                                    item.setChecked(true);
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/profile");
                                }
                                break;
                            case R.id.nav_card:
                                if(!isLogin) {
                                    wantedSelectedMenu = id;
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/login");
                                    return false;
                                } else {
                                    switchFragment(FRAGMENT_CARD);
                                    item.setChecked(true);
                                }
                                break;
                            case R.id.nav_settings:
                                if(!isLogin) {
                                    wantedSelectedMenu = id;
                                    checkUrl(MainActivity.this.context, mainFragment.webView, loadingLayout, "https://native.appsite.example/login");
                                    return false;
                                } else {
                                    switchFragment(FRAGMENT_SETTINGS);
                                    item.setChecked(true);
                                }
                                break;
                            default: break;
                        }
                        // True tells the navigation view to mark the tapped item as selected.
                        return true;
                    }
                }
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fix that never came leaves the listener registered.
        if(mLocationManager != null)
            mLocationManager.removeUpdates(mLocationListener);
    }

    /**
     * Runs from the main fragment's view-created callback, so the WebView it takes over already
     * exists. It starts a remote-config fetch for the update check, sets up the WebView, loads
     * firstUrl and then routes any start extra through checkUrl.
     */
    private void startSession() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 60 second cache expiration a config fetched within the last minute is reused; a
        // failed fetch skips the update check entirely.
        firebaseRemoteConfig.fetch(60)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        firebaseRemoteConfig.activateFetched();
                        // Registers this activity as the listener, so a needed update arrives in
                        // onUpdateNeeded.
                        ForceUpdateChecker.with(getBaseContext()).onUpdateNeeded(MainActivity.this).check();
                    }
                }
            });

        // From here on the tab listener and onBackPressed take action, since both ignore input
        // while webView is null.
        webView  = mainFragment.webView;
        // Home is the tab to reselect if a login succeeds before any tab tap has set another
        // target.
        wantedSelectedMenu = R.id.nav_home;
        setSmartWebView(context, webView, loadingLayout);

        // Loaded through openURL rather than checkUrl, so the root page is never rerouted to
        // another screen.
        openURL(context, webView, loadingLayout, firstUrl);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, WebView blocks third-party cookies unless this is turned on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // The extra goes through checkUrl, so it may open another activity on top of firstUrl or
        // replace firstUrl in the main WebView.
        if(extraUrl != null)
            checkUrl(context, webView, loadingLayout, extraUrl);
    }

    /**
     * Nothing below runs until the instance ID task succeeds; the token it yields feeds the API
     * client and the firebase-id header.
     */
    private void init() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                firebaseToken = instanceIdResult.getToken();

                api = new API(context, firebaseToken);
                // isLogin becomes true only for an HTTP 200 answer; any other response code sets
                // it false.
                api.isLogin(new MyCallbackInterface() {
                    @Override
                    public void onRequestFinished(int responseCode) {
                        isLogin = responseCode == HttpURLConnection.HTTP_OK;
                    }
                });

                mainFragment = new MainWebViewFragment();
                // startSession waits for this callback because the fragment's WebView exists only
                // once the fragment's view has been created.
                mainFragment.setFragmentListener(new Fragment.FragmentListener() {
                    @Override
                    public void onViewCreated(WebView webView) {
                        startSession();
                    }
                });
                FragmentTransaction tFragmentTransaction = getSupportFragmentManager().beginTransaction();
                tFragmentTransaction.add(R.id.layoutContainer, mainFragment);
                tFragmentTransaction.commit();
                activeFragment = FRAGMENT_MAIN;
                // The commit above is asynchronous, so the fragment's view, and with it
                // startSession, comes after this lookup.
                loadingLayout = findViewById(R.id.loading);
            }
        });
    }

    /**
     * Hides the WebView behind the loading overlay until onPageFinished swaps them back. Extra
     * headers go only to URLs under firstUrl on its own host. Location is sent as "lat:lng", e.g.
     * "52.1:4.3".
     */
    private void openURL(Activity context, WebView webView, RelativeLayout loadingLayout, String url) {
        loadingLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        HashMap<String,String> headers = new HashMap<>();
        if(url.startsWith(firstUrl) && mainDomain.equals(Uri.parse(url).getHost())) {
            headers.put("os", "android");
            if(firebaseToken != null)
                headers.put("firebase-id", firebaseToken);
            if(currLocation != null) {
                headers.put("location", currLocation.getLatitude() + ":" + currLocation.getLongitude());
            }
        }

        // The headers apply to this request only; links followed inside the page come back through
        // shouldOverrideUrlLoading and checkUrl.
        webView.loadUrl(url, headers);
    }

    /**
     * Receives the key of a clicked settings entry from SettingsFragment; the four page entries
     * open their own MainWebViewActivity and sign_out logs out through the API.
     */
    @Override
    public void onClick(String key) {
        switch (key) {
            case "privacy_policy":
                openMainWebView("https://native.appsite.example/privacy_policy");
                break;
            case "about_app":
                openMainWebView("https://native.appsite.example/about");
                break;
            case "edit_profile":
                openMainWebView("https://native.appsite.example/edit_profile");
                break;
            case "edit_password":
                openMainWebView("https://native.appsite.example/change_password");
                break;
            case "sign_out":
                api.logout(new MyCallbackInterface() {
                    @Override
                    public void onRequestFinished(int responseCode) {
                        // On HTTP 200 the user becomes a guest, home is checked and its action run
                        // with isLogin already false, and the card fragment is flagged; any other
                        // code only shows a toast.
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            isLogin = false;
                            bottomNavigationView.getMenu().getItem(0).setChecked(true);
                            bottomNavigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
                            refreshFragment();
                        } else
                            Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            default: break;
        }
    }

    /**
     * Callback for API requests, receiving the HTTP response code.
     */
    interface MyCallbackInterface {
        void onRequestFinished(int responseCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested here, so REQUEST_BACK from any child restores the tab
        // that was selected before the last tap.
        if(resultCode == REQUEST_BACK) {
            bottomNavigationView.getMenu().performIdentifierAction(prevSelectedMenu, 0);
        } else if(resultCode == REQUEST_SUCCESS) {
            // A successful login is recorded before wantedSelectedMenu is reselected, which lets a
            // login-gated tab open this time.
            if(requestCode == LOGIN_ACTIVITY) {
                isLogin = true;
            }

            bottomNavigationView.getMenu().performIdentifierAction(wantedSelectedMenu, 0);
        }
    }

    /**
     * Only the card fragment is marked, and only once it has been created.
     */
    private void refreshFragment() {
        if(cardFragment != null) {
            cardFragment.needRefresh = true;
        }
    }

    private void initPreference() {

    }

    /**
     * Sends a URL to where it belongs; the branches are tested in order and the first match wins.
     * Logout, login and :login_success are exact matches handled without loading anything in the
     * main WebView. Some outside sites go to the system, some hosts to WebViewActivity, certain
     * firstUrl paths to their own screens, any other firstUrl page loads in place, and everything
     * else opens in a Custom Tab.
     */
    private void checkUrl(Activity context, WebView webView, RelativeLayout loadingLayout, String url) {
        if(url.startsWith("mailto:")) {
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
            startActivity(i);
        } else if(url.equals("https://native.appsite.example/logout")) {
            api.logout(new MyCallbackInterface() {
                @Override
                public void onRequestFinished(int responseCode) {
                    if(responseCode == HttpURLConnection.HTTP_OK) {
                        isLogin = false;
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        bottomNavigationView.getMenu().performIdentifierAction(R.id.nav_home, 0);
                        refreshFragment();
                    } else {
                        Toast.makeText(context, "Something went wrong!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if(url.equals("https://native.appsite.example/login") || url.equals("https://native.appsite.example/intro_login")) {
            // isLogin is cleared as the login screen starts; a REQUEST_SUCCESS result sets it
            // again.
            Intent i = new Intent(this, LoginActivity.class);
            i.putExtra("url", url);
            startActivityForResult(i, LOGIN_ACTIVITY);
            isLogin = false;
        } else if(url.equals("https://native.appsite.example/:login_success")) {
            // Setting the flag is all this branch does; the URL itself is not loaded.
            isLogin = true;
        } else if(url.startsWith("https://www.youtube.com") || url.startsWith("https://www.instagram.com") || url.startsWith("https://www.facebook.com")) {
            // ACTION_VIEW lets the system choose an installed app or browser for these sites.
            webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if(url.startsWith("https://cg.appsite.example") || url.startsWith("https://training.appsite.example")) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        } else if(url.startsWith("https://native.appsite.example/feeds/") || url.equals("https://native.appsite.example/notifications") || url.equals("https://native.appsite.example/privacy_policy") || url.equals("https://native.appsite.example/confirm/cell_phone")) {
            // Feed detail pages such as firstUrl + "/feeds/7" match the prefix, while "/feeds"
            // itself falls through to the in-place branch below.
            Intent i = new Intent(this, MainWebViewActivity.class);
            i.putExtra("url", url);
            startActivity(i);
        } else if(url.startsWith("https://native.appsite.example/first_time") || url.startsWith("https://native.appsite.example/change_password_after_reset")) {
            // Started for a result so the first-login flow reports back through onActivityResult.
            Intent i = new Intent(this, FirstLoginActivity.class);
            i.putExtra("url", url);
            startActivityForResult(i, FIRST_LOGIN_ACTIVITY);
        } else if(url.startsWith(firstUrl) && mainDomain.equals(Uri.parse(url).getHost())) {
            // Uses the same two-part test as openURL, so every page loaded here also gets the
            // extra headers.
            openURL((Activity) webView.getContext(), webView, loadingLayout, url);
        } else {
            // Any URL left, such as one on another host, leaves the main WebView through a Custom
            // Tab.
            CustomTabsIntent mCustomTabsIntent = new CustomTabsIntent.Builder().build();
            mCustomTabsIntent.launchUrl(webView.getContext(), Uri.parse(url));
        }
    }

    /**
     * Turns on JavaScript, fits pages to the screen width with zoom off, and routes navigation
     * through checkUrl. Both shouldOverrideUrlLoading overloads return true, so the WebView never
     * follows a link itself and pages load only through openURL.
     */
    private void setSmartWebView(Context context, final WebView webView, final RelativeLayout loadingLayout){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        webView.setWebViewClient(new WebViewClient() {
            //for android < 7
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkUrl((Activity)view.getContext(), view, loadingLayout, url);
                return true;
            }

            //for android 7+
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                checkUrl((Activity)view.getContext(), view, loadingLayout, url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Together with onPageFinished this keeps the overlay up for every load, including
                // ones started by goBack.
                loadingLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Time of the last back press that showed the exit hint; static, so it outlives this activity
     * instance.
     */
    private static long back_pressed;

    @Override
    public void onBackPressed()
    {
        URL url;
        String domain = "";
        // A null webView makes this method return without doing anything; a URL that fails to
        // parse leaves domain empty, which counts as a page off the main host.
        try {
            url = new URL(webView.getUrl());
            domain = url.getHost();
        } catch (MalformedURLException e) {

        } catch (NullPointerException e) {
            return;
        }

        if(domain.equals(MainActivity.mainDomain)) {
            // Example: a press at 10 000 ms after one at 9 000 ms is inside the 2000 ms window and
            // exits; a press at 12 000 ms only shows the hint again and restarts the window.
            if (back_pressed + 2000 > System.currentTimeMillis()) super.onBackPressed();
            else {
                Toast.makeText(getBaseContext(), "Press once again to exit", Toast.LENGTH_SHORT).show();
                back_pressed = System.currentTimeMillis();
            }
        } else {
            // Pages off mainDomain step back in the WebView's history instead of leaving the
            // activity.
            webView.goBack();
        }
    }

    @Override
    public void onUpdateNeeded(String currentVer, final String latestVer) {
        // The dialog cannot be dismissed by back or an outside touch: the positive button opens
        // the store listing and the negative one finishes this activity.
        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                .setTitle("Versi Terbaru Telah Tersedia " + latestVer)
                .setCancelable(false)
                .setMessage("Shalom, untuk meningkatkan layanan kami kepada jemaat yang kekasih, silahkan perbarui aplikasi ini untuk dapat menggunakan fitur-fitur terbaru.")
                .setPositiveButton("Perbarui",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(playstoreUrl);
                            }
                        })
                .setNegativeButton("Tidak, terima kasih",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        dialog.show();
    }

    private void redirectStore(String playstoreUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playstoreUrl));
        // FLAG_ACTIVITY_NEW_TASK starts the store page in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
