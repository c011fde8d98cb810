/*
 * Loads user preferences into the shared static Settings fields and turns per-element color-source
 * choices into live colors. applyPrefs reads the preferences, parses each "Type N" source string
 * into a ColorSource, sets the battery and plug flags, and then applies colors for the chosen
 * style (0 band glow, 1 animated glow). update counts frame time down and reapplies the same
 * colors once per second, so battery-level and plug-state sources follow the device. The adapter
 * keeps its color tables and sources between calls, and update relies on applyPrefs having filled
 * them for the current Settings.version.
 */
package com.tordevan.audioglow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.BatteryManager;

import com.badlogic.gdx.graphics.Color;
import com.tordevan.audioglow.core.PrefsSync;
import com.tordevan.audioglow.core.Settings;
import com.tordevan.audioglow.core.Settings.GlowMode;
import com.tordevan.audioglow.core.SignatureConstants;
import com.solrinia.graphics.ColorUtil;

public final class SettingsPrefsAdapter implements PrefsSync {

	// config
	public static boolean featureEnabled = true;
	
	// context and preferences
	Context context;
	/**
	 * The context is used only to read the sticky battery-status broadcast, and prefs is the store
	 * every PrefsActivity preference reads from.
	 */
	SharedPreferences prefs;
	
	// colors
	private Color[] 		
			singleColors,
			batteryColors[], 
			pluggedColors[];
	
	// sources
	private ColorSource[] 
			bandSources;
	/**
	 * Each source pairs a ColorSourceType with an index into the single, battery or plugged
	 * tables; which Settings color each field feeds is fixed in applyBandGlow and
	 * applyAnimatedGlow.
	 */
	private ColorSource
			leftSource,
			rightSource,
			centerSource,
			topSource,
			sceneLeftSource,
			sceneRightSource, 
			ledSourceOne, // rear string
			ledSourceTwo, // mid string
			ledSourceThree, // front string
			ledSourceFour, // bg string
			extraSourceOne, // autostart color
			extraSourceTwo, // indicator dot
			ledSourceFive, // artist string
			ledSourceSix // track string
			;

	// misc
	private boolean usesBatteryLevel;
	/**
	 * parseSource sets these to true when a parsed source needs the battery level or the plug
	 * state, and the apply methods query the battery broadcast only when they are set.
	 */
	private boolean usesPluggedState;
	
	// timing
	float fadeTimer;
	
	
	
	/**
	 * All colors and sources are allocated once here, so later calls to applyPrefs and the apply
	 * methods only overwrite existing objects.
	 */
	public SettingsPrefsAdapter(Context context, SharedPreferences prefs) {
		// init color objects
		singleColors = new Color[11];
		// Four rows of {full, empty} pairs; applyPrefs fills rows 1 to 3, so row 0 keeps its
		// constructed color.
		batteryColors = new Color[][]{
						{ new Color(), new Color() },
						{ new Color(), new Color() },
						{ new Color(), new Color() },
						{ new Color(), new Color() } };
		// Four rows of {plugged, unplugged} pairs, filled like batteryColors in rows 1 to 3 only.
		pluggedColors = new Color[][]{
						{ new Color(), new Color() },
						{ new Color(), new Color() },
						{ new Color(), new Color() },
						{ new Color(), new Color() } };

		// init source objects
		bandSources = new ColorSource[]{ 
				new ColorSource(),
				new ColorSource(),
				new ColorSource(),
				new ColorSource(),
				new ColorSource(),
				new ColorSource() };
		centerSource = new ColorSource();
		leftSource = new ColorSource();
		rightSource = new ColorSource();
		topSource = new ColorSource();
		sceneLeftSource = new ColorSource();
		sceneRightSource = new ColorSource();
		ledSourceOne = new ColorSource();
		ledSourceTwo = new ColorSource();
		ledSourceThree = new ColorSource();
		ledSourceFour = new ColorSource();
		extraSourceOne = new ColorSource();
		extraSourceTwo = new ColorSource();
		ledSourceFive = new ColorSource();
		ledSourceSix = new ColorSource();

		// misc defaults
		usesBatteryLevel = false;
		usesPluggedState = false;
		// Starting at 1 makes the first timed refresh in update happen one second after
		// construction.
		fadeTimer = 1;
		
		// Eleven slots: applyPrefs fills indices 1 to 10 from colorPrefs[0] to colorPrefs[9], and
		// index 0 keeps this fresh Color.
		for (int i = 0; i < singleColors.length; i++) singleColors[i] = new Color(); 
		
		this.context = context;
		this.prefs = prefs;
	}
	
	/**
	 * Must run before update can do anything useful, since update reuses the sources and flags
	 * parsed here. The packed-int colors are loaded into the tables first, so the apply call at
	 * the end of each style branch sees current values.
	 */
	@Override
	public void applyPrefs() {
		// packed colors
		for (int i = 1; i < singleColors.length; i++) singleColors[i].a(ColorUtil.fromInt(PrefsActivity.colorPrefs[i-1].getValue(prefs)));
		// Battery slot N takes batteryColorNFullPref at [N][0] and batteryColorNEmptyPref at
		// [N][1]; the loop just above maps colorPrefs[i-1] to singleColors[i], so colorPrefs needs
		// at least ten entries.
		batteryColors[1][0].a(ColorUtil.fromInt(PrefsActivity.batteryColor1FullPref.getValue(prefs)));
		batteryColors[1][1].a(ColorUtil.fromInt(PrefsActivity.batteryColor1EmptyPref.getValue(prefs)));
		batteryColors[2][0].a(ColorUtil.fromInt(PrefsActivity.batteryColor2FullPref.getValue(prefs)));
		batteryColors[2][1].a(ColorUtil.fromInt(PrefsActivity.batteryColor2EmptyPref.getValue(prefs)));
		batteryColors[3][0].a(ColorUtil.fromInt(PrefsActivity.batteryColor3FullPref.getValue(prefs)));
		batteryColors[3][1].a(ColorUtil.fromInt(PrefsActivity.batteryColor3EmptyPref.getValue(prefs)));
		// Plugged slot N holds the plugged color at [N][0] and the unplugged color at [N][1].
		pluggedColors[1][0].a(ColorUtil.fromInt(PrefsActivity.pluggedColor1Pref.getValue(prefs)));
		pluggedColors[1][1].a(ColorUtil.fromInt(PrefsActivity.unpluggedColor1Pref.getValue(prefs)));
		pluggedColors[2][0].a(ColorUtil.fromInt(PrefsActivity.pluggedColor2Pref.getValue(prefs)));
		pluggedColors[2][1].a(ColorUtil.fromInt(PrefsActivity.unpluggedColor2Pref.getValue(prefs)));
		pluggedColors[3][0].a(ColorUtil.fromInt(PrefsActivity.pluggedColor3Pref.getValue(prefs)));
		pluggedColors[3][1].a(ColorUtil.fromInt(PrefsActivity.unpluggedColor3Pref.getValue(prefs)));

		// uncolored booleans
		Settings.ignoreVolume = PrefsActivity.ignoreVolumePref.getValue(prefs);
		Settings.showMeta = PrefsActivity.showMetaPref.getValue(prefs);
		Settings.autoAnimate = PrefsActivity.autoAnimatePref.getValue(prefs);
		Settings.pseudoscrolling = PrefsActivity.pseudoscrollingPref.getValue(prefs);
		featureEnabled = PrefsActivity.tripleTapPref.getValue(prefs);

		
		// visualizer settings
		Settings.version = Integer.parseInt(PrefsActivity.visualizationStylePref.getValue(prefs));
		
		// Settings.version is the style preference parsed as an integer; only 0 and 1 have
		// branches, so any other value leaves the sources, flags and colors as they were.
		switch (Settings.version) {
		
		
		case 0: // band glow
			// colorMode is the number of palette entries applyBandGlow fills, so it must lie
			// between 0 and 6, the length of bandSources.
			Settings.colorMode = Integer.parseInt(PrefsActivity.colorsToBlendPref
					.getValue(prefs));
			
			// The flags are cleared before parsing because parseSource can only set them to true;
			// without this reset, a battery or plug source from an earlier applyPrefs call would
			// keep the broadcast queries running.
			usesBatteryLevel = false;
			usesPluggedState = false;
			parseSource(PrefsActivity.colorSource1Pref.getValue(prefs), bandSources[0]);
			parseSource(PrefsActivity.colorSource2Pref.getValue(prefs), bandSources[1]);
			parseSource(PrefsActivity.colorSource3Pref.getValue(prefs), bandSources[2]);
			parseSource(PrefsActivity.colorSource4Pref.getValue(prefs), bandSources[3]);
			parseSource(PrefsActivity.colorSource5Pref.getValue(prefs), bandSources[4]);
			parseSource(PrefsActivity.colorSource6Pref.getValue(prefs), bandSources[5]);
			// The centre, left, right and top sources feed midTopColor, leftColor, highBandColor
			// and gradientColor in applyBandGlow.
			parseSource(PrefsActivity.touchColorSourcePref.getValue(prefs), centerSource);
			parseSource(PrefsActivity.bgColorSourcePref.getValue(prefs), leftSource);
			parseSource(PrefsActivity.artistNameColorSourcePref.getValue(prefs),rightSource);
			parseSource(PrefsActivity.trackNameColorSourcePref.getValue(prefs), topSource);

			String s = PrefsActivity.bigParticleColorSourcePref.getValue(prefs);
			// The assignment stores the flag and tests it at once; with "Match scene" no source is
			// parsed and applyBandGlow leaves borderColor alone, and the small-particle check
			// below does the same for textColor.
			if (Settings.bigParticlesMatchScene = s.equals("Match scene")) {
				// do nothing
			} else {
				parseSource(s, sceneLeftSource);
			}
			s = PrefsActivity.smallParticleColorSourcePref.getValue(prefs);
			if (Settings.smallParticlesMatchScene = s.equals("Match scene")) {
				// do nothing
			} else {
				parseSource(s, sceneRightSource);
			}
	
			// energy & color settings
			Settings.soundEnabled = PrefsActivity.touchTintPref.getValue(prefs);
			Settings.wakeOnSound = PrefsActivity.subtractiveModePref.getValue(prefs);
			// offset is 1 when wakeOnSound is on and 0 otherwise.
			Settings.offset = Settings.wakeOnSound ? 1 : 0;
			// Percent values become fractions, for example 75 gives 0.75.
			Settings.glowAlpha = PrefsActivity.textHeightPref.getValue(prefs) / 100f;
			s = PrefsActivity.horizonGlowModePref.getValue(prefs);
			// Any value other than "None" or "OnlyWithSound" falls back to Always.
			if (s.equals("None"))
				Settings.glowMode = GlowMode.None;
			else if (s.equals("OnlyWithSound"))
				Settings.glowMode = GlowMode.OnlyWithSound;
			else
				Settings.glowMode = GlowMode.Always;
			Settings.glowRadius = PrefsActivity.horizonHeightPref.getValue(prefs) / 100f;
			Settings.brightness = PrefsActivity.valueScalePref.getValue(prefs) / 100f;
	
			// shader settings
			Settings.barCount = Integer.parseInt(PrefsActivity.barShapePref.getValue(prefs)
					.split(" ")[1]);
			// Both shape values have the form "<word> <int>" and only the number is kept, for
			// example "bar 12" gives barCount 12.
			int markerShape = Integer.parseInt(PrefsActivity.markerShapePref.getValue(prefs)
					.split(" ")[1]);
			// Marker -1 means no marker, so startIndex becomes 0 with smoothing off; any other
			// number, for example "marker 3", gives startIndex 3 with smoothing on.
			if (markerShape == -1) {
				Settings.startIndex = 0;
				Settings.smoothing = false;
			} else {
				Settings.startIndex = markerShape;
				Settings.smoothing = true;
			}
	
			// advanced
			s = PrefsActivity.reflectionBrightnessPref.getValue(prefs);
			// Every level except "None" turns useWallpaper on.
			if (s.equals("None")) {
				Settings.useWallpaper = false;
			} else {
				Settings.useWallpaper = true;
			}
			// Unlisted values, including "None", give fadeAmount 1.
			if (s.equals("Low")) Settings.fadeAmount = 0.075f;
			else if (s.equals("Medium")) Settings.fadeAmount = 0.15f;
			else if (s.equals("High")) Settings.fadeAmount = 0.25f;
			else if (s.equals("Super high")) Settings.fadeAmount = 0.5f;
			else Settings.fadeAmount = 1f;
			
			s = PrefsActivity.landscapeZoomPref.getValue(prefs);
			// Anything other than "Close" or "Medium" gives -2.
			if (s.equals("Close")) Settings.sampleOffset = 4;
			else if (s.equals("Medium")) Settings.sampleOffset = 2;
			else Settings.sampleOffset = -2; // default

			s = PrefsActivity.portraitZoomPref.getValue(prefs);
			// Same pattern: "Very close" gives 8, "Close" 6, "Medium" 2, anything else -2.
			if (s.equals("Very close")) Settings.bandCount = 8;
			else if (s.equals("Close")) Settings.bandCount = 6;
			else if (s.equals("Medium")) Settings.bandCount = 2;
			else Settings.bandCount = -2; // default
			
			s = PrefsActivity.particlesPref.getValue(prefs);
			// fadeOutMs is twice fadeInMs in each case, and unlisted values take the largest pair,
			// 300 and 600.
			if (s.equals("None")) {
				Settings.fadeInMs = 0;
				Settings.fadeOutMs = 0;
			} else if (s.equals("Very few")) {
				Settings.fadeInMs = 30;
				Settings.fadeOutMs = 60;
			} else if (s.equals("Few")) {
				Settings.fadeInMs = 75;
				Settings.fadeOutMs = 150;
			} else if (s.equals("Medium")) {
				Settings.fadeInMs = 150;
				Settings.fadeOutMs = 300;
			} else {
				Settings.fadeInMs = 300;
				Settings.fadeOutMs = 600;
			}
			
			// Applies colors right away instead of waiting up to a second for update.
			applyBandGlow();
			break;
			
			
		case 1: // animated glow
			Settings.smoothColors = PrefsActivity.stringsParticleAmountPref.getValue(prefs) / 100f;
			Settings.touchAlways = PrefsActivity.stringsTouchAlwaysPref.getValue(prefs);
			Settings.decayRate = PrefsActivity.stringsTextHeightPref.getValue(prefs) / 100f;
			s = PrefsActivity.stringsAutoAnimateTempoPref.getValue(prefs);
			// Tempo is the beat rate relative to 120 bpm: 40/120 gives 0.333, 80/120 gives 0.667,
			// and any unlisted value gives 1.333, which matches 160 bpm.
			if (s.equals("40bpm")) Settings.tempo = 0.333f;
			else if (s.equals("80bpm")) Settings.tempo = 0.667f;
			else if (s.equals("120bpm")) Settings.tempo = 1f;
			else Settings.tempo = 1.333f;
			Settings.debugMode = PrefsActivity.stringsSubtractiveModePref.getValue(prefs);

			// Reset before parsing for the same reason as in the band glow branch.
			usesBatteryLevel = false;
			usesPluggedState = false;
			parseSource(PrefsActivity.rearStringColorSourcePref.getValue(prefs), ledSourceOne);
			parseSource(PrefsActivity.midStringColorSourcePref.getValue(prefs), ledSourceTwo);
			parseSource(PrefsActivity.frontStringColorSourcePref.getValue(prefs), ledSourceThree);
			parseSource(PrefsActivity.bgStringColorSourcePref.getValue(prefs), ledSourceFour);
			parseSource(PrefsActivity.artistStringColorSourcePref.getValue(prefs), ledSourceFive);
			parseSource(PrefsActivity.trackStringColorSourcePref.getValue(prefs), ledSourceSix);
			
			s = PrefsActivity.secondaryBgColorSourcePref.getValue(prefs);
			// "None" turns autoStart off and skips parsing, so applyAnimatedGlow leaves lowColor
			// untouched; showIndicator below works the same way for accentColor.
			Settings.autoStart = !s.equals("None");
			if (Settings.autoStart) {
				parseSource(s, extraSourceOne);
			}
			s = PrefsActivity.bgParticlesColorSourcePref.getValue(prefs);
			Settings.showIndicator = !s.equals("None");
			if (Settings.showIndicator) {
				parseSource(s, extraSourceTwo);
			}
			

			
			applyAnimatedGlow();
			break;	
		}
        
	}
	


	/* Returns the expected code when the hash of the apk's first signature
	 * matches, otherwise 0.*/
	public static int checkSignature(Activity act) {
		// k stays 0 when the package lookup throws or the hash differs.
		int k = 0;
		Signature[] sigs;

		try {
			sigs = act.getPackageManager().getPackageInfo(
					act.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Only the first signature in the array is compared.
			if (sigs[0].hashCode() == SignatureConstants.signatureHash) k = SignatureConstants.validCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return k;
	}
	
	/**
	 * Called with the elapsed seconds of each frame; colors are reapplied once fadeTimer runs out.
	 */
	@Override
	public void update(float deltaTime) {
		// At 60 frames a second deltaTime is about 0.0167, so the timer expires after about 60
		// frames.
		fadeTimer -= deltaTime;
		if (fadeTimer <= 0) {
			switch (Settings.version) {
			
			
			case 0: // band glow
				applyBandGlow();
				break;	
				
				
			case 1: // animated glow
				applyAnimatedGlow();
				break;
			
			}
			// Reset to a full second rather than carrying the overshoot, so one long frame cannot
			// trigger two refreshes in a row.
			fadeTimer = 1f; // run in 1s
		}
	}
	
	private void applyAnimatedGlow() {
		// variable color settings
		float battery = 1;
		// registerReceiver with a null receiver returns the current sticky ACTION_BATTERY_CHANGED
		// intent without registering anything.
		if (usesBatteryLevel) {
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			// Level over scale gives a fraction from 0 to 1, for example 37/100 gives 0.37; when
			// both extras are absent the defaults give 50/100 = 0.5.
			battery = (float) batteryStatus.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 50)
					/ (float) batteryStatus.getIntExtra(
							BatteryManager.EXTRA_SCALE, 100);
		}
		// Without a plugged source the state stays true and is not used.
		boolean plugged = true;
		if (usesPluggedState) {
			int status = context
					.registerReceiver(null,
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
					.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// Only AC or USB count as plugged; any other EXTRA_PLUGGED value, including the -1
			// default, counts as unplugged.
			plugged = status == BatteryManager.BATTERY_PLUGGED_AC
					|| status == BatteryManager.BATTERY_PLUGGED_USB;
		}

		applyColor(Settings.highColor, ledSourceOne.type, ledSourceOne.index, battery, plugged);
		applyColor(Settings.peakColor, ledSourceTwo.type, ledSourceTwo.index, battery, plugged);
		applyColor(Settings.beatColor, ledSourceThree.type, ledSourceThree.index, battery, plugged);
		applyColor(Settings.backgroundColor, ledSourceFour.type, ledSourceFour.index, battery, plugged);
		applyColor(Settings.idleColor, ledSourceFive.type, ledSourceFive.index, battery, plugged);
		applyColor(Settings.midColor, ledSourceSix.type, ledSourceSix.index, battery, plugged);

		// check for conditionals
		if (Settings.autoStart)
			applyColor(Settings.lowColor, extraSourceOne.type, extraSourceOne.index, battery, plugged);
		if (Settings.showIndicator)
			applyColor(Settings.accentColor, extraSourceTwo.type, extraSourceTwo.index, battery, plugged);		
		// In debugMode the four colors are clamped after all sources are applied, so the clamp
		// sees their final values.
		if (Settings.debugMode) {
			ColorUtil.clamp(Settings.accentColor);
			ColorUtil.clamp(Settings.highColor);
			ColorUtil.clamp(Settings.peakColor);
			ColorUtil.clamp(Settings.beatColor);
		}
	}
	
	/**
	 * Reads the battery state the same way as applyAnimatedGlow, then writes the band palette and
	 * the scene colors.
	 */
	private void applyBandGlow() {
		// variable color settings
		float battery = 1;
		if (usesBatteryLevel) {
			Intent batteryStatus = context.registerReceiver(null, new IntentFilter(
					Intent.ACTION_BATTERY_CHANGED));
			battery = (float) batteryStatus.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 50)
					/ (float) batteryStatus.getIntExtra(
							BatteryManager.EXTRA_SCALE, 100);
		}
		boolean plugged = true;
		if (usesPluggedState) {
			int status = context
					.registerReceiver(null,
							new IntentFilter(Intent.ACTION_BATTERY_CHANGED))
					.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			plugged = status == BatteryManager.BATTERY_PLUGGED_AC
					|| status == BatteryManager.BATTERY_PLUGGED_USB;
		}

		// band source colors
		for (int i = 0; i < Settings.colorMode; i++)
			applyColor(Settings.palette[i], bandSources[i].type, bandSources[i].index, battery, plugged);
		// applyColorMode runs after the palette loop so it works on the freshly written entries.
		Settings.applyColorMode();

		applyColor(Settings.midTopColor, centerSource.type, centerSource.index, battery, plugged);
		// lowBandColor is given midTopColor and then clamped, so it follows the centre source.
		ColorUtil.clamp(Settings.lowBandColor.a(Settings.midTopColor));
		applyColor(Settings.leftColor, leftSource.type,	leftSource.index, battery, plugged);
		applyColor(Settings.highBandColor, rightSource.type, rightSource.index, battery, plugged);
		applyColor(Settings.gradientColor, topSource.type, topSource.index, battery, plugged);

		// check for conditionals
		if (!Settings.bigParticlesMatchScene)
			applyColor(Settings.borderColor, sceneLeftSource.type, sceneLeftSource.index, battery, plugged);
		if (!Settings.smallParticlesMatchScene)
			applyColor(Settings.textColor, sceneRightSource.type, sceneRightSource.index, battery, plugged);
		
	}
	
	/**
	 * Writes the color picked by sourceType and sourceIndex into colorInstance; sourceIndex must
	 * be 0 to 10 for Single and 0 to 3 for Battery and Plugged.
	 */
	private void applyColor(Color colorInstance, ColorSourceType sourceType, int sourceIndex, float batteryLevel, boolean plugged) {
		switch (sourceType) {
		case Single:
			colorInstance.a(singleColors[sourceIndex]);
			break;
		case Battery:
			// ColorUtil.lerp gets the empty color, the full color and the level, in that order.
			colorInstance.a(ColorUtil.lerp(batteryColors[sourceIndex][1],
				batteryColors[sourceIndex][0], batteryLevel));
			break;
		case Plugged:
			// The plugged color is used when plugged is true, the unplugged color otherwise.
			colorInstance.a(plugged ? pluggedColors[sourceIndex][0] : pluggedColors[sourceIndex][1]);
			break;
		}
	}
	
	/**
	 * Splits a "Type N" string; for example "Battery 2" sets type Battery, index 2 and
	 * usesBatteryLevel.
	 */
	private void parseSource(String sStyle, ColorSource source) {
		String[] className = sStyle.split(" ");
		if (className[0].equals("Single")) {
			source.type = ColorSourceType.Single;
		} else if (className[0].equals("Battery")) {
			source.type = ColorSourceType.Battery;
			usesBatteryLevel = true;
		} else {
			// Any first word other than "Single" or "Battery" is treated as Plugged.
			source.type = ColorSourceType.Plugged;
			usesPluggedState = true;
		}
		// A string with no second word, or a non-number there, throws at this line.
		source.index = Integer.parseInt(className[1]);
	}
	
	/**
	 * The three ways a source resolves its color in applyColor.
	 */
	enum ColorSourceType {
		Single,
		Battery,
		Plugged,
	}
	
}
