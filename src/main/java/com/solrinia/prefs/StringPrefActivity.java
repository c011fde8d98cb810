/*
 * Activity for editing one string preference named by the "key" intent extra. The current value
 * comes from default shared preferences and falls back to the "cur" extra when nothing is stored;
 * commitNewValue writes the new value back under the same key.
 */
package com.solrinia.prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class StringPrefActivity
    extends Activity
{
    private String getPrefKey() {
        // getExtras returns null for an intent without extras, so every accessor here needs the
        // launcher to supply them.
        Bundle extras = getIntent().getExtras();
        return extras.getString("key");
    }

    protected final String getPrefCurrentValue() {
        Bundle extras = getIntent().getExtras();
        String cur = extras.getString("cur");
        return PreferenceManager.getDefaultSharedPreferences(this).getString(getPrefKey(), cur);
    }

    public final String getPrefExtraInfo() {
        Bundle extras = getIntent().getExtras();
        return extras.getString("info");
    }

    public final void commitNewValue(String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(getPrefKey(), value);
        editor.commit();

    }
}
