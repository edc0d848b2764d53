package com.miretia.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class UpdateTest extends AppTest {

    private MainActivity startWithPublished(String latestVersion) {
        FirebaseRemoteConfig.publish(ForceUpdateChecker.KEY_LATEST_VERSION, latestVersion);
        return start(false);
    }

    @Test
    public void newerVersionOffersTheStore() {
        MainActivity activity = startWithPublished("2.0");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Versi Terbaru Telah Tersedia 2.0", shadowOf(dialog).getTitle().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Let the click's queued work run before reading the started intent.
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(MainActivity.playstoreUrl, store.getDataString());
        // Accepting leaves the app open, unlike declining.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declinedUpdateClosesTheApp() {
        MainActivity activity = startWithPublished("2.0");

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void installedVersionShowsNoDialog() {
        startWithPublished("1.0");
        // Null here means no dialog was shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
