/*
 * Keeps a LiveData boolean in step with one SharedPreferences key. It starts from the stored
 * value, or false when the key is absent, and writes back every non-null value set through
 * setValue.
 */
package app.billing;

import android.content.SharedPreferences;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

public final class BooleanPreferenceLiveData extends MutableLiveData<Boolean> {
    public final String key;
    public final SharedPreferences prefs;

    public BooleanPreferenceLiveData(SharedPreferences sharedPreferences, String key) {
        Intrinsics.checkParameterIsNotNull(sharedPreferences, "preferences");
        Intrinsics.checkParameterIsNotNull(key, "key");
        this.prefs = sharedPreferences;
        this.key = key;
        setValue(Boolean.valueOf(this.prefs.getBoolean(this.key, false)));
    }

    @Override
    public void setValue(Boolean bool) {
        super.setValue(bool);
        // A null value still reaches observers but leaves the stored preference unchanged; apply
        // writes asynchronously.
        if (bool != null) {
            this.prefs.edit().putBoolean(this.key, bool).apply();
        }
    }
}
