/*
 * Settings screen for the general interface preferences, with one row that picks an external music
 * app. Clicking that row starts ExternalMusicAppChooserActivity for a result. onActivityResult
 * stores the returned name and package in the shared preferences and refreshes the row's summary
 * from the stored name. The summary is also filled once in onCreatePreferences, so the row shows
 * the saved choice before any new pick.
 */
package com.tordevan.audioglow.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.tordevan.audioglow.ExternalMusicAppChooserActivity;
import com.tordevan.audioglow.R;

@Keep
public final class GeneralInterfaceSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Request code checked in onActivityResult; the click listener passes the same value as the
     * literal 1.
     */
    public static final int REQUEST_EXTERNAL_APP = 1;
    public static final Companion Companion = new Companion(null);

    /**
     * Shows the saved app name as the row summary, or an empty summary if none was stored. Does
     * nothing if the screen has no such preference.
     */
    private final void updateExternalMusicAppSummary() {
        String str = d.o.f_2.a(getContext()).getString(getString(R.string.key_external_app_name), "");
        Preference preference = findPreference(getString(R.string.key_external_app));
        if (preference != null) {
            preference.setSummary(str);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String appPackage;
        String appName;
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a cancelled pick or another request code leaves the stored
        // values alone.
        if (requestCode == REQUEST_EXTERNAL_APP && resultCode == -1) {
            if (data != null) {
                appName = data.getStringExtra("EXTRA_MUSIC_APP_NAME");
            } else {
                appName = null;
            }
            if (data != null) {
                appPackage = data.getStringExtra("EXTRA_MUSIC_APP_PACKAGE");
            } else {
                appPackage = null;
            }
            SharedPreferences.Editor editor = d.o.f_2.a(getContext()).edit();
            String nameKey = getString(R.string.key_external_app_name);
            // Missing extras are stored as empty strings, so both keys hold a non-null string
            // after a pick.
            if (appName == null) {
                appName = "";
            }
            editor.putString(nameKey, appName);
            String packageKey = getString(R.string.key_external_app);
            if (appPackage == null) {
                appPackage = "";
            }
            editor.putString(packageKey, appPackage);
            editor.apply();
            // apply updates the in-memory preferences at once, so the summary read here already
            // sees the new name.
            updateExternalMusicAppSummary();
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences_general_interface, null);
        Preference pref = findPreference(getString(R.string.key_external_app));
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public final boolean onPreferenceClick(Preference preference) {
                    GeneralInterfaceSettingsFragment.this.startActivityForResult(new Intent(GeneralInterfaceSettingsFragment.this.getContext(), ExternalMusicAppChooserActivity.class), 1);
                    return true;
                }
            });
        }
        updateExternalMusicAppSummary();
    }

    public static final class Companion {
        public Companion(e.o.c.f_2 marker) {
        }
    }
}
