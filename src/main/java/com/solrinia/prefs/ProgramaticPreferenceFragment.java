/*
 * Preference fragment whose entries are built in code: createPreferences runs in onCreate and
 * again on each refreshPreferences, which skips the rebuild while the fragment is not attached or
 * has no activity.
 */
package com.solrinia.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
abstract public class ProgramaticPreferenceFragment
    extends PreferenceFragment
    implements RefreshablePreferences
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPreferences();
    }

    @Override
    public final void refreshPreferences() {
        if(!isAdded())
            return;

        Activity activity = getActivity();
        if(activity==null)
            return;

        createPreferences();
    }

    public abstract void createPreferences();
}
