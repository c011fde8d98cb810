package com.tordevan.coveprefs;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/** Dialogs for the preferences of this library that androidx does not know. */
public final class CovePrefs {
    /**
     * Shows the colour dialog of a ColorPreference (the colour as "#AARRGGBB") and returns true;
     * returns false for any other preference, so androidx shows its own dialog.
     */
    public static boolean onPreferenceDisplayDialog(PreferenceFragmentCompat fragment, Preference preference) {
        if (!(preference instanceof ColorPreference)) return false;
        final ColorPreference colorPreference = (ColorPreference) preference;
        final EditText input = new EditText(fragment.requireContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(String.format("#%08X", colorPreference.getColor()));
        new AlertDialog.Builder(fragment.requireContext())
                .setTitle(preference.getTitle())
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        colorPreference.setColor((int) Long.parseLong(input.getText().toString().replace("#", ""), 16));
                    } catch (NumberFormatException ignored) {
                        // not a colour: the stored one stays
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }
}
