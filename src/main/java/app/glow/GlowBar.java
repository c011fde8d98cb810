package app.glow;

import app.visualizer.common.util.ColorUtil;
import app.beat.Settings;
import app.beat.ThemeColors;

import a.c.a.o.t.k;

import com.tordevan.audioglow.core.Assets;

public class GlowBar {

    public float level = 0;
    public float markerAlpha;
    public boolean mirrored;
    public float barCount = 0;
    public float offsetY = 0;
    public float x;

    public boolean lit;
    public float intensity = 0;

    /**
     * barColor and markerColor are static and shared by every bar. Each draw overwrites them
     * before use, so draws must not run at the same time.
     */
    public static a.c.a.o.b barColor = new a.c.a.o.b();
    public static a.c.a.o.b markerColor = new a.c.a.o.b();

    public int index;

    public GlowBar(float x, int index, boolean mirrored)
    {
        this.x = x;
        this.index = index;
        this.mirrored = mirrored;
    }
    
    /**
     * index selects both the accent color and the smoothed level, so it must be below both array
     * lengths.
     */
    public void draw(k batch, Assets assets, ThemeColors themeColors, BarLevelSmoother smoothedLevel) {

        barColor.a(themeColors.accentColors[index]);
        ColorUtil.lerp(barColor, barColor, themeColors.dividerColor, smoothedLevel.levels[index]);

        batch.a(barColor);

        Assets.DrawData barDrawData = assets.barDrawData[Settings.barStyle];
        // The float count is truncated, e.g. 3.7 draws three segments. Segments are stacked 0.45
        // units apart.
        final int barCount = (int)this.barCount;
        for (int i = 0; i < barCount; i++) {
            batch.a(assets.bars[Settings.barStyle], x - barDrawData.width / 2, barDrawData.offsetX  + i * 0.45f,
                    barDrawData.width, barDrawData.height);
        }

        // Marker alpha follows level up to 1 and then stays at 1, e.g. level 0.4 gives 0.4.
        float alpha = this.level < 1? this.level / 1 : 1;

        if (Settings.showMarkers) {
            Assets.DrawData markerDrawData = assets.markerDrawData[Settings.markerStyle];
            markerColor.a(barColor);
            markerColor.a(alpha);
            batch.q.a(markerColor);
            batch.r = markerColor.b();
            batch.a(assets.markers[Settings.markerStyle], x - markerDrawData.width / 2,
                    level * 0.45f + markerDrawData.offsetX ,
                    markerDrawData.width,
                    markerDrawData.height);
        }

        if(Settings.reflection) {
            // Draw mirrored bars.
            for (int i = 0; i < barCount; i++)
            {
                markerColor.a(barColor);
                // Each reflected segment fades by 0.1 of reflectionOpacity, e.g. opacity 1 gives
                // 0.9, 0.8, 0.7 for i = 0, 1, 2.
                markerColor.a((Settings.reflectionOpacity * (9 - i)) / 10);
                batch.a(markerColor);
                // A negative height with offsetX - i * 0.45 draws the segments downward from the
                // same base, mirroring the upright pass.
                batch.a(assets.bars[Settings.barStyle], x - barDrawData.width / 2,
                        barDrawData.offsetX - i * 0.45f,
                        barDrawData.width,
                        -barDrawData.height);
            }

            // Fade the mirrored marker out progressively based on the bar being represented.
            if (Settings.showMarkers) {
                Assets.DrawData markerDrawData = assets.markerDrawData[Settings.markerStyle];
                markerColor.a(barColor);
                markerColor.a(Settings.reflectionOpacity * (9 - level) / 10);

                markerColor.a(alpha);
                batch.q.a(markerColor);
                batch.r = markerColor.b();
                batch.a(assets.markers[Settings.markerStyle], x - markerDrawData.width / 2,
                        - markerDrawData.height - level * 0.45f - markerDrawData.offsetX,
                        markerDrawData.width,
                        markerDrawData.height);
            }
        }

    }

}
