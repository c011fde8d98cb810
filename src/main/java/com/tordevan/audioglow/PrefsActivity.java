/*
 * Builds the preference UI for the visualizer's settings: a fixed list of headers, and one
 * PreferenceScreen per header key, assembled through ScreenBuilder from static pref definitions.
 * Every pref object is a static field shared by all instances, so each screen build re-attaches
 * listeners, dependencies and children to the same objects. Themes are stored as '~'-separated
 * strings whose field order is set by eqThemePrefs and stringsThemePrefs; applyTheme writes them
 * back through an editor, and applyVisualizationStyle swaps the saved settings when the style
 * changes. Preference changes flow through onSharedPreferenceChanged into the dependency list
 * first and then into the prefs shown on screen. The describe* helpers turn stored colors and
 * color-source values into summary text.
 */
package com.tordevan.audioglow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.solrinia.prefs.ActionPref;
import com.solrinia.prefs.ActivityPref;
import com.solrinia.prefs.BooleanPref;
import com.solrinia.prefs.ColorPref;
import com.solrinia.prefs.HeaderInfo;
import com.solrinia.prefs.ListPref;
import com.solrinia.prefs.PlaceholderPref;
import com.solrinia.prefs.Pref;
import com.solrinia.prefs.PrefAction;
import com.solrinia.prefs.PrefGroup;
import com.solrinia.prefs.PrefHeader;
import com.solrinia.prefs.ProgramaticPreferencesActivity;
import com.solrinia.prefs.ScreenBuilder;
import com.solrinia.prefs.SliderPref;
import com.solrinia.prefs.StringPref;
import com.solrinia.prefs.SummarySource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Settings activity that also listens to its own SharedPreferences. Instances hold two
 * per-activity lists (the prefs on the current screen and the prefs with dependencies), while the
 * pref definitions and screen builders are static so other classes can call them with their own
 * PreferenceManager and lists.
 */
public class PrefsActivity extends ProgramaticPreferencesActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	// When false, reduced defaults are used and the upsell header may be shown.
	public static final boolean isFullVersion = true;
  /**
   * Static, so one dialog slot is shared by every instance and outlives a single activity; onPause
   * dismisses whatever is stored here.
   */
  static AlertDialog dialog;
  
  /**
   * Default shared preferences, set in onCreate and released as a listener in onDestroy; every
   * builder and refresh call reads from this object.
   */
  SharedPreferences prefs;
  Handler handler;
  
  /**
   * Prefs placed on the current screen; each ScreenBuilder is given this list, refreshPrefs walks
   * it, and onSharedPreferenceChanged forwards each change to every entry in it.
   */
  ArrayList activePrefs;
  /**
   * Prefs with a dependency on another pref; buildCustomizeThemeScreen hands this list to
   * setDependency, and every preference change calls updateDependency on each entry before the
   * active prefs are notified.
   */
  ArrayList changedPrefs;
  
  /**
   * Both lists are created here rather than in onCreate, so they are non-null before the base
   * class or any listener can reach them.
   */
  public PrefsActivity() {
    activePrefs = new ArrayList();
    changedPrefs = new ArrayList();
  }
  
  /**
   * "$" separates a nested class from its outer class in a Java binary name. Each header therefore
   * names a nested class of PrefFragments, such as
   * "com.tordevan.audioglow.PrefFragments$GeneralSettingsFragment".
   */
  final static String fragmentClassPrefix = "com.tordevan.audioglow.PrefFragments$";
  
  
  /**
   * Returns true when the package manager knows the named package; getPackageInfo throws
   * NameNotFoundException when it is absent, which is turned into false instead of being passed
   * up. Used only by the upsell check in buildHeaders.
   */
  private static boolean isAudioGlowInstalled(Context context){
    PackageManager manager = context.getPackageManager();
      try {
          return manager.getPackageInfo("com.tordevan.audioglow", 0) != null;
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
  }
  
  /**
   * Same check as isAudioGlowInstalled for a second package name, with package visibility so other
   * classes in this package can call it.
   */
  static boolean isAudioGlowFsInstalled(Context context){
    PackageManager manager = context.getPackageManager();
      try {
          return manager.getPackageInfo("com.tordevan.audioglowfs", 0) != null;
      } catch (PackageManager.NameNotFoundException e) {
          return false;
      }
  }  
  
  /**
   * Returns the header list in display order. Each header key given here must match a branch in
   * onHeaderKeySelected exactly, or that header will produce a null screen.
   */
  @Override
  protected final List buildHeaders() {
    final List headers = new ArrayList();
    // The key string identifies the header when it is selected; the class name is the nested
    // fragment class formed from fragmentClassPrefix, and the last argument is a layout resource,
    // where 0 leaves the default.
    headers.add(new PrefHeader(R.string.header_general, R.string.summ_header_general, "com.tordevan.audioglow.PrefsActivity:generalSettingsHeader", 
        fragmentClassPrefix + "GeneralSettingsFragment", 0));
    headers.add(new PrefHeader(R.string.header_visualization, R.string.summ_header_visualization, "com.tordevan.audioglow.PrefsActivity:visualizationHeader", 
        fragmentClassPrefix + "VisualizationFragment", R.layout.select_visualization_header));
    headers.add(new PrefHeader(R.string.header_customize_theme, R.string.summ_header_customize_theme, "com.tordevan.audioglow.PrefsActivity:customizeThemeHeader", 
        fragmentClassPrefix + "CustomizeThemeFragment", 0));
    headers.add(new PrefHeader(R.string.header_color_palete, R.string.summ_header_color_pallete, "com.tordevan.audioglow.PrefsActivity:colorPaletteHeader", 
        fragmentClassPrefix + "ColorPaletteFragment", 0));
    // Passing 0 as the summary resource gives this header no summary text.
    headers.add(new PrefHeader(R.string.header_theme_save, 0, "com.tordevan.audioglow.PrefsActivity:themesSaveLoadHeader", 
        fragmentClassPrefix + "ThemesSaveLoadFragment", 0));
    // All three tests must pass for the upsell header to appear. Because isFullVersion is true,
    // the first test is false, the rest are short-circuited, and the header is skipped.
    if (!isFullVersion && !isAudioGlowInstalled(this) && !defaultBgColorPref.getValue(prefs)) {
      headers.add(new PrefHeader(R.string.header_upsell, R.string.summ_header_upsell, 
          new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.tordevan.audioglow")), 
          R.layout.get_live_wallpaper_header));
    }
    // A new Random on each build, so the link header layout can differ every time the header list
    // is rebuilt.
    Random random = new Random();
    // Opens a store search through an ACTION_VIEW intent with a market URI. The layout uses two
    // separate draws: the first float below 0.33 gives the hive layout (about 33%); otherwise a
    // second draw above 0.5 gives flux (about 0.67 × 0.5 ≈ 33.5%), and the rest give embers (about
    // 33.5%).
    headers.add(new PrefHeader(R.string.header_cypher_cove, R.string.summ_header_cypher_cove, new Intent("android.intent.action.VIEW", Uri.parse("market://search?q=pub:\"Sample Studio\"")), 
        (random.nextFloat() < .33f ? R.layout.tordevan_link_header_hive : 
          random.nextFloat() > .50f ? R.layout.tordevan_link_header_flux : R.layout.tordevan_link_header_embers)));
    // Builds the store details URI from getPackageName, so it always names the package this build
    // runs as, paired with the key string "ratePressed".
    headers.add(new PrefHeader("market://details?id=" + getPackageName(), "ratePressed"));
    // Appends a header made with the no-argument constructor as the last entry of the list.
    headers.add(new PrefHeader());
    return headers;
  }
  
  /**
   * Sets up preferences before calling the base onCreate, then registers for change callbacks;
   * onDestroy undoes the registration.
   */
  @Override
  public void onCreate (Bundle savedInstanceState) {
    // Assigned before super.onCreate so that getPrefs and buildHeaders, which read this field,
    // find it set if the base class calls them while it is being created.
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    super.onCreate(savedInstanceState);
    handler = new Handler();
    // From here on, any write to the default preferences, including writes made by applyTheme,
    // reaches onSharedPreferenceChanged.
    prefs.registerOnSharedPreferenceChangeListener(this);
  }
  
  /**
   * Dismisses the shared static dialog when the activity pauses, so a dialog opened from a pref is
   * not left attached to a window that is going away.
   */
  @Override
  protected void onPause() {
    super.onPause();
    // dismiss can throw when the dialog's window no longer exists; the exception is swallowed so
    // onPause always finishes.
    if(dialog != null){
      try{dialog.dismiss();}
      catch (Exception e){}
    }
  }
  
  /**
   * Undoes onCreate's registration, then clears itemList on the application object before the base
   * teardown runs.
   */
  @Override
  protected void onDestroy() {
    // Without this call the preferences object would keep a reference to the destroyed activity
    // and keep calling it.
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    ((AudioGlowFSAndroidApplication)getApplication()).itemList = null;
    super.onDestroy();
  }
  
  /**
   * Maps a header key to its screen builder and installs the result. Each builder gets this
   * activity's theme, pane state and activePrefs list, so the built prefs land in the same list
   * that refreshPrefs and the change listener use.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected final void onHeaderKeySelected(String headerKey) {
    PreferenceManager pm = getPreferenceManager();
    PreferenceScreen screen = null;
    
    // Keys are compared with equals against the exact strings given in buildHeaders; a key that
    // matches no branch leaves screen null, and that null is what gets set.
    if(headerKey.equals("com.tordevan.audioglow.PrefsActivity:generalSettingsHeader")){
      screen = buildGeneralSettingsScreen(pm, this, prefs, getThemeResource(), isTwoPane(), isHeadersHidden(), activePrefs);
    }else if(headerKey.equals("com.tordevan.audioglow.PrefsActivity:visualizationHeader")){
      // Only the visualization screen looks up and activates its HeaderInfo, because its click
      // listeners receive the header so they can work with it when the style changes.
      HeaderInfo p = findHeader(headerKey);
      setActiveHeader(p);
      screen = buildVisualizationScreen(p, pm, this, prefs, getThemeResource(), isTwoPane(), isHeadersHidden(), activePrefs);
    }else if(headerKey.equals("com.tordevan.audioglow.PrefsActivity:themesSaveLoadHeader")){
      screen = buildThemesScreen(pm, this, prefs, getThemeResource(), isTwoPane(), isHeadersHidden(), activePrefs);
    }else if(headerKey.equals("com.tordevan.audioglow.PrefsActivity:customizeThemeHeader")){
      screen = buildCustomizeThemeScreen(pm, this, prefs, getThemeResource(), isTwoPane(), isHeadersHidden(), activePrefs, changedPrefs);
    }else if(headerKey.equals("com.tordevan.audioglow.PrefsActivity:colorPaletteHeader")){
      screen = buildColorsScreen(pm, this, prefs, getThemeResource(), isTwoPane(), isHeadersHidden(), activePrefs);
    }
    // Refreshes every pref in activePrefs against the current preferences before the screen is
    // shown, so summaries reflect stored values.
    refreshPrefs();
    // Installs the new screen; the deprecated PreferenceActivity API is used on purpose, as the
    // SuppressWarnings annotation shows.
    this.setPreferenceScreen(screen);
  }
 
 /**
  * Builds the palette screen from three pref groups: ten single colors, three full/empty battery
  * pairs and three plugged/unplugged pairs. Each group is added, given a listener, attached to the
  * builder, and only then filled with its ColorPrefs.
  */
 static PreferenceScreen buildColorsScreen(PreferenceManager pm, PreferenceActivity activity, 
     SharedPreferences prefs, int themeId, boolean twoPane, boolean headersHidden, ArrayList activePrefs){
   
   ScreenBuilder builder = new ScreenBuilder(pm, activity, prefs, themeId, twoPane, headersHidden, activePrefs);
   
   // The false argument is passed for all three groups here; the order add, setListener, attach,
   // addColorPref is kept for each group.
   builder.addPref(singleColorsPref, false);
   // A new listener object is set on the static group on every build, replacing the one from any
   // earlier build.
   singleColorsPref.setListener(new SingleColorsListener());
   singleColorsPref.attach(builder);
   singleColorsPref.addColorPref(colorPref1);
   singleColorsPref.addColorPref(colorPref2);
   singleColorsPref.addColorPref(colorPref3);
   singleColorsPref.addColorPref(colorPref4);
   singleColorsPref.addColorPref(colorPref5);
   singleColorsPref.addColorPref(colorPref6);
   singleColorsPref.addColorPref(colorPref7);
   singleColorsPref.addColorPref(colorPref8);
   singleColorsPref.addColorPref(colorPref9);
   singleColorsPref.addColorPref(colorPref10);
   
   // Battery colors are added as full then empty for each slot, the same pairing
   // describeBatteryColors and describeColorSource read.
   builder.addPref(batteryColorsPref, false);
   batteryColorsPref.setListener(new BatteryColorsListener());
   batteryColorsPref.attach(builder);
   batteryColorsPref.addColorPref(batteryColor1FullPref);  
   batteryColorsPref.addColorPref(batteryColor1EmptyPref);
   batteryColorsPref.addColorPref(batteryColor2FullPref);
   batteryColorsPref.addColorPref(batteryColor2EmptyPref);
   batteryColorsPref.addColorPref(batteryColor3FullPref);
   batteryColorsPref.addColorPref(batteryColor3EmptyPref);

   // Plugged and unplugged colors alternate per slot, matching the pairs read by
   // describePluggedColors and describeColorSource.
   builder.addPref(pluggedColorsPref, false);
   pluggedColorsPref.setListener(new PluggedColorsListener());
   pluggedColorsPref.attach(builder);
   pluggedColorsPref.addColorPref(pluggedColor1Pref);
   pluggedColorsPref.addColorPref(unpluggedColor1Pref);
   pluggedColorsPref.addColorPref(pluggedColor2Pref);
   pluggedColorsPref.addColorPref(unpluggedColor2Pref);
   pluggedColorsPref.addColorPref(pluggedColor3Pref);
   pluggedColorsPref.addColorPref(unpluggedColor3Pref);

   // The finished screen is taken from the builder; the group prefs stay attached to this builder
   // until the next build.
   return builder.screen;
 }
  
 /**
  * Builds the theme customization screen for the current visualization style: value 0 gives the
  * equalizer layout and value 1 the strings layout. Any other value leaves the screen empty.
  */
 static PreferenceScreen buildCustomizeThemeScreen (PreferenceManager pm, PreferenceActivity activity, 
     SharedPreferences prefs, int themeId, boolean twoPane, boolean headersHidden, ArrayList activePrefs, ArrayList changedPrefs){ 
   
   // The style is stored as a string and parsed here; a stored value that is not an integer makes
   // parseInt throw NumberFormatException.
   int visualization = Integer.parseInt(visualizationStylePref.getValue(prefs));
   ScreenBuilder builder = new ScreenBuilder(pm, activity, prefs, themeId, twoPane, headersHidden, activePrefs);

   // Equalizer layout: an appearance category, then a color category whose sources are linked to
   // colorsToBlendPref, then particle, touch, background and text colors.
   if (visualization == 0) {
     PreferenceCategory cat = new PreferenceCategory(activity);
     cat.setTitle(R.string.cat_appearance);
     builder.addPreference(cat);
     builder.addPref(barShapePref);
     builder.addPref(markerShapePref);
     builder.addPref(reflectionBrightnessPref);
     builder.addPref(particlesPref);
   
     PreferenceCategory cat2 = new PreferenceCategory(activity);
     cat2.setTitle(R.string.cat_colors_to_use);
     builder.addPreference(cat2);
     builder.addPref(colorsToBlendPref);
     // The first color source gets no dependency, so it stays tied to no other pref whatever count
     // colorsToBlendPref holds.
     builder.addPref(colorSource1Pref, true);
     colorSource1Pref.setListener(new FirstColorListener());
     builder.addPref(colorSource2Pref, true);
     colorSource2Pref.setListener(new SecondColorListener());
     // The dependency lists the colorsToBlendPref values for which this source applies, and
     // registers the source in changedPrefs so later changes call its updateDependency.
     colorSource2Pref.setDependency(colorsToBlendPref, changedPrefs, "2", "3", "4", "6");
     builder.addPref(colorSource3Pref, true);
     colorSource3Pref.setListener(new ThirdColorListener());
     // Each later source lists fewer values. With colorsToBlendPref at "4", the value is found in
     // the lists for sources 2, 3 and 4 but not for 5 or 6; with "6", all five lists contain it.
     colorSource3Pref.setDependency(colorsToBlendPref, changedPrefs, "3", "4", "6");
     builder.addPref(colorSource4Pref, true);
     colorSource4Pref.setListener(new FourthColorListener());
     colorSource4Pref.setDependency(colorsToBlendPref, changedPrefs, "4", "6");
     builder.addPref(colorSource5Pref, true);
     colorSource5Pref.setListener(new FifthColorListener());
     // Sources 5 and 6 list only "6", so they are grouped together and apply only at the largest
     // count.
     colorSource5Pref.setDependency(colorsToBlendPref, changedPrefs, "6");
     builder.addPref(colorSource6Pref, true);
     colorSource6Pref.setListener(new SixthColorListener());
     colorSource6Pref.setDependency(colorsToBlendPref, changedPrefs, "6");
     builder.addPref(bigParticleColorSourcePref, false);
     bigParticleColorSourcePref.setListener(new BigParticleListener());
     builder.addPref(smallParticleColorSourcePref, false);
     smallParticleColorSourcePref.setListener(new SmallParticleListener());
     builder.addPref(touchTintPref);
     builder.addPref(touchColorSourcePref, true);
     touchColorSourcePref.setListener(new TouchColorListener());
     // The touch color source depends on touchTintPref with no values given, and is added to
     // changedPrefs like the blended sources.
     touchColorSourcePref.setDependency(touchTintPref, changedPrefs);
     builder.addPref(bgColorSourcePref, false);
     bgColorSourcePref.setListener(new BgColorListener());
     builder.addPref(subtractiveModePref);

     builder.addPref(artistNameColorSourcePref);
     artistNameColorSourcePref.setListener(new ArtistNameListener());
     builder.addPref(trackNameColorSourcePref);
     trackNameColorSourcePref.setListener(new TrackNameListener());
   } else if (visualization == 1) {

     // Strings layout: only a color category, with one color-source pref per string layer and text
     // element, followed by the subtractive mode switch.
     PreferenceCategory cat2 = new PreferenceCategory(activity);
     cat2.setTitle(R.string.cat_colors_to_use);
     builder.addPreference(cat2);
     builder.addPref(rearStringColorSourcePref);
     rearStringColorSourcePref.setListener(new RearStringListener());
     builder.addPref(midStringColorSourcePref);
     midStringColorSourcePref.setListener(new MidStringListener());
     builder.addPref(frontStringColorSourcePref);
     frontStringColorSourcePref.setListener(new FrontStringListener());
     builder.addPref(bgStringColorSourcePref);
     bgStringColorSourcePref.setListener(new BgStringListener());
     builder.addPref(secondaryBgColorSourcePref);
     secondaryBgColorSourcePref.setListener(new SecondaryBgListener());
     builder.addPref(bgParticlesColorSourcePref);
     bgParticlesColorSourcePref.setListener(new BgParticlesListener());
     builder.addPref(artistStringColorSourcePref);
     artistStringColorSourcePref.setListener(new ArtistStringListener());
     builder.addPref(trackStringColorSourcePref);
     trackStringColorSourcePref.setListener(new TrackStringListener());
     builder.addPref(stringsSubtractiveModePref);

   } 
   // For a style other than 0 or 1, neither branch adds anything and the builder's screen is
   // returned as it stands.
   return builder.screen;
 }
  
  /**
   * Builds the save and load theme screen. The save group gets the ten save prefs of the current
   * style; the load group always gets the same ten action prefs, but their action and their
   * summary source both depend on the style.
   */
  static PreferenceScreen buildThemesScreen(PreferenceManager pm, PreferenceActivity activity, 
      SharedPreferences prefs, int themeId, boolean twoPane, boolean headersHidden, ArrayList activePrefs){

    // Same parse as in the other builders; the value chooses both the save children and the
    // summary source of each load entry.
    int visualization = Integer.parseInt(visualizationStylePref.getValue(prefs));
    ScreenBuilder builder = new ScreenBuilder(pm, activity, prefs, themeId, twoPane, headersHidden, activePrefs);   
    
    // Each group is added before attach and before its children are added, the same order used in
    // buildColorsScreen.
    builder.addPref(saveThemePref);
    saveThemePref.attach(builder);
    // Eq and strings save prefs share the THEME_A_KEY..THEME_J_KEY extras but use different
    // preference keys, so the two styles keep separate theme names under the same ten slots.
    if(visualization == 0){
      saveThemePref.addChild(themeASavePref);
      saveThemePref.addChild(themeBSavePref);
      saveThemePref.addChild(themeCSavePref);
      saveThemePref.addChild(themeDSavePref);
      saveThemePref.addChild(themeESavePref);
      saveThemePref.addChild(themeFSavePref);
      saveThemePref.addChild(themeGSavePref);
      saveThemePref.addChild(themeHSavePref);
      saveThemePref.addChild(themeISavePref);
      saveThemePref.addChild(themeJSavePref);
    }else if(visualization == 1){
      saveThemePref.addChild(stringsThemeASavePref);
      saveThemePref.addChild(stringsThemeBSavePref);
      saveThemePref.addChild(stringsThemeCSavePref);
      saveThemePref.addChild(stringsThemeDSavePref);
      saveThemePref.addChild(stringsThemeESavePref);
      saveThemePref.addChild(stringsThemeFSavePref);
      saveThemePref.addChild(stringsThemeGSavePref);
      saveThemePref.addChild(stringsThemeHSavePref);
      saveThemePref.addChild(stringsThemeISavePref);
      saveThemePref.addChild(stringsThemeJSavePref);
    }

    builder.addPref(loadThemePref);
    loadThemePref.attach(builder);
    
    // Each load entry is paired with a ThemeLoadPreference action built for its own THEME_*_KEY
    // and the current style, so pressing it calls applyTheme for that slot and style.
    loadThemePref.addChild(themeALoadPref, createThemeLoadPref(activity, R.string.theme_a, prefs, 
        "THEME_A_KEY", visualization));
    loadThemePref.addChild(themeBLoadPref, createThemeLoadPref(activity, R.string.theme_b, prefs, 
        "THEME_B_KEY", visualization));
    loadThemePref.addChild(themeCLoadPref, createThemeLoadPref(activity, R.string.theme_c, prefs, 
        "THEME_C_KEY", visualization));
    loadThemePref.addChild(themeDLoadPref, createThemeLoadPref(activity, R.string.theme_d, prefs, 
        "THEME_D_KEY", visualization));
    loadThemePref.addChild(themeELoadPref, createThemeLoadPref(activity, R.string.theme_e, prefs, 
        "THEME_E_KEY", visualization));
    loadThemePref.addChild(themeFLoadPref, createThemeLoadPref(activity, R.string.theme_f, prefs, 
        "THEME_F_KEY", visualization));
    loadThemePref.addChild(themeGLoadPref, createThemeLoadPref(activity, R.string.theme_g, prefs, 
        "THEME_G_KEY", visualization));
    loadThemePref.addChild(themeHLoadPref, createThemeLoadPref(activity, R.string.theme_h, prefs, 
        "THEME_H_KEY", visualization));
    loadThemePref.addChild(themeILoadPref, createThemeLoadPref(activity, R.string.theme_i, prefs, 
        "THEME_I_KEY", visualization));
    loadThemePref.addChild(themeJLoadPref, createThemeLoadPref(activity, R.string.theme_j, prefs, 
        "THEME_J_KEY", visualization));
    
    // Each load entry shows the name held by the matching save pref of the current style, so a
    // slot saved as "Fire" under strings is labeled from stringsThemeISavePref.
    if(visualization == 0){
      themeALoadPref.setSummarySource(createSourceDependentPref(prefs, themeASavePref));
      themeBLoadPref.setSummarySource(createSourceDependentPref(prefs, themeBSavePref));
      themeCLoadPref.setSummarySource(createSourceDependentPref(prefs, themeCSavePref));
      themeDLoadPref.setSummarySource(createSourceDependentPref(prefs, themeDSavePref));
      themeELoadPref.setSummarySource(createSourceDependentPref(prefs, themeESavePref));
      themeFLoadPref.setSummarySource(createSourceDependentPref(prefs, themeFSavePref));
      themeGLoadPref.setSummarySource(createSourceDependentPref(prefs, themeGSavePref));
      themeHLoadPref.setSummarySource(createSourceDependentPref(prefs, themeHSavePref));
      themeILoadPref.setSummarySource(createSourceDependentPref(prefs, themeISavePref));
      themeJLoadPref.setSummarySource(createSourceDependentPref(prefs, themeJSavePref));
    }else if(visualization == 1){
      themeALoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeASavePref));
      themeBLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeBSavePref));
      themeCLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeCSavePref));
      themeDLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeDSavePref));
      themeELoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeESavePref));
      themeFLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeFSavePref));
      themeGLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeGSavePref));
      themeHLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeHSavePref));
      themeILoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeISavePref));
      themeJLoadPref.setSummarySource(createSourceDependentPref(prefs, stringsThemeJSavePref));
    }
    
    // For a style other than 0 or 1, the save group has no children and the load entries have no
    // summary source set.
    return builder.screen;
  }

  /**
   * Switches the visualization style while keeping each style's settings: the current settings are
   * saved under the old style's last-used name, the style value is changed, and the new style's
   * last-used settings are applied.
   */
  public static void applyVisualizationStyle(int visualization, SharedPreferences prefs){
    // Reads the style before it is overwritten, since the save step needs the old value.
    int oldVis = Integer.parseInt(visualizationStylePref.getValue(prefs));
    // Example: switching from 0 to 1 saves under "eq_lastUsedThemeSettings" with style 0, and then
    // loads "strings_lastUsedThemeSettings" with style 1.
    SaveThemeActivity.saveTheme(oldVis == 0 ? 
        "eq_lastUsedThemeSettings" : "strings_lastUsedThemeSettings", prefs, oldVis);
    // Written through the pref before applyTheme runs, so the style change happens before the new
    // theme's values are committed.
    visualizationStylePref.setValue(Integer.toString(visualization), prefs);
    // On the first switch to a style, no string is stored under its last-used name, so applyTheme
    // falls through every THEME_*_KEY test and uses that style's final fallback preset.
    applyTheme(prefs, visualization == 0 ? 
        "eq_lastUsedThemeSettings" : "strings_lastUsedThemeSettings", visualization);
  }
  
  /**
   * Builds the screen that picks the visualization style and shows that style's basic settings.
   * The two style rows are plain Preferences whose layout marks which one is selected.
   */
  static PreferenceScreen buildVisualizationScreen (HeaderInfo header, PreferenceManager pm, PreferenceActivity activity, 
      SharedPreferences prefs, int themeId, boolean twoPane, boolean headersHidden, ArrayList activePrefs){
    
    int visualization = Integer.parseInt(visualizationStylePref.getValue(prefs));
    // Both flags are false for any style other than 0 or 1, which gives two unselected rows and no
    // settings category.
    final boolean eqSelected = visualization == 0;
    final boolean stringsSelected = visualization == 1;
    
    ScreenBuilder builder = new ScreenBuilder(pm, activity, prefs, themeId, twoPane, headersHidden, activePrefs);
    
    PreferenceCategory cat0 = new PreferenceCategory(activity);
    cat0.setTitle(R.string.cat_visualization);
    builder.addPreference(cat0);
    
    // The equalizer row uses the selected layout only when the style is 0.
    Preference pref = new Preference(activity);
    pref.setLayoutResource((eqSelected ? R.layout.vis_style_eqbars_pref : R.layout.vis_style_eqbars_unselected_pref));
    pref.setTitle(R.string.equalizer_visualization);
    // The equalizer row gets a click listener only when it is not selected, so tapping the current
    // style does nothing.
    if(!eqSelected) pref.setOnPreferenceClickListener(new VisualizationEqListener(prefs, header));
    builder.addPreference(pref);
    
    pref = new Preference(activity);
    pref.setLayoutResource((stringsSelected ? R.layout.vis_style_strings_pref : R.layout.vis_style_strings_unselected_pref));
    pref.setTitle(R.string.strings_visualization);
    // The strings row always gets a listener and is told whether it is already selected, leaving
    // that listener to decide what a tap does in each case.
    pref.setOnPreferenceClickListener(new VisualizationStringsListener(activity, prefs, stringsSelected, header));
    builder.addPreference(pref);
    
    // Only one of these two blocks can run, because the style holds a single value.
    if(eqSelected){
      PreferenceCategory cat1 = new PreferenceCategory(activity);
      cat1.setTitle(R.string.cat_equalizer_basic);
      builder.addPreference(cat1);
      builder.addPref(horizonGlowModePref);
      builder.addPref(horizonHeightPref);
      builder.addPref(textHeightPref);
      builder.addPref(landscapeZoomPref);
      builder.addPref(portraitZoomPref);
    }
    
    if(stringsSelected){
      PreferenceCategory cat1 = new PreferenceCategory(activity);
      cat1.setTitle(R.string.cat_strings_basic);
      builder.addPreference(cat1);
      builder.addPref(stringsParticleAmountPref);
      builder.addPref(stringsTextHeightPref);
      builder.addPref(stringsTouchAlwaysPref);
      builder.addPref(stringsAutoAnimateTempoPref);
    }
    return builder.screen;
  }
  
  /**
   * Builds the general settings screen in three categories: interface, volume and settings. Its
   * content does not depend on the visualization style.
   */
  static PreferenceScreen buildGeneralSettingsScreen (PreferenceManager pm, PreferenceActivity activity, 
      SharedPreferences prefs, int themeId, boolean twoPane, boolean headersHidden, ArrayList activePrefs){
    
    ScreenBuilder builder = new ScreenBuilder(pm, activity, prefs, themeId, twoPane, headersHidden, activePrefs);

    PreferenceCategory cat1 = new PreferenceCategory(activity);
    cat1.setTitle(R.string.cat_interface);
    builder.addPreference(cat1);
    builder.addPref(showMetaPref);
    builder.addPref(autoAnimatePref);
    
    PreferenceCategory cat3 = new PreferenceCategory(activity);
    cat3.setTitle(R.string.cat_volume);
    builder.addPreference(cat3);
    builder.addPref(ignoreVolumePref);
    builder.addPref(valueScalePref);
    
    PreferenceCategory cat4 = new PreferenceCategory(activity);
    cat4.setTitle(R.string.cat_settings);
    builder.addPreference(cat4);
    builder.addPref(pseudoscrollingPref);
    // The triple tap pref is added with the false argument, unlike the other prefs on this screen.
    builder.addPref(tripleTapPref, false);

    return builder.screen;
  }
  
  @Override
  protected final SharedPreferences getPrefs() {
    return prefs;
  }
  
  /**
   * Reads the first attribute of PrefsStyleable.attrs from the current theme and returns its
   * resource id, or 0 if the theme does not set it.
   */
  @Override
  protected final int getThemeResource() {
    // The TypedArray must be recycled after use, so the id is copied into a local before recycle
    // is called.
    TypedArray ta = obtainStyledAttributes(PrefsStyleable.attrs);
    int resId = ta.getResourceId(0, 0);
    ta.recycle();
    return resId;
  }
  
  /**
   * Calls refresh on every pref in activePrefs; the list is raw, so the cast to ArrayList<Pref>
   * assumes only Pref objects are ever added to it.
   */
  protected final void refreshPrefs() {
    for (Pref pref : (ArrayList<Pref>) activePrefs)
      pref.refresh(this, prefs);
  }
  
  // Summary text for the plugged/unplugged color pairs.
  static CharSequence describePluggedColors() {
    // All six pairs read from the SharedPreferences held by pluggedColor1Pref. Each plugged color
    // is described with true and its unplugged partner with false, and each pair ends with a
    // space.
    SharedPreferences localPref = pluggedColor1Pref.getSharedPrefs();
    return TextUtils.concat(pluggedColor1Pref.describe(true, localPref), unpluggedColor1Pref.describe(false, localPref), " ",
        pluggedColor2Pref.describe(true, localPref), unpluggedColor2Pref.describe(false, localPref), " ",
        pluggedColor3Pref.describe(true, localPref), unpluggedColor3Pref.describe(false, localPref), " ");
  }
  
  // Summary text for the battery full/empty color pairs.
  static CharSequence describeBatteryColors() {
    // Each pair is formatted by ColorPref.describePair with its slot label "1", "2" or "3",
    // followed by a space, so the text has three entries in slot order.
    SharedPreferences localPref = batteryColor1FullPref.getSharedPrefs();
    return TextUtils.concat(ColorPref.describePair(batteryColor1FullPref.getValue(localPref), batteryColor1EmptyPref.getValue(localPref), "1"), " ",
        ColorPref.describePair(batteryColor2FullPref.getValue(localPref), batteryColor2EmptyPref.getValue(localPref), "2"), " ",
        ColorPref.describePair(batteryColor3FullPref.getValue(localPref), batteryColor3EmptyPref.getValue(localPref), "3"), " ");
  }
  
  // Summary text listing all single colors.
  static CharSequence describeSingleColors() {
    // Starts from an empty sequence and reads through the SharedPreferences held by colorPref1.
    SharedPreferences localPref = colorPref1.getSharedPrefs();
    CharSequence description = "";
    // Appends each of the ten colors with a trailing space, in colorPrefs order.
    for (ColorPref colorPref : colorPrefs)
      description = TextUtils.concat(description, colorPref.describe(true, localPref), " ");
    return description;
  }
  
  // Summary text for a color source pref: its colors followed by its value.
  static CharSequence describeSourcePref(StringPref sourcePref) {
    // Puts the colors the source points to ahead of the raw stored value. Example: a value of
    // "Single 3" gives colorPref3's description, a space, then "Single 3"; "None" gives an empty
    // description, then " None".
    return TextUtils.concat(describeColorSource(sourcePref.getValue(sourcePref.getSharedPrefs()), sourcePref.getSharedPrefs()), " ",
        sourcePref.getValue(sourcePref.getSharedPrefs()));
  }
  
  // Preferences
  public static com.solrinia.prefs.BooleanPref defaultBgColorPref = new BooleanPref("defaultBgColorMode", false, Pref.SummaryMode.NoneOrCustom, 0, 0);
  
  /**
   * Group whose children are the save prefs; buildThemesScreen adds the eq or strings set
   * depending on the style.
   */
  public static com.solrinia.prefs.PrefGroup saveThemePref = new PrefGroup(Pref.SummaryMode.String, R.string.save_theme, R.string.summ_save_theme);
  /**
   * Each save pref stores a theme name under its own key, with a default name, and passes its
   * THEME_*_KEY slot to SaveThemeActivity.
   */
  public static com.solrinia.prefs.ActivityPref  themeASavePref = new ActivityPref("themeASaveWithName", "Rainbow", Pref.SummaryMode.Value, R.string.theme_a, SaveThemeActivity.class, "THEME_A_KEY");
  public static com.solrinia.prefs.ActivityPref  themeBSavePref = new ActivityPref("themeBSaveWithName", "Blue", Pref.SummaryMode.Value, R.string.theme_b, SaveThemeActivity.class, "THEME_B_KEY");
  public static com.solrinia.prefs.ActivityPref  themeCSavePref = new ActivityPref("themeCSaveWithName", "All blue", Pref.SummaryMode.Value, R.string.theme_c, SaveThemeActivity.class, "THEME_C_KEY");
  public static com.solrinia.prefs.ActivityPref  themeDSavePref = new ActivityPref("themeDSaveWithName", "Rainbow - pale", Pref.SummaryMode.Value, R.string.theme_d, SaveThemeActivity.class, "THEME_D_KEY");
  public static com.solrinia.prefs.ActivityPref  themeESavePref = new ActivityPref("themeESaveWithName", "Rainbow - simple", Pref.SummaryMode.Value, R.string.theme_e, SaveThemeActivity.class, "THEME_E_KEY");
  public static com.solrinia.prefs.ActivityPref  themeFSavePref = new ActivityPref("themeFSaveWithName", "Embers", Pref.SummaryMode.Value, R.string.theme_f, SaveThemeActivity.class, "THEME_F_KEY");
  public static com.solrinia.prefs.ActivityPref  themeGSavePref = new ActivityPref("themeGSaveWithName", "Red and blue stripes", Pref.SummaryMode.Value, R.string.theme_g, SaveThemeActivity.class, "THEME_G_KEY");
  public static com.solrinia.prefs.ActivityPref  themeHSavePref = new ActivityPref("themeHSaveWithName", "Purple", Pref.SummaryMode.Value, R.string.theme_h, SaveThemeActivity.class, "THEME_H_KEY");
  public static com.solrinia.prefs.ActivityPref  themeISavePref = new ActivityPref("themeISaveWithName", "Fire", Pref.SummaryMode.Value, R.string.theme_i, SaveThemeActivity.class, "THEME_I_KEY");
  public static com.solrinia.prefs.ActivityPref  themeJSavePref = new ActivityPref("themeJSaveWithName", "Matrix", Pref.SummaryMode.Value, R.string.theme_j, SaveThemeActivity.class, "THEME_J_KEY");
  
  /**
   * Strings-style save prefs use the same ten slot keys as the eq set but separate preference keys
   * and default names.
   */
  public static com.solrinia.prefs.ActivityPref  stringsThemeASavePref = new ActivityPref("stringsThemeASaveWithName", "Red on black", Pref.SummaryMode.Value, R.string.theme_a, SaveThemeActivity.class, "THEME_A_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeBSavePref = new ActivityPref("stringsThemeBSaveWithName", "Blue tones", Pref.SummaryMode.Value, R.string.theme_b, SaveThemeActivity.class, "THEME_B_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeCSavePref = new ActivityPref("stringsThemeCSaveWithName", "Fire", Pref.SummaryMode.Value, R.string.theme_c, SaveThemeActivity.class, "THEME_C_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeDSavePref = new ActivityPref("stringsThemeDSaveWithName", "Green tones", Pref.SummaryMode.Value, R.string.theme_d, SaveThemeActivity.class, "THEME_D_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeESavePref = new ActivityPref("stringsThemeESaveWithName", "Primary colors", Pref.SummaryMode.Value, R.string.theme_e, SaveThemeActivity.class, "THEME_E_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeFSavePref = new ActivityPref("stringsThemeFSaveWithName", "Purple tones", Pref.SummaryMode.Value, R.string.theme_f, SaveThemeActivity.class, "THEME_F_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeGSavePref = new ActivityPref("stringsThemeGSaveWithName", "Red and blue", Pref.SummaryMode.Value, R.string.theme_g, SaveThemeActivity.class, "THEME_G_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeHSavePref = new ActivityPref("stringsThemeHSaveWithName", "Cool tones", Pref.SummaryMode.Value, R.string.theme_h, SaveThemeActivity.class, "THEME_H_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeISavePref = new ActivityPref("stringsThemeISaveWithName", "Red on white", Pref.SummaryMode.Value, R.string.theme_i, SaveThemeActivity.class, "THEME_I_KEY");
  public static com.solrinia.prefs.ActivityPref  stringsThemeJSavePref = new ActivityPref("stringsThemeJSaveWithName", "Cotton candy", Pref.SummaryMode.Value, R.string.theme_j, SaveThemeActivity.class, "THEME_J_KEY");


  /**
   * Group holding the ten load actions; their actions and summaries are set per build in
   * buildThemesScreen.
   */
  public static com.solrinia.prefs.PrefGroup loadThemePref = new PrefGroup(Pref.SummaryMode.String, R.string.load_theme, R.string.summ_load_theme);
  /**
   * Load entries have no preference key; their summary comes from the source set in
   * buildThemesScreen and their action from createThemeLoadPref.
   */
  public static com.solrinia.prefs.ActionPref themeALoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_a);
  public static com.solrinia.prefs.ActionPref themeBLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_b);
  public static com.solrinia.prefs.ActionPref themeCLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_c);
  public static com.solrinia.prefs.ActionPref themeDLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_d);
  public static com.solrinia.prefs.ActionPref themeELoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_e);
  public static com.solrinia.prefs.ActionPref themeFLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_f);
  public static com.solrinia.prefs.ActionPref themeGLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_g);
  public static com.solrinia.prefs.ActionPref themeHLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_h);
  public static com.solrinia.prefs.ActionPref themeILoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_i);
  public static com.solrinia.prefs.ActionPref themeJLoadPref = new ActionPref(Pref.SummaryMode.NoneOrCustom, R.string.theme_j);
  
  /**
   * General and control prefs follow. Slider prefs take a stored default, labels and a maximum,
   * and list prefs map a choices array to a values array.
   */
  public static com.solrinia.prefs.ListPref controlModePref = new ListPref("controlsMode", "headset", Pref.SummaryMode.ArrayValue, R.string.control_mode, R.array.controls_mode_choices, R.array.controls_mode_values);
  public static com.solrinia.prefs.BooleanPref gestureControlsPref = new BooleanPref("gestureControls", false, Pref.SummaryMode.String, R.string.gesture_controls, R.string.summ_gesture_controls);
  public static com.solrinia.prefs.ActivityPref externalMusicAppPref = new ActivityPref("externalMusicApp", "com.google.android.music", Pref.SummaryMode.Value, R.string.external_app, ExternalMusicAppChooserActivity.class, null);
  public static com.solrinia.prefs.BooleanPref autoHideControlsPref = new BooleanPref("autoHideControls", true, Pref.SummaryMode.NoneOrCustom, R.string.auto_hide_controls, 0);
  public static com.solrinia.prefs.BooleanPref ignoreVolumePref = new BooleanPref("ignoreVolume", true, Pref.SummaryMode.String, R.string.ignore_volume, R.string.summ_ignore_volume);
  public static com.solrinia.prefs.SliderPref valueScalePref = new SliderPref("valueScale", 100, Pref.SummaryMode.ValueInFormattedString, R.string.value_scale, R.string.summ_value_scale, R.string.value_scale_dialog_title, R.string.value_scale_label_lower, R.string.value_scale_label_upper, 500, true);
  /**
   * Declared as StringPref but created as a ListPref with no title or arrays; it holds the style
   * as "0" or "1", and every screen builder and applyVisualizationStyle parse it with
   * Integer.parseInt.
   */
  public static com.solrinia.prefs.StringPref visualizationStylePref = new ListPref("visualizationStyle", Integer.toString(0), Pref.SummaryMode.NoneOrCustom, 0, 0, 0);
  /**
   * Two boolean flags with no title, not placed on any screen built here.
   */
  public static com.solrinia.prefs.BooleanPref freeTrialAvailablePref = new BooleanPref("stringsFreeTrialAvailable", true, Pref.SummaryMode.NoneOrCustom, 0, 0);
  public static com.solrinia.prefs.BooleanPref freeTrialActivePref = new BooleanPref("stringsFreeTrialActive", false, Pref.SummaryMode.NoneOrCustom, 0, 0);
  
  /**
   * Strings-style basic settings shown by buildVisualizationScreen when the style is 1.
   */
  public static com.solrinia.prefs.SliderPref stringsParticleAmountPref = new SliderPref("stringsNumParticles", 70, Pref.SummaryMode.NoneOrCustom, R.string.strings_particle_amount, 0, R.string.strings_particle_amount, R.string.strings_dialog_particle_amount_none, R.string.strings_dialog_particle_amount_many, 100, false);
  public static com.solrinia.prefs.BooleanPref stringsTouchAlwaysPref = new BooleanPref("stringsTouchAlways", false, Pref.SummaryMode.String, R.string.strings_allow_touch_always, R.string.summ_strings_allow_always);
  public static com.solrinia.prefs.SliderPref stringsTextHeightPref = new SliderPref("stringsTextHeight", 85, Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_strings_text_height, R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper, 100, true);
  public static com.solrinia.prefs.ListPref stringsAutoAnimateTempoPref = new ListPref("strings_autoAnimateTempo", "80bpm", Pref.SummaryMode.ArrayValue, R.string.strings_tempo, R.array.strings_autoanimate_tempo_choices, R.array.strings_autoanimate_tempo_values);

  /**
   * Strings-style color sources. Values such as "Single 1" name a palette entry and are read by
   * describeColorSource; each opens ColorChoicePickerActivity.
   */
  public static com.solrinia.prefs.ActivityPref rearStringColorSourcePref = new ActivityPref("CSstringColorSourceRear", "Single 1", Pref.SummaryMode.NoneOrCustom, R.string.rear_string_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref midStringColorSourcePref = new ActivityPref("CSstringColorSourceMid", "Single 1", Pref.SummaryMode.NoneOrCustom, R.string.mid_string_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref frontStringColorSourcePref = new ActivityPref("CSstringColorSourceFront", "Single 1", Pref.SummaryMode.NoneOrCustom, R.string.front_string_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref bgStringColorSourcePref = new ActivityPref("CSstringColorSourceBG", "Single 10", Pref.SummaryMode.NoneOrCustom, R.string.bg_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref artistStringColorSourcePref = new ActivityPref("CSstringColorSourceArtistName", "Single 9", Pref.SummaryMode.NoneOrCustom, R.string.artist_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref trackStringColorSourcePref = new ActivityPref("CSstringColorSourceTrackName", "Single 9", Pref.SummaryMode.NoneOrCustom, R.string.track_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.BooleanPref stringsSubtractiveModePref = new BooleanPref("stringsSubtractiveMode", false, Pref.SummaryMode.String, R.string.subtractive_mode, R.string.summ_subtractive_mode);
  /**
   * These two pass "optional" to the picker and default differently; their defaults include
   * "None", which describeColorSource treats as no color.
   */
  public static com.solrinia.prefs.ActivityPref secondaryBgColorSourcePref = new ActivityPref("CSstringColorSourceSecondaryBg", "None", Pref.SummaryMode.NoneOrCustom, R.string.secondary_bg_color, ColorChoicePickerActivity.class, "optional");
  public static com.solrinia.prefs.ActivityPref bgParticlesColorSourcePref = new ActivityPref("CSstringColorSourceBgParticles", "Single 1", Pref.SummaryMode.NoneOrCustom, R.string.rear_bokeh_color, ColorChoicePickerActivity.class, "optional");

  public static com.solrinia.prefs.ListPref horizonGlowModePref = new ListPref("horizonGlowMode", "OnlyWithSound", Pref.SummaryMode.ArrayValue, R.string.horizon_glow_mode, R.array.horizon_glow_mode_choices, R.array.horizon_glow_mode_values);
  public static com.solrinia.prefs.SliderPref horizonHeightPref = new SliderPref("horizonHeight", 38, Pref.SummaryMode.ValueInFormattedString, R.string.horizon_height, R.string.summ_horizon_height, R.string.horizon_height_dialog_title, R.string.horizon_height_label_lower, R.string.horizon_height_label_upper, 50, true);
  public static com.solrinia.prefs.SliderPref textHeightPref = new SliderPref("textHeight", 70, Pref.SummaryMode.ValueInFormattedString, R.string.text_height, R.string.summ_text_height, R.string.text_height_dialog_title, R.string.text_height_label_lower, R.string.text_height_label_upper, 100, true);
  public static com.solrinia.prefs.PrefGroup singleColorsPref = new PrefGroup(Pref.SummaryMode.NoneOrCustom, R.string.single_colors, 0);
  /**
   * The ten palette colors; their numbers 1 to 10 match the "Single N" source values, which
   * describeColorSource maps to colorPrefs[N - 1].
   */
  public static com.solrinia.prefs.ColorPref colorPref1 = new ColorPref("CScolor1", 0xffcc0000, Pref.SummaryMode.Color, R.string.color1, "1");
  public static com.solrinia.prefs.ColorPref colorPref2 = new ColorPref("CScolor2", 0xffff8a00, Pref.SummaryMode.Color, R.string.color2, "2");
  public static com.solrinia.prefs.ColorPref colorPref3 = new ColorPref("CScolor3", -5632, Pref.SummaryMode.Color, R.string.color3, "3");
  public static com.solrinia.prefs.ColorPref colorPref4 = new ColorPref("CScolor4", 0xff00ff00, Pref.SummaryMode.Color, R.string.color4, "4");
  public static com.solrinia.prefs.ColorPref colorPref5 = new ColorPref("CScolor5", -16737844, Pref.SummaryMode.Color, R.string.color5, "5");
  public static com.solrinia.prefs.ColorPref colorPref6 = new ColorPref("CScolor6", -16764724, Pref.SummaryMode.Color, R.string.color6, "6");
  public static com.solrinia.prefs.ColorPref colorPref7 = new ColorPref("CScolor7", -11586612, Pref.SummaryMode.Color, R.string.color7, "7");
  public static com.solrinia.prefs.ColorPref colorPref8 = new ColorPref("CScolor8", -6736948, Pref.SummaryMode.Color, R.string.color8, "8");
  public static com.solrinia.prefs.ColorPref colorPref9 = new ColorPref("CScolor9", 0xffffffff, Pref.SummaryMode.Color, R.string.color9, "9");
  public static com.solrinia.prefs.ColorPref colorPref10 = new ColorPref("CScolor10", 0xff000000, Pref.SummaryMode.Color, R.string.color10, "10");
  /**
   * Array order sets the palette numbering. Example: "Single 3" reads colorPrefs[2], which is
   * colorPref3, so reordering it changes what every stored "Single" value means.
   */
  public static com.solrinia.prefs.ColorPref colorPrefs[] = {colorPref1, colorPref2, colorPref3, colorPref4, colorPref5, colorPref6, colorPref7, colorPref8, colorPref9, colorPref10};
  public static com.solrinia.prefs.PrefGroup batteryColorsPref = new PrefGroup(Pref.SummaryMode.NoneOrCustom, R.string.battery_colors, 0);
  /**
   * Full colors carry the slot label "1" to "3" and empty colors a blank label, so summaries label
   * each pair once.
   */
  public static com.solrinia.prefs.ColorPref batteryColor1FullPref = new ColorPref("CSbattcolor1full", -15778105, Pref.SummaryMode.Color, R.string.batterycolor1full, "1");
  public static com.solrinia.prefs.ColorPref batteryColor1EmptyPref = new ColorPref("CSbattcolor1empty", -16312768, Pref.SummaryMode.Color, R.string.batterycolor1empty, " ");
  public static com.solrinia.prefs.ColorPref batteryColor2FullPref = new ColorPref("CSbattcolor2full", -6479069, Pref.SummaryMode.Color, R.string.batterycolor2full, "2");
  public static com.solrinia.prefs.ColorPref batteryColor2EmptyPref = new ColorPref("CSbattcolor2empty", -12253176, Pref.SummaryMode.Color, R.string.batterycolor2empty, " ");
  public static com.solrinia.prefs.ColorPref batteryColor3FullPref = new ColorPref("CSbattcolor3full", -16737844, Pref.SummaryMode.Color, R.string.batterycolor3full, "3");
  public static com.solrinia.prefs.ColorPref batteryColor3EmptyPref = new ColorPref("CSbattcolor3empty", -30208, Pref.SummaryMode.Color, R.string.batterycolor3empty, " ");
  public static com.solrinia.prefs.PrefGroup pluggedColorsPref = new PrefGroup(Pref.SummaryMode.NoneOrCustom, R.string.plugged_colors, 0);
  public static com.solrinia.prefs.ColorPref pluggedColor1Pref = new ColorPref("pluggedcolor1", -16737844, Pref.SummaryMode.Color, R.string.pluggedcolor1, "1");
  public static com.solrinia.prefs.ColorPref unpluggedColor1Pref = new ColorPref("unpluggedcolor1", -7678480, Pref.SummaryMode.Color, R.string.unpluggedcolor1, " ");
  public static com.solrinia.prefs.ColorPref pluggedColor2Pref = new ColorPref("pluggedcolor2", -14313216, Pref.SummaryMode.Color, R.string.pluggedcolor2, "2");
  public static com.solrinia.prefs.ColorPref unpluggedColor2Pref = new ColorPref("unpluggedcolor2", 0xffcc0000, Pref.SummaryMode.Color, R.string.unpluggedcolor2, " ");
  public static com.solrinia.prefs.ColorPref pluggedColor3Pref = new ColorPref("pluggedcolor3", -16737844, Pref.SummaryMode.Color, R.string.pluggedcolor3, "3");
  public static com.solrinia.prefs.ColorPref unpluggedColor3Pref = new ColorPref("unpluggedcolor3", -30208, Pref.SummaryMode.Color, R.string.unpluggedcolor3, " ");
  /**
   * Number of colors to blend; its values are the ones matched by the color-source dependencies in
   * buildCustomizeThemeScreen. Because isFullVersion is true, the default is "4".
   */
  public static com.solrinia.prefs.ListPref colorsToBlendPref = new ListPref("colorsToBlend", (isFullVersion ? "4" : "2"), Pref.SummaryMode.ArrayValue, R.string.bar_colors_number, R.array.bar_colors_number_choices, R.array.bar_colors_number_values);
  /**
   * Equalizer color sources and shape pickers; "Match scene" and "None" values produce an empty
   * color description.
   */
  public static com.solrinia.prefs.ActivityPref colorSource1Pref = new ActivityPref("CScolorSource1", "Single 6", Pref.SummaryMode.NoneOrCustom, R.string.first_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref colorSource2Pref = new ActivityPref("CScolorSource2", (isFullVersion ? "Single 1" : "Single 5"), Pref.SummaryMode.NoneOrCustom, R.string.second_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref colorSource3Pref = new ActivityPref("CScolorSource3", "Single 2", Pref.SummaryMode.NoneOrCustom, R.string.third_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref colorSource4Pref = new ActivityPref("CScolorSource4", "Single 4", Pref.SummaryMode.NoneOrCustom, R.string.fourth_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref colorSource5Pref = new ActivityPref("CScolorSource5", "Single 3", Pref.SummaryMode.NoneOrCustom, R.string.fifth_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref colorSource6Pref = new ActivityPref("CScolorSource6", "Single 8", Pref.SummaryMode.NoneOrCustom, R.string.sixth_color, ColorChoicePickerActivity.class, null);
  /**
   * Particle sources pass "particle" to the picker and default to "Match scene".
   */
  public static com.solrinia.prefs.ActivityPref bigParticleColorSourcePref = new ActivityPref("CScolorSourceBigParticle", "Match scene", Pref.SummaryMode.NoneOrCustom, R.string.big_particle_color, ColorChoicePickerActivity.class, "particle");
  public static com.solrinia.prefs.ActivityPref smallParticleColorSourcePref = new ActivityPref("CScolorSourceSmallParticle", "Match scene", Pref.SummaryMode.NoneOrCustom, R.string.small_particle_color, ColorChoicePickerActivity.class, "particle");
  public static com.solrinia.prefs.BooleanPref touchTintPref = new BooleanPref("touchTint", isFullVersion, Pref.SummaryMode.NoneOrCustom, R.string.tint_touch, 0);
  public static com.solrinia.prefs.ActivityPref touchColorSourcePref = new ActivityPref("CScolorSourceTouch", "Single 9", Pref.SummaryMode.NoneOrCustom, R.string.touch_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref bgColorSourcePref = new ActivityPref("CScolorSourceBG", "Single 10", Pref.SummaryMode.NoneOrCustom,  R.string.bg_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.BooleanPref subtractiveModePref = new BooleanPref("subtractiveMode", false, Pref.SummaryMode.String, R.string.subtractive_mode, R.string.summ_subtractive_mode);
  public static com.solrinia.prefs.BooleanPref showMetaPref = new BooleanPref("showMeta", isFullVersion, Pref.SummaryMode.NoneOrCustom, R.string.show_meta, 0);
  public static com.solrinia.prefs.ActivityPref artistNameColorSourcePref = new ActivityPref("CScolorSourceArtistName", "Single 9", Pref.SummaryMode.NoneOrCustom, R.string.artist_color, ColorChoicePickerActivity.class, null);
  public static com.solrinia.prefs.ActivityPref trackNameColorSourcePref = new ActivityPref("CScolorSourceTrackName", "Single 9", Pref.SummaryMode.NoneOrCustom, R.string.track_color, ColorChoicePickerActivity.class, null);
  /**
   * Shape prefs open ShapePickerActivity and pass their own key as the extra.
   */
  public static com.solrinia.prefs.ActivityPref barShapePref = new ActivityPref("barShape", "bar 4", Pref.SummaryMode.NoneOrCustom, R.string.bar_appearance, ShapePickerActivity.class, "barShape");
  public static com.solrinia.prefs.ActivityPref markerShapePref = new ActivityPref("markerShape", (isFullVersion ? "marker 4" : "marker 0"), Pref.SummaryMode.NoneOrCustom, R.string.marker_appearance, ShapePickerActivity.class, "markerShape");
  public static com.solrinia.prefs.ListPref reflectionBrightnessPref = new ListPref("reflectionBrightness", "Medium", Pref.SummaryMode.ArrayValue, R.string.reflection_brightness, R.array.reflection_brightness_choices, R.array.reflection_brightness_values);
  public static com.solrinia.prefs.BooleanPref autoAnimatePref = new BooleanPref("autoAnimate", false, Pref.SummaryMode.String, R.string.auto_animate, R.string.summ_auto_animate);
  public static com.solrinia.prefs.ListPref particlesPref = new ListPref("particles", "Medium", Pref.SummaryMode.ArrayValue, R.string.particles, R.array.particles_choices, R.array.particles_values);
  public static com.solrinia.prefs.ListPref landscapeZoomPref = new ListPref("landscapeZoom", "Far", Pref.SummaryMode.ArrayValue, R.string.landscape_zoom, R.array.landscape_zoom_choices, R.array.landscape_zoom_values);
  public static com.solrinia.prefs.ListPref portraitZoomPref = new ListPref("portraitZoom", "Close", Pref.SummaryMode.ArrayValue, R.string.portrait_zoom, R.array.portrait_zoom_choices, R.array.portrait_zoom_values);
  public static com.solrinia.prefs.BooleanPref pseudoscrollingPref = new BooleanPref("pseudoscrolling", true, Pref.SummaryMode.String, R.string.pseudoscrolling, R.string.summ_pseudoscrolling);
  public static com.solrinia.prefs.BooleanPref tripleTapPref = new BooleanPref("tripleTap", false, Pref.SummaryMode.String, R.string.triple_tap, R.string.summ_triple_tap);

  /**
   * A single PlaceholderPref shared as a static instance.
   */
  public static com.solrinia.prefs.PlaceholderPref placeholderPref = new PlaceholderPref();

  //Pref sets
  public static Pref[] stringsThemePrefs = {
    colorPref1, colorPref2, colorPref3, colorPref4, colorPref5, colorPref6, colorPref7, colorPref8, colorPref9, colorPref10, 
    batteryColor1FullPref, batteryColor1EmptyPref, batteryColor2FullPref, batteryColor2EmptyPref, batteryColor3FullPref, 
    batteryColor3EmptyPref, pluggedColor1Pref, unpluggedColor1Pref, pluggedColor2Pref, unpluggedColor2Pref, 
    pluggedColor3Pref, unpluggedColor3Pref, 
    rearStringColorSourcePref, midStringColorSourcePref, frontStringColorSourcePref, bgStringColorSourcePref, 
    secondaryBgColorSourcePref, artistStringColorSourcePref, trackStringColorSourcePref, stringsSubtractiveModePref, bgParticlesColorSourcePref
  };

  /**
   * Each array position is a field index in a '~'-separated theme string: applyTheme writes field
   * i through array entry i. The eq array has 43 entries (22 shared colors, 21 eq settings) and
   * the strings array 31 (22 shared colors, 9 strings settings), matching the preset string
   * lengths; reordering either array changes what every stored theme string means.
   */
  public static Pref[] eqThemePrefs = {
    colorPref1, colorPref2, colorPref3, colorPref4, colorPref5, colorPref6, colorPref7, colorPref8, colorPref9, colorPref10, 
    batteryColor1FullPref, batteryColor1EmptyPref, batteryColor2FullPref, batteryColor2EmptyPref, batteryColor3FullPref, 
    batteryColor3EmptyPref, pluggedColor1Pref, unpluggedColor1Pref, pluggedColor2Pref, unpluggedColor2Pref, 
    pluggedColor3Pref, unpluggedColor3Pref, 
    colorsToBlendPref, colorSource1Pref, colorSource2Pref, colorSource3Pref, colorSource4Pref, colorSource5Pref, 
    colorSource6Pref, bigParticleColorSourcePref, smallParticleColorSourcePref, touchColorSourcePref, bgColorSourcePref, 
    subtractiveModePref, artistNameColorSourcePref, trackNameColorSourcePref, 
    barShapePref, markerShapePref, reflectionBrightnessPref, particlesPref, 
    landscapeZoomPref, portraitZoomPref, pseudoscrollingPref
  };
  

  /**
   * Loads a theme into preferences: reads the '~'-separated string stored under themeName, or a
   * built-in preset when nothing is stored, splits it, and writes each field through the matching
   * pref of the given style in one commit.
   */
  public static void applyTheme(SharedPreferences localPref, String themeName, int visualization){  
    // Stays empty for a style other than 0 or 1, so with no stored string nothing is written.
    String defaultString = "";
    
    // Presets are chosen by exact match on THEME_A_KEY..THEME_J_KEY; any other name, such as a
    // last-used settings name, falls through to the final string.
    if(visualization == 0){
      
      // Each eq preset has 43 fields in eqThemePrefs order. Example: for THEME_A_KEY, field 22 is
      // "4" and goes to colorsToBlendPref, and field 23 is "Single 6" and goes to
      // colorSource1Pref.
      defaultString = themeName.equals("THEME_A_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~4~Single 6~Single 1~Single 2~Single 4~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_B_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~2~Single 6~Single 5~Single 2~Single 4~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_C_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16775128~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~1~Single 5~Single 1~Single 2~Single 4~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 15~marker 0~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_D_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-10289152~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~4~Single 5~Single 4~Single 2~Single 1~Single 3~Single 8~Match scene~Match scene~Single 9~Single 9~true~Single 10~Single 8~bar 15~marker 1~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_E_KEY") ? "-3407872~-30208~-5632~-13648081~-16737844~-16764724~-11586612~-10027008~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~4~Single 6~Single 4~Single 2~Single 1~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 13~marker 0~Medium~None~Far~Close~true" :
         themeName.equals("THEME_F_KEY") ? "-3407872~-21248~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-14876672~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~1~Single 9~Single 1~Single 2~Single 4~Single 3~Single 8~Single 2~Single 1~Single 9~Single 10~false~Single 9~Single 9~bar 1~marker 0~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_G_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~4~Single 6~Single 1~Single 6~Single 1~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Medium~Far~Close~true" :
         themeName.equals("THEME_H_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~1~Single 8~Single 1~Single 6~Single 1~Single 3~Single 8~Match scene~Match scene~Single 7~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Many~Far~Close~true" :
         themeName.equals("THEME_I_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~1~Single 2~Single 1~Single 6~Single 1~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Many~Far~Close~true" :
         themeName.equals("THEME_J_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~1~Single 4~Single 1~Single 6~Single 1~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 10~marker 5~Medium~Many~Far~Close~true" :
         "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~4~Single 6~Single 1~Single 2~Single 4~Single 3~Single 8~Match scene~Match scene~Single 9~Single 10~false~Single 9~Single 9~bar 4~marker 0~Medium~Medium~Far~Close~true"; 
         
    }else if(visualization == 1){
      
      // Each strings preset has 31 fields in stringsThemePrefs order; the last nine are the rear,
      // mid, front, background, secondary background, artist and track sources, the subtractive
      // flag and the background particle source.
      defaultString = themeName.equals("THEME_A_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 10~None~Single 9~Single 9~false~None" :
        themeName.equals("THEME_B_KEY") ? "-16758273~-6111745~-5632~-16711936~-16737844~-16764724~-11586612~-16777216~-1~-16708836~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 8~Single 10~Single 9~Single 2~false~Single 1" : 
        themeName.equals("THEME_C_KEY") ? "-65536~-30208~-5632~-15204352~-37376~-16764724~-11586612~-16777216~-1~-16708836~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 2~Single 3~Single 8~Single 4~Single 9~Single 9~false~Single 5" :
        themeName.equals("THEME_D_KEY") ? "-16711850~-6094924~-5632~-16711936~-16737844~-16764724~-11586612~-16777216~-1~-16704505~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 8~Single 10~Single 9~Single 2~false~Single 1" :
        themeName.equals("THEME_E_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 4~Single 6~Single 10~None~Single 9~Single 9~false~None" :
        themeName.equals("THEME_F_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-14941376~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 7~Single 7~Single 7~Single 10~Single 8~Single 9~Single 9~false~Single 7" :
        themeName.equals("THEME_G_KEY") ? "-3407872~-30208~-5632~-16711936~-16747316~-16771546~-14916146~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 5~Single 1~Single 10~Single 6~Single 9~Single 9~false~Single 7" :
        themeName.equals("THEME_H_KEY") ? "-3407872~-30208~-5632~-16729040~-16757294~-16764724~-11599706~-16708566~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 4~Single 5~Single 7~Single 10~Single 8~Single 9~Single 9~false~Single 7" :
        themeName.equals("THEME_I_KEY") ? "-3407872~-12594~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 9~Single 2~Single 1~Single 10~true~Single 1" :
        themeName.equals("THEME_J_KEY") ? "-3407872~-30208~-5632~-16711936~-16737844~-16764724~-11586612~-6736948~-1~-16777216~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 8~Single 10~Single 5~Single 9~false~Single 1" :
          "-16758273~-6111745~-5632~-16711936~-16737844~-16764724~-11586612~-16777216~-1~-16708836~-15778105~-16312768~-6479069~-12253176~-16737844~-30208~-16737844~-7678480~-14313216~-3407872~-16737844~-30208~Single 1~Single 1~Single 1~Single 8~Single 10~Single 9~Single 2~false~Single 1";
      
    }

    // A stored value always wins over the preset, so a slot saved by the user replaces the
    // built-in theme of the same key.
    String[] prefList = localPref.getString(themeName, defaultString).split("~");
    
    // split drops trailing empty strings, so a value such as "~" gives length 0 and nothing is
    // written; an empty value gives one empty field, not zero.
    if (prefList.length==0) return;
    // All writes go into one editor and are committed together at the end, so listeners see the
    // theme as one commit.
    SharedPreferences.Editor editor = localPref.edit();
    
    // Only the fields present are written; a shorter stored string leaves the prefs after its last
    // field unchanged.
    if(visualization == 0){
      // Entries 40 to 42 (zoom levels and pseudoscrolling) are not applied from a theme.
      for (int i = 0; i < prefList.length; i += 1){
        if(i < 40 || i > 43)
        eqThemePrefs[i].putValue(editor, prefList[i]);
      }
      
    }else if(visualization == 1){  
      // Every field is written, with no skipped indices.
      for (int i = 0; i < prefList.length; i += 1){
        stringsThemePrefs[i].putValue(editor, prefList[i]);
      }
    }

    // commit writes at once and triggers onSharedPreferenceChanged for the changed keys, which
    // updates dependencies and refreshes the prefs on screen.
    editor.commit();
    
  }
  
  /**
   * Builds the action for one load entry, bound to its slot key and the style the screen was built
   * for.
   */
  private static com.solrinia.prefs.PrefAction createThemeLoadPref(Context context, int themeNameId, SharedPreferences prefs, String themeKey, int visualization) {
    return new ThemeLoadPreference(prefs, themeKey, visualization, context, themeNameId);
  }

  /**
   * Builds a summary source that reads the given save pref, so a load entry shows the name stored
   * in its slot.
   */
  private static com.solrinia.prefs.SummarySource createSourceDependentPref(SharedPreferences prefs, com.solrinia.prefs.StringPref sourcePref){
    return new SourceDependentPreference(sourcePref, prefs);
  }
  
  /**
   * Runs on every preference write. Every dependency in changedPrefs is updated first, and then
   * every pref in activePrefs is told which key changed, so prefs on screen react with their
   * dependencies already current.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences localPref, String key) {
    // The loop exits only through the return when the active-pref iterator is exhausted.
    final Iterator changedIterator = this.changedPrefs.iterator();
    
    while (true)
    {
      // Once the dependency list is used up, the same call moves on to the active prefs.
      if (!changedIterator.hasNext()){
        
        Iterator activeIterator = this.activePrefs.iterator();
        
        while (true)
        {
          // Each active pref gets this activity, the activity's own prefs field rather than the
          // callback argument, and the changed key.
          if (!activeIterator.hasNext())
            return;
          ((Pref)activeIterator.next()).onPrefChanged(this, this.prefs, key);
        }
      }
      ((Pref)changedIterator.next()).updateDependency();
    }
  }
  
  /**
   * Turns a color-source value such as "Single 3", "Battery 2" or any other word followed by a
   * number into a color description; "Match scene" and "None" give an empty result.
   */
  public static CharSequence describeColorSource(String sourceText, SharedPreferences localPref){
    // The value is split on a space, and the second token is taken as the slot number.
    String[] sources = sourceText.split(" ");
    CharSequence description = "";
    // These two values are checked before parsing because they carry no number to parse.
    if (sourceText.equals("Match scene")||sourceText.equals("None"))
      return description;
    
    // Example: "Battery 2" gives sources ["Battery", "2"] and sourceNum 2.
    int sourceNum = Integer.parseInt(sources[1]);
    
    // The type is found with contains, not a prefix match, and "Single" is tested before
    // "Battery".
    if (sourceText.contains("Single")){
      description = colorPrefs[sourceNum - 1].describe(false, localPref);
    }else if (sourceText.contains("Battery")){
      // Battery slots 1 to 3 use describePair with a blank label; any other number leaves the
      // description empty.
      switch (sourceNum){
      case 1:
        description = ColorPref.describePair(batteryColor1FullPref.getValue(localPref), batteryColor1EmptyPref.getValue(localPref), " ");
        break;
      case 2: 
        description = ColorPref.describePair(batteryColor2FullPref.getValue(localPref), batteryColor2EmptyPref.getValue(localPref), " ");
        break;
      case 3:
        description = ColorPref.describePair(batteryColor3FullPref.getValue(localPref), batteryColor3EmptyPref.getValue(localPref), " ");
        break;
      }
    }else{
      // Any value that contains neither word is treated as a plugged/unplugged pair, with both
      // colors described with false; numbers outside 1 to 3 again give an empty description.
      switch (sourceNum){
      case 1: 
        description = TextUtils.concat(pluggedColor1Pref.describe(false, localPref), unpluggedColor1Pref.describe(false, localPref));
        break;
      case 2:
        description = TextUtils.concat(pluggedColor2Pref.describe(false, localPref), unpluggedColor2Pref.describe(false, localPref));
        break;
      case 3:
        description = TextUtils.concat(pluggedColor3Pref.describe(false, localPref), unpluggedColor3Pref.describe(false, localPref));
        break;
      }
    }
    // Returns the empty sequence when no branch assigned a description.
    return description;
  }

}
