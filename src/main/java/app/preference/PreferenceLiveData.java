/*
 * Exposes one boolean from the default SharedPreferences as LiveData. The constructor resolves the
 * key from a string resource, subscribes to preference changes, and publishes the current value,
 * so observers see a value from construction onward.
 */
package app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

public final class PreferenceLiveData extends LiveData<Boolean> implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String key;
    public final Context context;
    public final int keyResId;
    public final boolean defaultValue;

    public PreferenceLiveData(final Context context, final int keyResId) {
        this(context, keyResId, false);
    }

    public PreferenceLiveData(final Context context, final int keyResId, final boolean defaultValue) {
        this.context = context;
        this.keyResId = keyResId;
        this.defaultValue = defaultValue;
        key = this.context.getString(this.keyResId);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // setValue is the main-thread LiveData setter, so construction has to happen on the main
        // thread.
        setValue(prefs.getBoolean(key, this.defaultValue));
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String changedKey) {
        // Other keys are ignored. A null changedKey compares unequal and is ignored too.
        if (key.equals(changedKey)) {
            // The value is read again from the SharedPreferences instance passed in, not taken
            // from the event.
            setValue(sharedPreferences.getBoolean(changedKey, this.defaultValue));
        }
    }
}
