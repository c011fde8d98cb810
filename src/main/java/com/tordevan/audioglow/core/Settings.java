/*
 * Global settings held as mutable public static fields, which other code reads and assigns
 * directly with no locking. The static block gives each of the 32 ledColors slots its own Color
 * and then runs applyColorMode. That method fills row 0 from palette according to colorMode and
 * derives row 1 from row 0. Changing colorMode or palette leaves ledColors untouched until
 * applyColorMode is called again.
 */
package com.tordevan.audioglow.core;

import com.badlogic.gdx.graphics.Color;
import com.solrinia.graphics.ColorUtils;

public final class Settings {
    public enum GlowMode {
        None,
        OnlyWithSound,
        Always
    }

    public static int					version							= 1;

	public static boolean				enabled							= true;
	public static boolean				sensorEnabled					= false;
	public static boolean				soundEnabled					= true;
	public static boolean				glowEnabled						= true;
	public static boolean				animateColors					= true;
	public static boolean				invertMode						= false;
	public static float					brightness						= 1f;
	public static float					saturation						= 1f;
	public static boolean				smoothColors					= true;
	public static float					decayRate						= 0.85f;
	public static float					threshold						= 0.5f;
	public static boolean				debugMode						= false;
	public static Color 			backgroundColor					= new Color(Color.c);
	public static boolean				autoStart						= true;
	public static Color 			lowColor						= new Color(ColorUtils.fromArgb(0xFF1C0103));
	public static Color 			highColor						= new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static Color 			peakColor						= new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static Color 			beatColor						= new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static Color 			idleColor						= new Color(Color.b);
	public static Color 			midColor						= new Color(ColorUtils.fromArgb(0xFFFFA2A2));
	public static boolean				showIndicator					= true;
	public static Color 			accentColor						= new Color(ColorUtils.fromArgb(0xFFFF0000));
	public static float					fadeAmount						= 0.15f;
	public static boolean				wakeOnSound						= false;
	public static int					offset							= 0;
	public static boolean				useWallpaper					= true;
	public static int					fadeInMs						= 200;
	public static int					fadeOutMs						= 450;
	public static GlowMode	glowMode						= GlowMode.OnlyWithSound;
	public static int					sampleOffset					= -2;

	public static int					bandCount						= 6;
	public static int					barCount						= 15;
	public static int					startIndex						= 0;
	public static boolean				smoothing						= true;
	public static float					sensitivity						= 5.0f;
	public static float					frameTime						= 1.0f / 30.0f;
	public static boolean				wrapAround						= true;
	public static int					lastMode						= 0;
	public static int					lastIndex						= 0;

   /**
    * applyColorMode handles 1, 2, 3, 4 and 6; any other value leaves row 0 of ledColors as it was,
    * though row 1 is still rebuilt.
    */
   public static int                   colorMode                       = 1;
   public static Color[]               palette                         = {
                                                                      new Color(ColorUtils.fromArgb(0xFF0099CC)),      // blue
                                                                      new Color(ColorUtils.fromArgb(0xFF00FF00)),      // green
                                                                      new Color(ColorUtils.fromArgb(0xFFFFEA00)),      // yellow
                                                                      new Color(ColorUtils.fromArgb(0xFFCC0000)),      // dark red
                                                                      new Color(ColorUtils.fromArgb(0xFFFFEA00)),      // yellow
                                                                      new Color(ColorUtils.fromArgb(0xFFFF0000)) };    // red

   /**
    * Stored colors of light indexed [row][light number].
    * Row 1 is derived from row 0 in applyColorMode. */
   public static Color[][]             ledColors                       = new Color[2][16];
   static {
      // Static fields and blocks initialize in source order, so palette and ledColors are set when
      // this runs while the fields declared below, such as topColor, are still null.
      // applyColorMode reads only colorMode, palette and ledColors.
      for (int x = 0; x < ledColors.length; x++) {
         for (int y = 0; y < ledColors[x].length; y++) {
            ledColors[x][y] = new Color();
         }
      }
      applyColorMode();
   }
   
   public static Color				topColor						= new Color(Color.c);
   public static Color				midTopColor						= new Color(Color.b);
   public static Color				lowBandColor					= new Color(Color.b);
   public static Color				highBandColor					= new Color(Color.b);
   public static Color				gradientColor					= new Color(Color.b);
   public static Color				textColor						= new Color(Color.d);
   public static Color				borderColor						= new Color(ColorUtils.fromArgb(0xFFFF0000));

   public static boolean				flagY							= true;
   public static boolean				flagZ							= true;
   public static float					glowRadius						= 0.375f;
   public static float					glowAlpha						= 0.7f;
	
	/** Reapply the colors in the color palette to the ledColors array */
	public static void applyColorMode() {
	   switch (colorMode) {
	   case 1:
	      // Mode 1 uses palette[0] for all 16 lights.
	      for (int i = 0; i < ledColors[0].length; i++) {
	         ledColors[0][i].a(palette[0]);
	      }
	      break;
	   case 2: // linear
	      for (int i = 0; i < ledColors[0].length; i++) {
	         // The fraction i/15 runs from 0 at light 0 to 1 at light 15, so the row goes from
	         // palette[0] to palette[1].
	         ledColors[0][i].a(ColorUtils.lerp(palette[0], palette[1], i / 15f));
	      }
	      break;
	   case 3: // linear
         for (int i = 0; i < ledColors[0].length/2; i++) {
            // first 8 lights go from color 0 to color 1
            ledColors[0][i].a(ColorUtils.lerp(palette[0], palette[1], i / 8f));
         }
         // Here i runs 8 to 15, so (i-7)/8 goes from 1/8 to 1 and light 15 gets fraction 1 toward
         // palette[2]. The first loop stops at 7/8 toward palette[1], so no light gets a fraction
         // that lands exactly on palette[1].
         for (int i = ledColors[0].length/2; i < ledColors[0].length; i++) {
            // last 8 lights go from color 1 to color 2
            ledColors[0][i].a(ColorUtils.lerp(palette[1], palette[2], (i-7) / 8f));
         }
         break;
	   case 4: // 3 linear + 1 = 15 + 1
	      // Blocks start at 5c and hold six lights, so lights 5 and 10 are written twice. For
	      // example, light 5 is first written as lerp(palette[0], palette[1], 1) and then
	      // overwritten by lerp(palette[1], palette[2], 0); the later write is the one kept.
	      for (int c = 0; c < 3; c++) {
	         for (int i = 0; i < 6; i++) {
	            // fade from color c to color c+1
	            ledColors[0][5*c + i].a(ColorUtils.lerp(palette[c], palette[c+1], (float)i / 5f));
	         }
	      }
	      // Light 15 is set from palette[3] directly, replacing the lerp result written at c=2,
	      // i=5.
	      ledColors[0][15].a(palette[3]);
	      break;
	   case 6: // 5 linear + 1 = 15 + 1
	      // Blocks start at 3c and span four lights, so c from 0 to 4 covers lights 0 to 15.
	      // Lights 3, 6, 9 and 12 are overwritten by the next block's i=0 step, and this mode
	      // reads palette indices 0 to 5, the whole six-entry palette.
	      for (int c = 0; c < 5; c++) {
	         for (int i = 0; i < 4; i++) {
	            // fade from color c to color c+1
	            ledColors[0][3*c + i].a(ColorUtils.lerp(palette[c], palette[c+1], (float)i / 3f));
	         }
	      }
	      ledColors[0][15].a(palette[5]);
	      break;
	   default:
	      break;
	   }
	   
      // Row 1 is rebuilt on every call, whatever the mode, by copying row 0 and passing each entry
      // through ColorUtils.adjust, so it follows the current row 0.
      for (int i = 0; i < ledColors[1].length; i++) {
         // copy first to second array
         ledColors[1][i].a(ledColors[0][i]);
         ColorUtils.adjust(ledColors[1][i]);
      }
	}
}
