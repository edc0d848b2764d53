/*
 * Reads the latest_version string from remote config and the installed versionName, and calls the
 * listener with both when the remote value is non-empty and differs from the installed one. The
 * intended chain is with(context), then onUpdateNeeded(listener), then check(); each step returns
 * the same instance, and a check() without a listener does nothing.
 */
package com.miretia.gms;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Compares the latest version that remote config publishes with the installed versionName, and
 * tells the listener when they differ.
 */
public class ForceUpdateChecker {

    public static final String KEY_LATEST_VERSION = "latest_version";

    private final Context context;
    private OnUpdateNeededListener listener;

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String currentVer, String latestVer);
    }

    private ForceUpdateChecker(Context context) {
        this.context = context;
    }

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker(context);
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener listener) {
        this.listener = listener;
        return this;
    }

    public void check() {
        String latestVer = FirebaseRemoteConfig.getInstance().getString(KEY_LATEST_VERSION);
        String currentVer;
        try {
            currentVer = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives an empty current version, so any non-empty latest version
            // differs from it and the listener fires.
            currentVer = "";
        }
        if (!latestVer.isEmpty() && !latestVer.equals(currentVer) && listener != null)
            listener.onUpdateNeeded(currentVer, latestVer);
    }
}
