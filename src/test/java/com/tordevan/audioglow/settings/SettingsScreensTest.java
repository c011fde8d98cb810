/*
 * Opens PrefsActivity in Robolectric and checks that what the settings screens write reaches
 * Settings through PreferenceLoader.applyPreferences. The screens covered are the main screen and
 * its record-audio entry, the rotation and interval entries, the themes list and theme editor, and
 * the shape picker for eq bars. Fragment changes are committed by idling the main looper in shown
 * before anything is looked up. Values are read back from the default SharedPreferences or from
 * Settings after loading.
 */
package com.tordevan.audioglow.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import app.beat.Settings;
import app.beat.ThemeList;
import app.beat.VisualRenderer;
import app.beat.WallpaperRun;
import app.theme.ThemeDefaults;
import app.visualizer.PreferenceLoader;
import com.tordevan.audioglow.R;
import com.tordevan.audioglow.ShapePickerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The settings screen; the tests that apply preferences run it beside the wallpaper, which stores the defaults. */
    ActivityController<PrefsActivity> open() {
        // setup runs the activity through create, start and resume.
        return Robolectric.buildActivity(PrefsActivity.class).setup();
    }

    static PreferenceFragmentCompat shown(PrefsActivity activity) {
        // Idling first commits any pending fragment transaction, so the lookup finds the fragment
        // that is shown now and not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_wrapper);
    }

    String key(int id) {
        return app.getString(id);
    }

    @Test
    public void theMainScreenHasItsEntriesAndTheRecordAudioEntryGoesWithThePermission() {
        PrefsActivity activity = open().get();
        PreferenceFragmentCompat main = shown(activity);
        assertTrue(main instanceof MainSettingsFragment);
        for (int id : new int[]{R.string.key_eqbars_in_rotation, R.string.key_retrogeo_in_rotation, R.string.key_visualization_change_interval,
                R.string.key_theme_change_interval, R.string.key_show_meta_data, R.string.key_triple_tap_settings})
            assertNotNull(key(id), main.findPreference(key(id)));

        // The click starts the permission request, and the test then replays a grant with result
        // 0, which is PERMISSION_GRANTED. The entry must vanish both from this screen and from a
        // newly opened one.
        main.findPreference(key(R.string.key_enable_record_audio)).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{0});
        assertNull(main.findPreference(key(R.string.key_enable_record_audio)));
        assertNull(shown(open().get()).findPreference(key(R.string.key_enable_record_audio)));
    }

    @Test
    public void aRotationToggleAndTheIntervalReachTheWallpaperSettings() {
        WallpaperRun.startService();
        PreferenceFragmentCompat main = shown(open().get());
        ((VisualizationPreference) main.findPreference(key(R.string.key_retrogeo_in_rotation))).setChecked(false);
        ((TimeIntervalPreference) main.findPreference(key(R.string.key_visualization_change_interval))).setValue(3);

        // applyPreferences copies the stored values into the static Settings.
        new PreferenceLoader(app).applyPreferences();

        // The interval value 3 is expected to mean 15 seconds, both in Settings and in the summary
        // of a freshly opened screen.
        assertEquals(15, Settings.visualizationChangeInterval);
        assertEquals(app.getString(R.string.interval_seconds, 15),
                shown(open().get()).findPreference(key(R.string.key_visualization_change_interval)).getSummary().toString());
        assertTrue(Settings.enabledStyles.contains(VisualRenderer.Style.EqBars.ordinal()));
        assertFalse(Settings.enabledStyles.contains(VisualRenderer.Style.RetroGeo.ordinal()));
    }

    @Test
    public void theThemesListShowsTheBuiltInThemesAndAToggleAndAnEditComeBackIntoTheStoredList() {
        ActivityController<PrefsActivity> controller = open();
        PrefsActivity activity = controller.get();
        // Opens the themes list as a new fragment.
        shown(activity).findPreference("themes").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // A manual measure and layout makes the RecyclerView bind its view holders, which
        // findViewHolderForAdapterPosition needs.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The list holds one item more than there are built-in themes, and the first theme sits at
        // adapter position 1.
        assertEquals(ThemeDefaults.themes.length + 1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(1);
        assertEquals(ThemeDefaults.themes[0].name, ((TextView) first.itemView.findViewById(android.R.id.title)).getText().toString());

        first.itemView.performClick(); // turns the theme off
        first.itemView.findViewById(R.id.settings_button).performClick();
        PreferenceFragmentCompat theme = shown(activity);
        assertTrue(theme instanceof ThemeSettingsFragment);
        ((EditTextPreference) theme.findPreference(key(R.string.key_tmp_theme_name))).setText("Dusk");
        // The colour entry opens an AlertDialog whose view is an EditText; the hex typed there is
        // applied by the positive button.
        theme.findPreference(key(R.string.key_tmp_theme_mainColor)).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("#FF112233");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Popping back returns to the list.
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        // The list is expected to be in preferences once the activity pauses.
        controller.pause();

        // The stored JSON must show the edited name and colour on the first theme, which is
        // disabled, while the second theme stays enabled.
        ThemeList stored = ThemeList.Companion.fromJson(prefs.getString(key(R.string.key_themes), ""));
        assertEquals("Dusk", stored.themes.get(0).name);
        assertEquals(0xFF112233, stored.themes.get(0).baseColor);
        assertFalse(stored.themes.get(0).enabled);
        assertTrue(stored.themes.get(1).enabled);
    }

    @Test
    public void theShapePickerStoresTheShapeThatTheWallpaperReads() {
        WallpaperRun.startService();
        PrefsActivity activity = open().get();
        PreferenceFragmentCompat main = shown(activity);
        // The eq bars subscreen is entered the way a click on its rotation entry would enter it.
        activity.onPreferenceStartFragment(main, main.findPreference(key(R.string.key_eqbars_in_rotation)));
        PreferenceFragmentCompat eqBars = shown(activity);
        String[] picks = {"bar 5", "marker 3"};
        int[] keys = {R.string.key_eq_bar_shape, R.string.key_eq_marker_shape};
        for (int k = 0; k < 2; k++) {
            eqBars.findPreference(key(keys[k])).performClick();
            // Each shape entry must start ShapePickerActivity; the intent it starts is fed
            // straight into a built picker.
            Intent picker = shadowOf(app).getNextStartedActivity();
            assertEquals(ShapePickerActivity.class.getName(), picker.getComponent().getClassName());
            ShapePickerActivity shapes = Robolectric.buildActivity(ShapePickerActivity.class, picker).setup().get();
            // The content view's first child holds the rows.
            ViewGroup rows = (ViewGroup) ((ViewGroup) shapes.findViewById(android.R.id.content)).getChildAt(0);
            rows = (ViewGroup) rows.getChildAt(0);
            // bar 5: row 1, third button; marker 3: row 2, first button
            ((ViewGroup) rows.getChildAt(k == 0 ? 1 : 2)).getChildAt(k == 0 ? 2 : 0).performClick();
            // A pick must finish the picker and store strings such as "bar 5" in preferences.
            assertTrue(shapes.isFinishing());
            assertEquals(picks[k], prefs.getString(key(keys[k]), null));
        }

        // Loading must turn the stored strings into the numbers 5 and 3 in Settings.
        new PreferenceLoader(app).applyPreferences();

        assertEquals(5, Settings.eqBarShape);
        assertEquals(3, Settings.eqMarkerShape);
    }
}
