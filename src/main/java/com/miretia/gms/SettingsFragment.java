/*
 * Builds the settings screen from a preference XML and forwards clicks on its five keyed entries
 * to the hosting activity, which implements SettingsListener. onAttach takes that activity as the
 * listener; each click passes the entry's key and returns true to mark it handled.
 */
package com.miretia.gms;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat {

    private SettingsListener listener;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);

        String[] prefs = new String[] {"privacy_policy", "about_app", "sign_out", "edit_profile", "edit_password"};
        for (int i = 0; i < prefs.length; ++i) {
            // Each key listed above must exist in the preference XML, since the result is used
            // without a null check.
            Preference pref = findPreference(prefs[i]);
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    listener.onClick(preference.getKey());
                    return true;
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SettingsListener) getActivity();
        } catch (ClassCastException e) {

        }
    }

    public interface SettingsListener {
        void onClick(String key);
    }
}
