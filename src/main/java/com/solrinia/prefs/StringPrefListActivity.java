/*
 * List-based counterpart of StringPrefActivity that reads the same "key", "cur" and "info" extras,
 * with the same fallback to "cur", but its accessors are protected and not final, so subclasses
 * can override them.
 */
package com.solrinia.prefs;

import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class StringPrefListActivity extends ListActivity {

	protected String getPrefKey() {
		Bundle extras = getIntent().getExtras();
		return extras.getString("key");
	}

	protected String getPrefCurrentValue() {
		Bundle extras = getIntent().getExtras();
		String cur = extras.getString("cur");
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				getPrefKey(), cur);
	}

	protected String getPrefExtraInfo() {
		Bundle extras = getIntent().getExtras();
		return extras.getString("info");
	}

	protected void commitNewValue(String value) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(getPrefKey(), value);
		// commit writes synchronously, blocking the calling thread until the value is stored.
		editor.commit();

	}
}
