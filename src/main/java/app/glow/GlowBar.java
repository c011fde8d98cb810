/*
 * Draws one equalizer bar with a SpriteBatch: whole-number level segments stacked 0.45 units
 * apart, a peak marker at peakLevel, and a dimmed mirror image below the base when reflection
 * brightness is above 0. The bar colour is this bar's accent colour, blended toward the divider
 * colour by the smoothed touch level for its index.
 */
package app.glow;

import lib.core.gdx.utils.ColorTools;
import app.beat.Settings;
import app.beat.ThemeColors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import com.tordevan.audioglow.core.Assets;

public class GlowBar {

    public float peakLevel = 0, peakVelocity;
    public float markerAlpha;
    public boolean instant, falling;
    public float level = 0, targetLevel, velocity;
    public float offsetY = 0;
    public float x;

    public boolean lit;
    public float intensity = 0;

    /**
     * Scratch colours shared by every GlowBar. Each draw overwrites them first, so their values
     * only matter within one call.
     */
    public static Color barColor = new Color();
    public static Color markerColor = new Color();

    public int index;

    public GlowBar(float x, int index, boolean instant)
    {
        this.x = x;
        this.index = index;
        this.instant = instant;
    }
    
    public void draw(SpriteBatch batch, Assets assets, ThemeColors themeColors, BarLevelSmoother smoothedLevel) {

        barColor.set(themeColors.getAccentColors()[index]);
        // A smoothed level of 0 keeps the accent colour and 1 gives the divider colour. index must
        // be within both the accent array and levels.
        ColorTools.lerp(barColor, barColor, themeColors.getDividerColor(), smoothedLevel.levels[index]);

        batch.setColor(barColor);

        Assets.DrawData barDrawData = assets.barDrawData[Settings.eqBarShape];
        // The cast truncates, so a level of 3.7 draws 3 segments and the fraction is not shown.
        final int segmentCount = (int)this.level;
        for (int i = 0; i < segmentCount; i++) {
            batch.draw(assets.bars[Settings.eqBarShape], x - barDrawData.width / 2, barDrawData.offsetY  + i * 0.45f,
                    barDrawData.width, barDrawData.height);
        }

        // Marker alpha follows the peak until the peak reaches 1, so a peak of 0.4 draws the
        // marker at 0.4 strength.
        float alpha = this.peakLevel < 1? this.peakLevel / 1 : 1;

        if (Settings.eqMarkerVisible) {
            Assets.DrawData markerDrawData = assets.markerDrawData[Settings.eqMarkerShape];
            markerColor.set(barColor);
            // mul scales all four channels, so the colour fades along with its transparency.
            markerColor.mul(alpha);
            batch.setColor(markerColor);
            batch.draw(assets.markers[Settings.eqMarkerShape], x - markerDrawData.width / 2,
                    peakLevel * 0.45f + markerDrawData.offsetY ,
                    markerDrawData.width,
                    markerDrawData.height);
        }

        if(Settings.eqReflectionBrightness > 0) {
            // Draw mirrored bars.
            for (int i = 0; i < segmentCount; i++)
            {
                markerColor.set(barColor);
                // Each reflected segment fades by 0.1 of eqReflectionBrightness, e.g. 1 gives
                // 0.9, 0.8, 0.7 for i = 0, 1, 2.
                markerColor.mul((Settings.eqReflectionBrightness * (9 - i)) / 10);
                batch.setColor(markerColor);
                // A negative height with offsetY - i * 0.45 draws the segments downward from the
                // same base, mirroring the upright pass.
                batch.draw(assets.bars[Settings.eqBarShape], x - barDrawData.width / 2,
                        barDrawData.offsetY - i * 0.45f,
                        barDrawData.width,
                        -barDrawData.height);
            }

            // Fade the mirrored marker out progressively based on the bar being represented.
            if (Settings.eqMarkerVisible) {
                Assets.DrawData markerDrawData = assets.markerDrawData[Settings.eqMarkerShape];
                markerColor.set(barColor);
                // For example, brightness 1 and peakLevel 4 give (9 - 4) / 10 = 0.5, which is then
                // multiplied by alpha, so higher peaks reflect dimmer markers.
                markerColor.mul(Settings.eqReflectionBrightness * (9 - peakLevel) / 10);

                markerColor.mul(alpha);
                batch.setColor(markerColor);
                // The marker's top edge lands at -(peakLevel * 0.45 + offsetY), the mirror of
                // where the upright marker's bottom edge sits.
                batch.draw(assets.markers[Settings.eqMarkerShape], x - markerDrawData.width / 2,
                        - markerDrawData.height - peakLevel * 0.45f - markerDrawData.offsetY,
                        markerDrawData.width,
                        markerDrawData.height);
            }
        }

    }

}
