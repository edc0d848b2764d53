package com.miretia.gms;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's account at the site. Requests run off the main thread; the response code reaches
 * the callback on the main thread, and a request that gets no answer gives -1.
 */
public class API {

    /**
     * Where the site's account pages are; a run or test points it at another server.
     */
    public static String site = MainActivity.firstUrl;

    private final Context context;
    private final String firebaseToken;

    public API(Context context, String firebaseToken) {
        this.context = context;
        this.firebaseToken = firebaseToken;
    }

    /**
     * The headers that own pages get: os, and firebase-id once the instance id is known.
     */
    static Map<String, String> headers(String firebaseToken) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("os", "android");
        if(firebaseToken != null)
            headers.put("firebase-id", firebaseToken);
        return headers;
    }

    public void isLogin(MainActivity.MyCallbackInterface callback) {
        request("/is_login", callback);
    }

    public void logout(MainActivity.MyCallbackInterface callback) {
        request("/logout", callback);
    }

    private void request(final String path, final MainActivity.MyCallbackInterface callback) {
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(site + path).openConnection();
                    for (Map.Entry<String, String> header : headers(firebaseToken).entrySet())
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    code = connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    code = -1;
                }
                final int responseCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onRequestFinished(responseCode);
                    }
                });
            }
        }).start();
    }
}
