/*
 * Reads the default shared preferences through resource-string keys and writes the converted
 * values into the global Settings object, serving as the SettingsAdapter for VisualizerScreen.
 * getPref does each typed lookup. applyPreferences calls it once per setting, turning percentages
 * into fractions, mapping list choices to numbers or enums, and building the style rotation.
 * Styles beyond EqBars and RetroGeo join the rotation only when the billing state reports premium
 * or owned access. The triple-tap flag is kept in the companion object, so the value last applied
 * can be read without an instance.
 */
package app.visualizer

import android.content.Context
import androidx.preference.PreferenceManager
import app.beat.Settings
import app.beat.ThemeList
import app.beat.VisualRenderer
import app.beat.VisualizerScreen
import app.music.apps.BillingState
import app.theme.ThemeDefaults
import com.badlogic.gdx.utils.SerializationException
import com.tordevan.audioglow.R
import kotlin.reflect.KClass

/**
 * Copies the stored user preferences into [Settings].
 */
class PreferenceLoader(private val context: Context) : VisualizerScreen.SettingsAdapter {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    private val resources = context.resources
    private val settings = BillingState(context.applicationContext)

    companion object {
        private var initialized = false
        // Written by applyPreferences and read through isTripleTapEnabled; being in the companion,
        // it is shared by all instances.
        private var tripleTapEnabled = false

        fun isInitialized(): Boolean = initialized

        /** Whether a triple tap on the wallpaper opens the settings, as last applied. */
        fun isTripleTapEnabled(): Boolean = tripleTapEnabled
    }

    /**
     * Looks up the preference whose key is the string resource id and chooses the typed getter
     * from c. A missing key yields 0, 0L, 0F, false or an empty string, and any other class throws
     * IllegalStateException. The unchecked cast matches because each branch returns the type that
     * c names.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> getPref(id: Int, c: KClass<T>): T = when (c) {
        Int::class -> preferences.getInt(resources.getString(id), 0) as T
        Long::class -> preferences.getLong(resources.getString(id), 0L) as T
        Float::class -> preferences.getFloat(resources.getString(id), 0F) as T
        Boolean::class -> preferences.getBoolean(resources.getString(id), false) as T
        String::class -> preferences.getString(resources.getString(id), "") as T
        else -> throw IllegalStateException("Unsupported type")
    }

    /**
     * Each bound Settings property is filled from its Int preference divided by ten, so a stored
     * 15 becomes 1.5.
     */
    private val scaleMap = mapOf(
            Settings::eqValueScale to R.string.key_eq_value_scale,
            Settings::etherValueScale to R.string.key_ether_value_scale,
            Settings::phosphorValueScale to R.string.key_phosphor_value_scale
    )

    override fun applyPreferences() {

        Settings.followScroll = getPref(R.string.key_pseudoscrolling, Boolean::class)
        tripleTapEnabled = getPref(R.string.key_triple_tap_settings, Boolean::class)
        // Styles are added in a fixed order: EqBars, RetroGeo, then Strings and Aurora with
        // premium, then Phosphor and Ether when owned. With nothing enabled, the array passed to
        // setStyles is empty.
        val rotationArrayList = ArrayList<VisualRenderer.Style>()
        if (getPref(R.string.key_eqbars_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.EqBars)
        if (getPref(R.string.key_retrogeo_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.RetroGeo)
        // A null billing value fails the == true test, so it counts as not granted.
        if (settings.premiumState.value == true) {
            if (getPref(R.string.key_strings_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.Strings)
            if (getPref(R.string.key_aurora_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.Aurora)
        }
        if (settings.ownedState.value == true) {
            if (getPref(R.string.key_phosphor_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.Phosphor)
            if (getPref(R.string.key_ether_in_rotation, Boolean::class)) rotationArrayList.add(VisualRenderer.Style.Ether)
        }
        Settings.setStyles(rotationArrayList.toTypedArray())
        scaleMap.forEach { (property, id) ->
            property.set(getPref(id, Int::class).toFloat() / 10F)
        }

        // Intervals are stored in steps of five, so a stored 6 becomes 30.
        Settings.visualizationChangeInterval = getPref(R.string.key_visualization_change_interval, Int::class) * 5
        Settings.changeVisualizationOnSong = getPref(R.string.key_change_visualization_on_song, Boolean::class)
        Settings.changeVisualizationOnDtap = getPref(R.string.key_change_visualization_on_dtap, Boolean::class)
        Settings.themeChangeInterval = getPref(R.string.key_theme_change_interval, Int::class) * 5
        Settings.changeThemeOnSong = getPref(R.string.key_change_theme_on_song, Boolean::class)
        Settings.changeThemeOnDtap = getPref(R.string.key_change_theme_on_dtap, Boolean::class)

        // When parsing throws, Settings.themes keeps its previous value. The stored list gets the
        // built-in themes it lacks, as the settings screen shows them.
        val jsonThemes = getPref(R.string.key_themes, String::class)
        try {
            val themeList = ThemeDefaults.loadThemes(context)
            Settings.setThemes(themeList.themes)
        } catch (e: SerializationException) {
            w("Failed to load json themes. Json: $jsonThemes")
        }
        Settings.showMetaData = getPref(R.string.key_show_meta_data, Boolean::class)
        Settings.metaDataSize = getPref(R.string.key_meta_data_size, Int::class)
        // Percent values become fractions, so 50 becomes 0.5; the horizon positions below follow
        // the same rule.
        Settings.textHeight = getPref(R.string.key_text_height, Int::class) * 0.01f
        Settings.repeatMetaDisplay = getPref(R.string.key_auto_animate, Boolean::class)

        Settings.eqHorizonPosition = getPref(R.string.key_eq_horizon_position, Int::class) * 0.01f
        Settings.auroraHorizonPosition = getPref(R.string.key_aurora_horizon_position, Int::class) * 0.01f
        Settings.phosphorHorizonPosition = getPref(R.string.key_phosphor_horizon_position, Int::class) * 0.01f
        Settings.etherHorizonPosition = getPref(R.string.key_ether_horizon_position, Int::class) * 0.01f

        // Any value that matches neither resource string, including the empty default, selects
        // Always.
        val horizonGlowPref = getPref(R.string.key_horizon_glow_mode, String::class)
        Settings.horizonGlowMode =
            when (horizonGlowPref) {
                resources.getString(R.string.horizon_glow_mode_value_never) ->
                    Settings.SoundMode.None
                resources.getString(R.string.horizon_glow_mode_value_with_sound) ->
                    Settings.SoundMode.OnlyWithSound
                else ->
                    Settings.SoundMode.Always
            }
        // The stored string must contain a space followed by an integer, which is taken as the
        // second token. For example, "shape 3" gives 3, and the result is clamped to 0..18.
        Settings.eqBarShape = getPref(R.string.key_eq_bar_shape, String::class).split(" ")[1].toInt().coerceIn(0, 18)
        // A negative marker number hides the marker. For example, -1 is clamped to shape 0, while
        // eqMarkerVisible becomes false.
        val eqMarkerShape = getPref(R.string.key_eq_marker_shape, String::class).split(" ")[1].toInt()
        Settings.eqMarkerShape = eqMarkerShape.coerceIn(0, 8)
        Settings.eqMarkerVisible = eqMarkerShape >= 0
        Settings.eqReflectionBrightness = getPref(R.string.key_eq_reflection_brightness, Int::class) * 0.01f
        // Levels 0 to 3 pick fixed counts, and the limit is always twice the count. Level 2 gives
        // 75 particles with a limit of 150; any other level, including negatives, gives 300 and
        // 600.
        val particleCountPref = getPref(R.string.key_eq_particle_count, Int::class)
        Settings.eqParticles = when (particleCountPref) {
            0 -> 0
            1 -> 30
            2 -> 75
            3 -> 150
            else -> 300
        }
        Settings.eqParticleLimit = when (particleCountPref) {
            0 -> 0
            1 -> 60
            2 -> 150
            3 -> 300
            else -> 600
        }
        // A higher stored zoom gives a smaller value: a stored 1 yields 3 in landscape and 7 in
        // portrait.
        Settings.eqLandscapeZoom = 4 - getPref(R.string.key_eq_landscape_zoom, Int::class)
        Settings.eqPortraitZoom = 8 - getPref(R.string.key_eq_portrait_zoom, Int::class)
        Settings.eqLensBloom = getPref(R.string.key_eq_lens_bloom, Boolean::class)
        Settings.eqLockScrolling = getPref(R.string.key_eq_lockScrolling, Boolean::class)

        val rgParticleShapePref = getPref(R.string.key_rg_particle_shape, String::class)
        d("RG shape string: $rgParticleShapePref")
        // A non-numeric or empty string becomes 0, and numbers outside 0..4 are clamped.
        Settings.rgParticleShape = (rgParticleShapePref.toIntOrNull() ?: 0).coerceIn(0, 4)
        Settings.rgFilmGrain = getPref(R.string.key_rg_film_grain, Boolean::class)
        Settings.rgViewBob = getPref(R.string.key_rg_viewBob, Boolean::class)
        Settings.rgColorSeparation = getPref(R.string.key_rg_colorSeparation, Boolean::class)

        Settings.stringsParticleCount = getPref(R.string.key_strings_particle_count, Int::class) * 0.01f
        Settings.stringsAllowTouchAlways = getPref(R.string.key_strings_allow_touch_always, Boolean::class)
        val animateTempoPref = getPref(R.string.key_strings_autoanimate_tempo, String::class)
        // The three matches give thirds up to 1f; an unmatched or empty value falls through to
        // 1.333f.
        Settings.stringsTempo = when (animateTempoPref) {
            resources.getString(R.string.animate_tempo_value_40) ->
                0.333f
            resources.getString(R.string.animate_tempo_value_80) ->
                0.667f
            resources.getString(R.string.animate_tempo_value_120) ->
                1f
            else ->
                1.333f
        }

        Settings.auroraWindstreams = getPref(R.string.key_aurora_show_windstreams, Boolean::class)
        Settings.auroraHqBackground = getPref(R.string.key_aurora_hq_background, Boolean::class)

        Settings.phosphorDiameter = getPref(R.string.key_phosphor_diameter, Int::class) / 100F
        // Resolution is stored in sixths, so 12 becomes 2; the other phosphor values are
        // percentages turned into fractions.
        Settings.phosphorResolution = getPref(R.string.key_phosphor_resolution, Int::class) / 6F
        Settings.phosphorSmokeSpeed = getPref(R.string.key_phosphor_smokeSpeed, Int::class) / 100F
        Settings.phosphorRotationSpeed = getPref(R.string.key_phosphor_rotationSpeed, Int::class) / 100F

        Settings.etherEnvParticles = getPref(R.string.key_ether_envParticles, Boolean::class)
    }

    override fun onFrame(delta: Float) {
        // Not used
    }
}
