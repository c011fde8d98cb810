/*
 * Hosts the settings fragments, starting with MainSettingsFragment, and owns the state they share:
 * the theme list loaded in onCreate, an optional theme being edited, and a pending callback for
 * the record-audio permission request. Theme editing is a round trip through the default
 * SharedPreferences. beginThemeEdit writes every field of a theme to temporary keys and pushes
 * ThemeSettingsFragment. On each onPause, loadTempThemeFromPrefs copies those keys back into the
 * same Theme object, and saveThemes then stores the whole list as JSON. Preference clicks that
 * open sub-screens arrive in onPreferenceStartFragment, which builds the target fragment and
 * pushes it onto the back stack.
 */
package com.tordevan.audioglow.settings;

import app.beat.ThemeList;
import app.theme.HexIntJsonSerializer;
import app.theme.ResourceIds;
import app.theme.ThemeDefaults;

import android.Manifest;
import android.app.backup.BackupManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.tordevan.audioglow.R;
import com.tordevan.audioglow.core.Theme;
import com.tordevan.coveprefs.CovePrefs;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.badlogic.gdx.utils.JsonWriter;

import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PrefsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Set in onCreate. getCurrentThemes and saveThemes throw IllegalStateException while it is
     * null.
     */
    public ThemeList currentThemes;
    /**
     * Non-null while a theme edit is open. beginThemeEdit sets it; after clearTempTheme, onPause
     * stops writing back.
     */
    public Theme tempTheme;
    /**
     * Set by requestRecordAudioPermission and run from onRequestPermissionsResult. It is kept
     * after it runs.
     */
    public Function0<Unit> permissionCallback;

    /**
     * Writes the temporary keys into tempTheme in place, so the change is visible through every
     * reference to that Theme object. Returns false and reads nothing when no edit is open. Keys
     * that are absent fall back to the defaults given here, such as true for trackUseModMain.
     */
    public final boolean loadTempThemeFromPrefs() {
        Theme theme = this.tempTheme;
        if (theme == null) {
            return false;
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        theme.name = preferences.getString(getString(R.string.key_tmp_theme_name), "");
        theme.primaryColor = preferences.getInt(getString(R.string.key_tmp_theme_artistColor), 0);
        theme.fallbackColor = preferences.getInt(getString(R.string.key_tmp_theme_trackColor), 0);
        theme.useCustomColor = preferences.getBoolean(getString(R.string.key_tmp_theme_trackUseModMain), true);
        theme.baseColor = preferences.getInt(getString(R.string.key_tmp_theme_mainColor), 0);
        theme.lineWidth = preferences.getInt(getString(R.string.key_tmp_theme_numSecondary), 0);
        // accent.size is reset to 0 before one int per secondary colour key is read. Entries that
        // beginThemeEdit did not write come back as 0, or as a value left from an earlier edit.
        theme.accent.size = 0;
        // Because add appends after the reset, accent then holds exactly one entry per key in
        // secondaryColorKeys.
        for (int i : ResourceIds.secondaryColorKeys) {
            theme.accent.add(preferences.getInt(getString(i), 0));
        }
        theme.outlineColor = preferences.getInt(getString(R.string.key_tmp_theme_backgroundColor), 0);
        theme.invertColors = preferences.getBoolean(getString(R.string.key_tmp_theme_eqBarsMonochrome), false);
        theme.mirror = preferences.getBoolean(getString(R.string.key_tmp_theme_rgWashout), false);
        theme.animate = preferences.getBoolean(getString(R.string.key_tmp_theme_rgOmitSecondary), false);
        theme.showBars = preferences.getBoolean(getString(R.string.key_tmp_theme_auBright), false);
        theme.showMarkers = preferences.getBoolean(getString(R.string.key_tmp_theme_stMonochrome), false);
        theme.glowEnabled = preferences.getBoolean(getString(R.string.key_tmp_theme_phMonochrome), false);
        theme.blurEnabled = preferences.getBoolean(getString(R.string.key_tmp_theme_etMonochrome), false);
        return true;
    }

    public final boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Serializes the full theme list with HexIntJsonSerializer in minimal JSON output and stores
     * it under key_themes. apply writes it to disk in the background.
     */
    public final void saveThemes() {
        ThemeList themeList = this.currentThemes;
        if (themeList != null) {
            String json = new HexIntJsonSerializer(JsonWriter.OutputType.minimal).toJson(themeList, ThemeList.class, (Class) null);
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.key_themes), json).apply();
            return;
        }
        throw new IllegalStateException("currentThemes");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause during an open edit copies the temporary keys back and saves the list, not
        // only the final one.
        if (loadTempThemeFromPrefs()) {
            saveThemes();
        }
        // Backup is requested only when the activity is finishing, not on every pause.
        if (isFinishing()) {
            new BackupManager(this).dataChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Objects.requireNonNull(permissions);
        Objects.requireNonNull(grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1 is the request code used by requestRecordAudioPermission.
        if (requestCode == 1) {
            // The callback runs if any entry is granted. An empty grantResults array counts as
            // not granted.
            boolean granted = false;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                    break;
                }
            }
            if (!granted) {
                return;
            }
            if (this.permissionCallback != null) {
                this.permissionCallback.invoke();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When the intent carries this extra as true, the window is made fullscreen; otherwise the
        // default window flags stay.
        if (getIntent().getBooleanExtra("com.tordevan.audioglow.IS_fROM_FULLSCREEN", false)) {
            // FLAG_FORCE_NOT_FULLSCREEN is cleared so it cannot override FLAG_FULLSCREEN.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        setContentView(R.layout.single_fragment_activity);
        // Loaded before any fragment is added, so fragments that call getCurrentThemes find the
        // list.
        currentThemes = ThemeDefaults.loadThemes(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The first fragment is not added to the back stack, so pressing Back on it leaves the
        // activity.
        transaction.replace(R.id.fragment_wrapper, new MainSettingsFragment(), "MAIN");
        transaction.commit();
    }

    @Override
    public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        Objects.requireNonNull(preferenceFragmentCompat);
        Objects.requireNonNull(preference);
        // A list with an intent (the EQ shapes) opens its picker activity instead of the list.
        return preference.getIntent() != null || CovePrefs.onPreferenceDisplayDialog(preferenceFragmentCompat, preference);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat preferenceFragmentCompat, Preference preference) {
        Objects.requireNonNull(preferenceFragmentCompat);
        Objects.requireNonNull(preference);
        Fragment target = null;
        // VisualizationPreference sets its fragment to an empty string only during its button
        // click. This branch catches that preference first, so the empty name never reaches the
        // fragment factory.
        if (preference instanceof VisualizationPreference) {
            Bundle bundle = new Bundle();
            int preferenceResource = ((VisualizationPreference) preference).getPreferenceResource();
            // A resource of 0 leaves the bundle empty, so the fragment gets no
            // PREFERENCE_RESOURCE_EXTRA.
            if (preferenceResource != 0) {
                bundle.putInt("PREFERENCE_RESOURCE_EXTRA", preferenceResource);
            }
            VisualizationPreferenceFragment visualizationFragment = new VisualizationPreferenceFragment();
            target = visualizationFragment;
            visualizationFragment.setArguments(bundle);
        } else if (Objects.equals(preference.getFragment(), "ThemesSettingsFragment")) {
            target = new ThemesSettingsFragment();
        }
        if (target == null) {
            // Any other preference is built by class name from its fragment attribute through the
            // fragment factory.
            target = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), preference.getFragment());
        }
        pushFragment(preferenceFragmentCompat, target);
        // Always true, marking the navigation as handled here.
        return true;
    }

    public final void requestRecordAudioPermission(Function0<Unit> onGranted) {
        Objects.requireNonNull(onGranted);
        // A newer request replaces any earlier callback, so only the latest one can run.
        this.permissionCallback = onGranted;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
    }

    public final void pushFragment(Fragment caller, Fragment fragment) {
        // The caller becomes the target fragment, so the pushed fragment can reach the screen that
        // opened it.
        fragment.setTargetFragment(caller, 0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(R.id.fragment_wrapper, fragment, null);
        // Adds the transaction to the back stack without a name
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public final void clearTempTheme() {
        // After this, onPause no longer copies temporary keys back or saves the theme list.
        this.tempTheme = null;
    }

    /**
     * Starts an edit of theme. Its fields go to the same temporary keys that
     * loadTempThemeFromPrefs reads, and the object itself is kept as tempTheme to receive them
     * back.
     */
    public final void beginThemeEdit(Fragment fragment, Theme theme) {
        Objects.requireNonNull(fragment);
        Objects.requireNonNull(theme);
        this.tempTheme = theme;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putString(getString(R.string.key_tmp_theme_name), theme.name);
        edit.putInt(getString(R.string.key_tmp_theme_artistColor), theme.primaryColor);
        edit.putInt(getString(R.string.key_tmp_theme_trackColor), theme.fallbackColor);
        edit.putBoolean(getString(R.string.key_tmp_theme_trackUseModMain), theme.useCustomColor);
        edit.putInt(getString(R.string.key_tmp_theme_mainColor), theme.baseColor);
        edit.putInt(getString(R.string.key_tmp_theme_numSecondary), theme.lineWidth);
        // Only the first accent.size entries are written, and accent.size must not exceed
        // ResourceIds.secondaryColorKeys.length.
        for (int i = 0; i < theme.accent.size; i++) {
            edit.putInt(getString(ResourceIds.secondaryColorKeys[i]), theme.accent.get(i));
        }
        edit.putInt(getString(R.string.key_tmp_theme_backgroundColor), theme.outlineColor);
        edit.putBoolean(getString(R.string.key_tmp_theme_eqBarsMonochrome), theme.invertColors);
        edit.putBoolean(getString(R.string.key_tmp_theme_rgWashout), theme.mirror);
        edit.putBoolean(getString(R.string.key_tmp_theme_rgOmitSecondary), theme.animate);
        edit.putBoolean(getString(R.string.key_tmp_theme_auBright), theme.showBars);
        edit.putBoolean(getString(R.string.key_tmp_theme_stMonochrome), theme.showMarkers);
        edit.putBoolean(getString(R.string.key_tmp_theme_phMonochrome), theme.glowEnabled);
        edit.putBoolean(getString(R.string.key_tmp_theme_etMonochrome), theme.blurEnabled);
        // apply updates the in-memory preferences at once, so the keys can be read before the new
        // fragment is pushed.
        edit.apply();
        pushFragment(fragment, new ThemeSettingsFragment());
    }

    /**
     * Throws IllegalStateException while currentThemes is null, as before onCreate has run.
     */
    public final ThemeList getCurrentThemes() {
        ThemeList themeList = this.currentThemes;
        if (themeList != null) {
            return themeList;
        }
        throw new IllegalStateException("currentThemes");
    }
}
