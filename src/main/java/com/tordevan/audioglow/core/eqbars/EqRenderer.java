package com.tordevan.audioglow.core.eqbars;

import app.beat.ScreenCamera;
import app.beat.Settings;
import app.beat.ThemeColors;
import app.beat.VisualRenderer;
import app.glow.BarLevelSmoother;
import app.glow.GlowBar;
import app.glow.GlowBarGroup;
import app.glow.GlowLineTraveler;
import app.beat.core.visual.glow.GlowRenderer;
import app.glow.ParticleField;
import app.assets.AssetListener;
import app.beat.tools.assets.AssetLoader;
import app.assets.AssetRef;
import app.beat.tools.color.ColorUtils;
import app.beat.tools.effects.LensFlareBuffer;
import app.beat.tools.effects.TransitionBatch;

import a.c.a.g_2;
import a.c.a.i;
import a.c.a.m.a.j;
import a.c.a.o.t.m;
import a.c.a.p.h_2;
import a.c.a.p.l;

import android.opengl.GLES20;

public class EqRenderer extends VisualRenderer {

    public static final h_2 TOUCH_PLANE = new h_2(new l(0, 0, 1), new l(0, 0, 0));
    public static l touchPoint = new l();

    public int width;
    public int height;

    public boolean paused;

    public AssetLoader ribbonBatch = new AssetLoader();

    public LocalAssets localAssets = new LocalAssets();

    public static class LocalAssets implements AssetListener  {
        @AssetRef("lensFlare.vert")
        public a.c.a.o.v.m lensFlare;

        @Override
        public String getAssetPathPrefix() {
            return "eq/";
        }

        @Override
        public void onAssetsLoaded() {
        }
    }

    /**
     * fftLevels and bars must stay the same length, because they are indexed together.
     */
    public float[] fftLevels = new float[16];
    public GlowBar[] bars = new GlowBar[16];

    public BarLevelSmoother touchController = new BarLevelSmoother(bars.length);

    public LensFlareBuffer frameBuffer = new LensFlareBuffer(7, false, true);
    public TransitionBatch postProcessor = new TransitionBatch();
    public float smoothedPeak = 0;

    public g_2 inputListener = new g_2() {
        @Override
        public boolean b(int keycode) {
            if (keycode == 54) { // Z key reloads the local assets
                ribbonBatch.unload(localAssets);
                ribbonBatch.load(localAssets);
                ribbonBatch.finishLoading();
                return true;
            }
            return false;
        }
    };

    public ScreenCamera camera;

    public GlowRenderer spriteRenderer;

    public GlowBarGroup glowLines;
    public GlowLineTraveler[] glowSpots;

    public ParticleField particles;

    public EqRenderer(VisualRenderer.Params params, boolean mirrored) {
        super(params);

        camera = new ScreenCamera();

        spriteRenderer = new GlowRenderer(camera);

        // Sixteen bars are centered on zero at x = -7.5 .. 7.5.
        float x = -bars.length / 2f + 0.5f;
        for (int i=0; i < bars.length; i++) {
            bars[i] = new GlowBar(x, i, mirrored);
            x += 1;
        }

        glowLines = new GlowBarGroup(assets.au_trBgGlow);
        glowSpots = new GlowLineTraveler[4];
        for (int i = 0; i < glowSpots.length; i++) {
            // The travelers start evenly spread at 0, 0.25, 0.5 and 0.75.
            glowSpots[i] = new GlowLineTraveler(i * 0.25f);
        }

        particles = new ParticleField();

        spriteRenderer.assets = assets;
        m endcapRegion = assets.glowLineEndcapRegion;
        m middleRegion = assets.glowLineMiddleRegion;
        for (int i = 0; i < glowLines.endcaps.length; i++) {
            glowLines.endcaps[i].a(endcapRegion);
        }
        for (int i = 0; i < glowLines.segments.length; i++) {
            glowLines.segments[i].a(middleRegion);
        }

        // Local assets are loaded before the first render.
        ribbonBatch.load(localAssets);
        ribbonBatch.finishLoading();
    }

    /**
     * Alignment 0.5 gives 0. For example, alignment 1, span 2 and an offset setting of 0 give 0.5
     * * 4 = 2.
     */
    public final float cameraOffset(boolean wideAspect, float fieldAlignment, int span) {
        return (fieldAlignment - 0.5f) * (span + 2 + (wideAspect ? Settings.landscapeOffset : Settings.portraitOffset));
    }

    /**
     * (span + 4) / 2 is integer division, so span 3 gives 3, not 3.5.
     */
    public final float backgroundOffset(float fieldAlignment, int span) {
        return (fieldAlignment - 0.5f) * ((span + 4) / 2);
    }

    @Override
    public void render(float activeBarCount, float unpausedBarCount, float uiVisible, float aspectRatio) {
        // The value named aspectRatio is used below as the field alignment, where 0.5 gives zero
        // camera offset.
        if (paused || Settings.forceCentered) {
            aspectRatio = 0.5f;
        }
        else if (!Settings.followScroll) {
            boolean scrollLocked = Settings.scrollLocked;
            aspectRatio = uiVisible;
        }

        // The step is capped at 0.1 so that one long stall advances every animation below by no
        // more than one capped step.
        float deltaMS = Math.min(((j) d.b.p.l.s_2).c(), 0.1f);
        if (started) {
            deltaMS = 0;
        }

        decalBatch.d_4 = spriteRenderer;

        boolean audioAvailable = getSettings().readLevels(fftLevels);
        float audioGain = Settings.audioGain;

        for (int i = 0; i < fftLevels.length; i++) {
            fftLevels[i] *= audioGain;
        }
        // Zeroing after the gain makes missing audio always give silent bars, whatever the gain.
        if (!audioAvailable) {
            for (int i = 0; i < fftLevels.length; i++) {
                fftLevels[i] = 0;
            }
        }

        // Target visibility of the glow lines for the selected mode
        float lineTarget;
        switch (Settings.glowLineMode.ordinal()) {
            case 0:
                lineTarget = 0;
                break;
            case 1: {
                // This reads bar levels left by the previous frame, because the bars are updated
                // further down. Any nonzero level turns the lines on.
                float total = 0;
                for (GlowBar bar : bars)
                    total += bar.level / 10f;
                lineTarget = total < 0.0001f ? 0 : 1;
                break;
            }
            default:
                lineTarget = 1;
                break;
        }

        // smoothedPeak moves toward the target at 2 per unit time without overshooting. Going from
        // 0 to 1 takes 0.5.
        if (smoothedPeak < lineTarget) {
            smoothedPeak += 2f * deltaMS;
            if (smoothedPeak > lineTarget) {
                smoothedPeak = lineTarget;
            }
        }
        else if (smoothedPeak > lineTarget) {
            smoothedPeak -= 2f * deltaMS;
            if (smoothedPeak < lineTarget) {
                smoothedPeak = lineTarget;
            }
        }

        boolean wideAspect = width > height;

        float cameraFieldAlignment = 0.5f - Settings.verticalPosition;
        // Uses the viewport height from before this frame's update
        float cameraY = cameraFieldAlignment * camera.k;
        // This uses the same pre-update camera height as cameraY.
        float particleCenterY = camera.k * 0.5f + cameraY;

        int span = wideAspect ? Settings.landscapeInset : Settings.portraitInset;

        // The view is 16 - span units wide, and the height keeps the pixel aspect. For example,
        // span 2 at 1080x1920 gives 14 by about 24.9.
        camera.j = 16 - span;
        camera.k = camera.j * height / width;
        camera.a();

        camera.a_4.a(cameraOffset(wideAspect, aspectRatio, span), cameraY, 0f);
        camera.a();

        spriteBatch.a(camera.f);

        for (int i=0; i < bars.length; i++) {
            GlowBar bar = bars[i];
            // Input levels are scaled to the 0..10 bar range. A nonzero input gives a velocity
            // that would reach the target in 0.1. A zero input leaves the current move running,
            // and the bar then falls at 12 per unit time.
            float newHeight = fftLevels[i] * 10;

            if (!bar.instant) {
                if (newHeight != 0) {
                    bar.targetLevel = Math.min(10, newHeight);
                    bar.velocity = (bar.targetLevel - bar.level) / 0.1f;
                    bar.falling = false;
                }

                if (!bar.falling) {
                    bar.level += bar.velocity * deltaMS;
                    // A velocity of exactly zero starts the fall at once. The falling flag is also
                    // set when the level has passed the target in either direction.
                    if (bar.velocity < 0 && bar.level < bar.targetLevel || bar.velocity > 0 && bar.level > bar.targetLevel || bar.velocity == 0)
                        bar.falling = true;
                } else {
                    bar.level += -12 * deltaMS;
                    if (bar.level < 0)
                        bar.level = 0;
                }
            }
            else {
                bar.level = newHeight;
            }

            bar.level = a.c.a.p.f_2.a(bar.level, 0, 10);

            // The peak marker jumps up with the bar. It then accelerates downward at 45 with a top
            // speed of 7.5 and never drops below the bar.
            if (bar.level > bar.peakLevel) {
                bar.peakLevel = bar.level;
                bar.peakVelocity = 0;
            }
            else {
                bar.peakLevel += bar.peakVelocity * deltaMS;
                bar.peakVelocity += -45 * deltaMS;
                if (bar.peakVelocity < -7.5f)
                    bar.peakVelocity = -7.5f;

                if(bar.peakLevel < bar.level) {
                    bar.peakLevel = bar.level;
                }
            }
        }

        // Glow line colors follow the bar colors, faded by the smoothed visibility
        float lineOpacity = smoothedPeak;
        ThemeColors colors = levels;
        // Endcaps take the first and last bar colors. Each segment blends from the midpoint of its
        // left pair to the midpoint of its right pair. endColor is carried into the next
        // startColor, so the order of these steps matters.
        glowLines.startColor.a(colors.barColors[0]);
        glowLines.startColor.a(lineOpacity);
        glowLines.endcaps[0].a(glowLines.startColor);
        glowLines.endColor.a(colors.barColors[15]);
        glowLines.endColor.a(lineOpacity);
        glowLines.endcaps[1].a(glowLines.endColor);
        glowLines.startColor.a(colors.barColors[0]);
        glowLines.startColor.a(lineOpacity);
        ColorUtils.lerp(glowLines.endColor, colors.barColors[0], colors.barColors[1], 0.5f);
        glowLines.endColor.a(lineOpacity);
        glowLines.segments[0].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);
        for (int i = 1; i < glowLines.segments.length - 1; i++) {
            glowLines.startColor.a(glowLines.endColor);
            ColorUtils.lerp(glowLines.endColor, colors.barColors[i], colors.barColors[i + 1], 0.5f);
            glowLines.endColor.a(lineOpacity);
            glowLines.segments[i].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);
        }
        glowLines.startColor.a(glowLines.endColor);
        glowLines.endColor.a(colors.barColors[15]);
        glowLines.endColor.a(lineOpacity);
        // The hard-coded index 15 assumes 16 segments and 16 bar colors, matching the bar count.
        glowLines.segments[15].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);

        for (GlowLineTraveler spot: glowSpots) {

            float target = 0;

            for (int i = 0; i < 4; i++) {
                // Adding 7.5 maps a position in -7.5..7.5 onto bar indices 0..15. Four bars at
                // offsets -2..+1 are sampled. Indices outside the row count as zero but still
                // divide by 4, so a spot dims near the ends.
                int j = Math.round(spot.position - 2 + i + 7.5f);
                target += j >= 0 && j < bars.length ? bars[j].level / 10f : 0;
            }
            target /= 4;

            float brightness = spot.brightness;
            // Brightness closes the gap to the target at a rate of gap/0.2. The snap below stops a
            // large step from overshooting.
            float rate = (target - brightness) / 0.2f;
            spot.brightness = rate * deltaMS + brightness;

            if (rate > 0 && spot.brightness > target || rate < 0 && spot.brightness < target) {
                spot.brightness = target;
            }
            if (spot.brightness > 1)
                spot.brightness = 1f;
            else if (spot.brightness < 0)
                spot.brightness = 0f;

            // Spots move 1 unit per unit time and wrap from past 8.5 back by 17, so each crossing
            // covers -8.5..8.5. The fade is 0 at both ends and 1 inside -7.5..7.5.
            spot.position += deltaMS * 1f;

            if (spot.position > 8.5f)
                spot.position -= 17;

            // Fade in and out past the ends of the bar row
            if (spot.position < -7.5f)
                spot.fade = spot.position + 8.5f;
            else if (spot.position > 7.5f)
                spot.fade = 8.5f - spot.position;
            else spot.fade = 1;

            spot.opacity = smoothedPeak;
        }

        float glowFieldSize = cameraOffset(wideAspect, 1, span) -
                cameraOffset(wideAspect, 0, span) + camera.j;
        particles.glowTime += deltaMS;
        particles.glowFieldWidth = glowFieldSize + 0.36f;
        particles.glowHalfWidth = particles.glowFieldWidth / 2;
        // The particle count from Settings must not exceed the length of glowParticles.
        for (int i = 0; i < Settings.glowParticleCount; i++) {
            ParticleField.Particle particle = particles.glowParticles[i];
            l position = particle.position;
            position.e += particle.speed * deltaMS;
            if (position.e > 1)
                position.e -= 1;
            // The cap at 14 keeps colorIndex + 1 within barColors[15]. For example, e = 0.5 gives
            // position 7.0, which blends colors 7 and 8 with weight 0.
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.e * 14));
            int colorIndex = (int) colorPosition;
            ColorUtils.lerp(particle.color, colors.barColors[colorIndex], colors.barColors[colorIndex + 1], colorPosition - colorIndex);
            float pulse = Math.max(0f, (a.c.a.p.f_2.d(particle.pulseRate * particles.backgroundTime + particle.pulsePhase) + 1) / 2);
            particle.color.a(pulse);
            float pulseSquared = pulse * pulse;
            particle.color.d_4 = pulseSquared * pulseSquared * particle.color.d_4;
            particle.position.f = a.c.a.p.f_2.d(particles.glowTime * 0.4f + particle.swayPhase) * 0.06f + particle.baseY;
        }

        a.c.a.f_2 input = d.b.p.l.u;
        boolean touching = input.isTouched(0);
        if (touching) {
            float screenX = input.getX(0);
            float screenY = input.getY(0);
            // touchPoint changes only while touching, so after release the controller keeps
            // getting the last touched point. It is static and shared by every instance.
            a.c.a.p.e_2.a(camera.a(screenX, screenY), TOUCH_PLANE, touchPoint);
        }
        float touchX = touchPoint.e;
        float touchY = touchPoint.f;
        touchController.update(touching, touchX, deltaMS);

        a.c.a.o.g_2 gl = d.b.p.l.x;

        // The glow is first drawn offscreen on opaque black without particles. At the end of
        // render, this buffer is composited over the frame through the lens flare shader.
        if (Settings.lensFlareEnabled) {
            frameBuffer.begin();

            ((a.c.a.m.a.h_2) gl).a(0f, 0f, 0f, 1f);
            GLES20.glClear(16384);

            drawGlow(false);

            frameBuffer.end();
        }

        a.c.a.o.b clearColor = levels.backgroundColor;
        ((a.c.a.m.a.h_2) gl).a(clearColor.a_4, clearColor.b, clearColor.c, 1f);
        GLES20.glClear(16384);
        drawGlow(true);

        if (Settings.showTrackInfo) {
            float textScale = Settings.textScale;
            metaDataDisplayer.draw(spriteBatch, levels.textColor, levels.textShadowColor, textScale, textScale, Settings.verticalPosition);
        }

        spriteBatch.a(1, 771);
        spriteBatch.a(assets.sGlowAdditive);

        // Background particles use their own offset, so they shift differently from the bars.
        camera.a_4.a(backgroundOffset(aspectRatio, span), cameraY, 0f);
        camera.a();

        spriteBatch.a(camera.f);
        spriteBatch.a();

        float backgroundFieldSize = backgroundOffset(1, span) -
                backgroundOffset(0, span) + camera.j;
        particles.backgroundTime += deltaMS;
        particles.backgroundFieldWidth = backgroundFieldSize + 1.2f;
        particles.backgroundHalfWidth = particles.backgroundFieldWidth / 2;
        for (int i = 0; i < Settings.backgroundParticleCount; i++) {
            ParticleField.Particle particle = particles.backgroundParticles[i];
            l position = particle.position;
            position.e += particle.speed * deltaMS;
            if (position.e > 1)
                position.e -= 1;
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.e * 14));
            int colorIndex = (int) colorPosition;
            ColorUtils.lerp(particle.color, levels.barColors[colorIndex], levels.barColors[colorIndex + 1], colorPosition - colorIndex);
            float pulse = Math.max(0f, (a.c.a.p.f_2.d(particle.pulseRate * particles.backgroundTime + particle.pulsePhase) + 1) / 2);
            particle.color.a(pulse);
            float pulseSquared = pulse * pulse;
            particle.color.d_4 = pulseSquared * pulseSquared * particle.color.d_4;
            particle.position.f = a.c.a.p.f_2.d(particles.backgroundTime * 0.3f + particle.swayPhase) * 0.09f + particle.baseY;
        }

        particles.drawBackground(spriteBatch, assets, particleCenterY);

        spriteBatch.d();

        if (Settings.lensFlareEnabled) {
            // Blend factors 1,1 add the flare on top of what is already drawn.
            frameBuffer.setBlending(true, 1, 1);

            frameBuffer.drawOriginal = false;
            frameBuffer.setShader(localAssets.lensFlare);

            frameBuffer.render();
        }

    }

    public final void drawGlow(boolean finalPass) {
        // Dark backgrounds give 0. For example, luminance 0.7 gives (0.7 - 0.6) / 0.25 = 0.4
        // before the last mapping.
        float lightOpaqueness = a.c.a.p.f_2.a((ColorUtils.luminance(levels.backgroundColor) - 0.6f) / 0.25f, 0f, 1f);
        lightOpaqueness = a.c.a.p.d_2.d.a(lightOpaqueness);

        spriteBatch.a(1, 771);
        spriteBatch.a(assets.sGlowAdditive);
        spriteBatch.a();

        assets.sGlowAdditive.a("u_opaqueness", lightOpaqueness);

        for (GlowBar bar : bars) {
            bar.draw(spriteBatch, assets, levels, touchController);
        }

        for (GlowLineTraveler spot: glowSpots) {
            spot.draw(spriteBatch, assets);
        }

        if (finalPass) {
            // Particles are drawn only in the on-screen pass, so they stay out of the lens flare
            // buffer.
            particles.drawGlow(spriteBatch, assets, 2.5f * camera.k / 4f);
        }

        spriteBatch.d();

        ((a.c.a.m.a.h_2) d.b.p.l.w).l(3042);

        spriteRenderer.opacity = lightOpaqueness;

        for (int i = 0; i < glowLines.endcaps.length; i++) {
            decalBatch.a(glowLines.endcaps[i]);
        }
        for (int i = 0; i < glowLines.segments.length; i++) {
            decalBatch.a(glowLines.segments[i]);
        }

        decalBatch.k();
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (spriteRenderer != null) spriteRenderer.dispose();

        frameBuffer.dispose();
        postProcessor.batch.dispose();
        ribbonBatch.dispose();
    }

    @Override
    public i getInputProcessor() {
        return inputListener;
    }

    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;

        // render replaces these with world units on every frame.
        camera.j = width;
        camera.k = height;

        frameBuffer.resize(60, width, height);

        ((a.c.a.m.a.h_2) d.b.p.l.w).c(0, 0, this.width, this.height);
    }

}
