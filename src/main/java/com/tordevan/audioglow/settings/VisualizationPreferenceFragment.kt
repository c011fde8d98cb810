/*
 * Loads a preference XML that the caller picks through the int argument
 * "PREFERENCE_RESOURCE_EXTRA". Four value-scale seek bars get a summary that shows ten times their
 * value, set once at creation and again on every change.
 */
package com.tordevan.audioglow.settings

import android.os.Bundle

import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference

import com.tordevan.audioglow.R

class VisualizationPreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val preferenceResource =
            arguments?.getInt("PREFERENCE_RESOURCE_EXTRA") ?: 0
        // If the argument is missing or 0, nothing is loaded, findPreference returns null for
        // every key and the loop below does nothing.
        if (preferenceResource != 0)
            setPreferencesFromResource(preferenceResource, null)

        for (key in arrayOf(R.string.key_eq_value_scale,
            R.string.key_aurora_value_scale,
            R.string.key_phosphor_value_scale,
            R.string.key_ether_value_scale)) {
            findPreference<Preference>(getString(key))?.also { preference ->
                preference.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { changedPreference, newValue ->
                        changedPreference.summary = changedPreference.context.getString(
                            R.string.summ_value_scale, 10 * (newValue as Int))
                        // Returning true lets the new value be stored.
                        true
                    }
                // Each found key is cast to SeekBarPreference. A stored value of 7 makes the
                // summary show 70.
                val seekBarPreference = preference as SeekBarPreference
                val scale = seekBarPreference.value
                preference.summary = preference.context.getString(
                    R.string.summ_value_scale, 10 * scale)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
