/*
 * Builds the main settings screen from XML and then prunes or wires its entries: the record-audio
 * entry disappears once permission exists, the rating entry disappears for good after one click,
 * and several entries are removed on every build. Purchase state from BillingViewModel decides the
 * rest. Before any observer fires, the current values hide the store entry or the locked
 * visualization toggles. The observers then remove the store entry or put the toggles back as
 * purchases arrive.
 */
package com.tordevan.audioglow.settings

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceGroup
import androidx.preference.PreferenceManager
import androidx.preference.SeekBarPreference
import com.tordevan.audioglow.IAPActivity
import com.tordevan.audioglow.R
import com.tordevan.audioglow.viewmodels.BillingViewModel
import java.util.ArrayList

class MainSettingsFragment : PreferenceFragmentCompat() {

    /**
     * Each holder covers the two rotation toggles whose keys it is given; the first holder is
     * restored by the pro purchase and the second by the premium purchase.
     */
    private val stringsInRotation = PreferenceGroupHolder(R.string.key_strings_in_rotation, R.string.key_aurora_in_rotation)
    private val phosphorInRotation = PreferenceGroupHolder(R.string.key_phosphor_in_rotation, R.string.key_ether_in_rotation)

    private val billingViewModel: BillingViewModel by viewModels()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_main, null)

        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // PrefsActivity.
        val prefsActivity = activity as PrefsActivity

        // The entry only exists to ask for the permission. It is dropped right away when
        // permission is already granted, and otherwise dropped from the screen once the request
        // callback runs.
        findPreference<Preference>(getString(R.string.key_enable_record_audio))?.also {
            if (prefsActivity.hasRecordAudioPermission()) {
                it.parent?.removePreference(it)
            } else {
                it.setOnPreferenceClickListener { pref ->
                    prefsActivity.requestRecordAudioPermission({
                        preferenceScreen.removePreference(pref)
                    })
                    true
                }
            }
        }


        // The flag written here is what the check below reads on later builds, so the entry is
        // shown at most until its first click.
        findPreference<Preference>(getString(R.string.key_rated))?.setOnPreferenceClickListener { preference ->
            preference.parent?.removePreference(preference)
            val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
            editor.putBoolean(getString(R.string.key_rated), true)
            editor.apply()
            preference.intent?.also {
                startActivity(it)
            }
            true
        }

        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        if (prefs.getBoolean(getString(R.string.key_rated), false)) {
            preferenceScreen.removePreferenceRecursively(getString(R.string.key_rated))
        }

        findPreference<Preference>(resources.getString(R.string.key_get_more_visualizations))?.also { preference ->
            (preference.icon as? AnimationDrawable)?.start()
        }

        // Pushes the stored slider value through the change listener, if one is attached, so
        // anything that listener derives from the value is set up before the user touches the
        // slider.
        findPreference<Preference>(resources.getString(R.string.key_visualization_change_interval))?.also {
            it.onPreferenceChangeListener?.onPreferenceChange(it, (it as SeekBarPreference).value)
        }

        findPreference<Preference>(resources.getString(R.string.key_theme_change_interval))?.also {
            it.onPreferenceChangeListener?.onPreferenceChange(it, (it as SeekBarPreference).value)
        }

        findPreference<Preference>(getString(R.string.key_wallpaper_category))?.also {
            it.parent?.removePreference(it)
        }

        findPreference<Preference>(getString(R.string.key_get_more_visualizations)).also { getMorePref ->
            if (billingViewModel.ownedData.value == true) {
                getMorePref?.also {
                    it.parent?.removePreference(it)
                }
            } else {
                getMorePref?.setOnPreferenceClickListener {
                    startActivity(Intent(context, IAPActivity::class.java))
                    true
                }

                if (findPreference<Preference>(getString(R.string.key_visualizations_category)) != null) {
                    // Here the comparison is with false, so a null value hides nothing; only a
                    // purchase known to be missing hides the toggles, and the observers restore
                    // them later.
                    if (billingViewModel.proData.value == false) {
                        stringsInRotation.hidePreferences()
                    }
                    if (billingViewModel.premiumData.value == false) {
                        phosphorInRotation.hidePreferences()
                    }
                }
            }

            // The observers are tied to this fragment's lifecycle, and LiveData delivers the
            // current value when it starts. A purchase that is already known therefore puts back
            // any hidden toggles.
            billingViewModel.proData.observe(this, Observer { packAPurchased ->
                if (packAPurchased) {
                    stringsInRotation.restorePreferences()
                }
            })

            billingViewModel.premiumData.observe(this, Observer { packBPurchased ->
                if (packBPurchased) {
                    phosphorInRotation.restorePreferences()
                }
            })

            billingViewModel.ownedData.observe(this, Observer { ownsAllData ->
                if (ownsAllData && getMorePref != null) {
                    preferenceScreen.removePreference(getMorePref)
                }
            })
        }

        // Both of these screens are removed on every build, whatever the purchase state.
        preferenceScreen.removePreferenceRecursively(getString(R.string.key_general_interface_screen))
        preferenceScreen.removePreferenceRecursively(getString(R.string.key_get_lwp))
    }


    /** Takes the preferences with the given keys out of their groups and can put them back later. */
    inner class PreferenceGroupHolder(vararg val keys: Int) {
        /**
         * Each removed preference is kept together with the group it came from, so restore puts it
         * back into that same group.
         */
        private val removedPreferences = ArrayList<Pair<Preference, PreferenceGroup>>()

        fun hidePreferences() {
            // A key whose preference is already detached is not found and is skipped, so calling
            // this twice stores no duplicates.
            keys.forEach {key ->
                findPreference<Preference>(getString(key)).also {
                    if (it != null) {
                        it.parent?.also { parent ->
                            parent.removePreference(it)
                            removedPreferences.add(Pair(it, parent))
                        }
                    }
                }
            }
        }

        fun restorePreferences() {
            removedPreferences.forEach { (preference, parent) ->
                parent.addPreference(preference)
            }
            // Clearing the list makes a second restore do nothing.
            removedPreferences.clear()
        }
    }
}
