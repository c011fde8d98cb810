/*
 * Keeps a colour setting as one persisted ARGB int, defaulting to opaque black (0xff000000), and
 * shows it as the summary in "#AARRGGBB" form; CovePrefs edits it through setColor.
 */
package com.tordevan.coveprefs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/** A colour setting of the theme editor, stored as an ARGB int; CovePrefs shows its dialog. */
public class ColorPreference extends DialogPreference {
    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColor() {
        return getPersistedInt(0xff000000);
    }

    public void setColor(int argb) {
        // The change listener can veto the value, and only an accepted colour is stored and shown,
        // so the summary never runs ahead of what is stored.
        if (callChangeListener(argb)) {
            persistInt(argb);
            setSummary(String.format("#%08X", argb));
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0xff000000);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setSummary(String.format("#%08X", getPersistedInt(defaultValue == null ? 0xff000000 : (Integer) defaultValue)));
    }
}
