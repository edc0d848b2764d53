package com.miretia.gms;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command. Starts the site stand-in, builds the manifest's
 * launcher activity, and prints what the main tab loaded and whether the site says the user is
 * logged in.
 */
public class StartExample extends AppTest {

    @Test
    public void start() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        WebView webView = mainWebView(start(false, launcher));

        System.out.println("launcher: " + launcher.getComponent().getClassName());
        System.out.println("loaded:   " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("headers:  " + shadowOf(webView).getLastAdditionalHttpHeaders());
        System.out.println("site says logged in: " + MainActivity.isLogin);
    }
}
