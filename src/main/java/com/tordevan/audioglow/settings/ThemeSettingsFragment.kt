/*
 * A settings screen for editing a temporary theme, in which the secondary-color slots and the
 * track color are enabled or greyed out according to two other settings. That state is set once
 * from the stored preferences when the screen is built, then updated by change listeners as the
 * user edits. When the fragment pauses, the host activity reloads the temporary theme from
 * preferences, and it also clears that theme when the fragment is being removed.
 */
package com.tordevan.audioglow.settings

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.tordevan.audioglow.R

class ThemeSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_theme, null)

        val numSecondaryPref = findPreference<Preference>(getString(R.string.key_tmp_theme_numSecondary))
        // There are five fixed slots; the numSecondary value decides how many of them, counted
        // from the first, are enabled.
        val secondaryColorPrefs = arrayOf(
                findPreference<Preference>(getString(R.string.key_tmp_theme_secondaryColor0)),
                findPreference<Preference>(getString(R.string.key_tmp_theme_secondaryColor1)),
                findPreference<Preference>(getString(R.string.key_tmp_theme_secondaryColor2)),
                findPreference<Preference>(getString(R.string.key_tmp_theme_secondaryColor3)),
                findPreference<Preference>(getString(R.string.key_tmp_theme_secondaryColor4))
        )
        // The listener runs before the new value is saved, so it uses newValue instead of reading
        // preferences; returning true lets the change be stored.
        numSecondaryPref?.setOnPreferenceChangeListener { _, newValue ->
            applySecondaryColorCount(this, secondaryColorPrefs, newValue as Int)
            true
        }

        val trackUseModPref = findPreference<Preference>(getString(R.string.key_tmp_theme_trackUseModMain))
        trackUseModPref?.setOnPreferenceChangeListener { _, newValue ->
            applyTrackColorEnabled(this, newValue as Boolean)
            true
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Applies the saved count when the screen is built; with no saved count, 0 disables all
        // five slots.
        setSecondaryColorsEnabled(secondaryColorPrefs, prefs.getInt(getString(R.string.key_tmp_theme_numSecondary), 0))

        val trackColorPref = findPreference<Preference>(getString(R.string.key_tmp_theme_trackColor))
        val trackUseModMain = prefs.getBoolean(getString(R.string.key_tmp_theme_trackUseModMain), false)
        // The track color can be edited only while the trackUseModMain setting is off.
        trackColorPref?.isEnabled = !trackUseModMain
    }

    private fun applySecondaryColorCount(fragment: ThemeSettingsFragment, numSecondaryPrefs: Array<Preference?>, numSecondary: Int) {
        fragment.setSecondaryColorsEnabled(numSecondaryPrefs, numSecondary)
    }

    private fun applyTrackColorEnabled(fragment: ThemeSettingsFragment, trackUseModMain: Boolean) {
        val trackColorPref = fragment.findPreference<Preference>(fragment.getString(R.string.key_tmp_theme_trackColor))
        trackColorPref?.isEnabled = !trackUseModMain
    }

    /**
     * Slot i is enabled when i < numSecondary. A count of 2 enables slots 0 and 1 and disables 2
     * to 4, and a count of 5 or more enables all of them.
     */
    private fun setSecondaryColorsEnabled(numSecondaryPrefs: Array<Preference?>, numSecondary: Int) {
        numSecondaryPrefs.forEachIndexed { i, pref ->
            pref?.isEnabled = i < numSecondary
        }
    }

    override fun onPause() {
        super.onPause()

        (activity as PrefsActivity).loadTempThemeFromPrefs()

        if (isRemoving) {
            (activity as PrefsActivity).clearTempTheme()
        }
    }
}
