/*
 * Renders a 16-bar audio equalizer once per frame from setTargetPosition, which reads FFT levels
 * from the beat source, animates bar heights and falling peaks, fades the horizon glow lines,
 * moves four glow spots and two particle layers, then draws everything. Bars, spots,
 * lineVisibility and the camera keep their state between frames, so each frame continues the
 * previous one's animation. resize must run before the first frame because width and height set
 * the aspect ratio and the choice of landscape or portrait settings. drawGlow is called twice when
 * lens bloom is on: first into lensGlow on black without particles, then onto the screen.
 */
package com.tordevan.audioglow.core.eqbars;

import app.beat.ScreenCamera;
import app.beat.Settings;
import app.beat.ThemeColors;
import app.beat.VisualRenderer;
import app.glow.BarLevelSmoother;
import app.glow.GlowBar;
import app.glow.GlowBarGroup;
import app.glow.GlowLineTraveler;
import app.glow.AdditiveGlowGroupStrategy;
import app.effects.GlowRenderer;
import app.glow.ParticleField;
import app.assets.AssetListener;
import app.assets.ContainerAssetManager;
import app.assets.AssetRef;
import app.main.util.graphics.FullScreenQuad;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import lib.core.gdx.utils.ColorTools;

public class EqRenderer extends VisualRenderer {

    /**
     * The z = 0 plane facing +z; touch pick rays are intersected with it, so touchPoint.x is the
     * world x under the finger.
     */
    public static final Plane TOUCH_PLANE = new Plane(new Vector3(0, 0, 1), new Vector3(0, 0, 0));
    /**
     * Static, so every instance shares it; when nothing is touched it keeps the last hit, and
     * touchHighlight still receives that x.
     */
    public static Vector3 touchPoint = new Vector3();

    public int width;
    public int height;

    public boolean paused;

    public ContainerAssetManager assetManager = new ContainerAssetManager();

    public LocalAssets localAssets = new LocalAssets();

    /**
     * Holds the lens flare shader that lensGlow uses to composite bloom; it is loaded by the
     * constructor and again on the Z key.
     */
    public static class LocalAssets implements AssetListener  {
        @AssetRef("lensFlare.vert")
        public ShaderProgram lensFlare;

        @Override
        public String getAssetPathPrefix() {
            return "eq/";
        }

        @Override
        public void onAssetsLoaded() {
        }
    }

    /**
     * One slot per bar, refilled each frame by the beat source and scaled by eqValueScale; bars
     * multiply by 10, so a value of 1 reaches the height cap of 10.
     */
    public float[] fftLevels = new float[16];
    public GlowBar[] bars = new GlowBar[16];

    public BarLevelSmoother touchHighlight = new BarLevelSmoother(bars.length);

    public GlowRenderer lensGlow = new GlowRenderer(7, false, true);
    public FullScreenQuad postProcessor = new FullScreenQuad();
    /**
     * Smoothed 0 to 1 opacity of the glow lines and spots, carried across frames toward the target
     * picked by horizonGlowMode.
     */
    public float lineVisibility = 0;

    public InputAdapter inputListener = new InputAdapter() {
        @Override
        public boolean keyUp(int keycode) {
            if (keycode == Input.Keys.Z) { // reloads the local assets
                // Unload, load, then finishLoading blocks until the shader is back, so the next
                // bloom pass does not run without lensFlare.
                assetManager.unload(localAssets);
                assetManager.load(localAssets);
                assetManager.finishLoading();
                return true;
            }
            return false;
        }
    };

    public ScreenCamera camera;

    public AdditiveGlowGroupStrategy glowStrategy;

    public GlowBarGroup glowLines;
    public GlowLineTraveler[] glowSpots;

    public ParticleField particles;

    public EqRenderer(VisualRenderer.Params params, boolean instant) {
        super(params);

        camera = new ScreenCamera();

        glowStrategy = new AdditiveGlowGroupStrategy(camera);

        // Centers the row on x = 0 with unit spacing: 16 bars put the first at -7.5 and the last
        // at 7.5, the range the glow spots treat as the row's ends.
        float x = -bars.length / 2f + 0.5f;
        for (int i=0; i < bars.length; i++) {
            bars[i] = new GlowBar(x, i, instant);
            x += 1;
        }

        glowLines = new GlowBarGroup(assets.au_trBgGlow);
        // Start positions are 0, 0.25, 0.5 and 0.75, so the four spots are staggered slightly.
        glowSpots = new GlowLineTraveler[4];
        for (int i = 0; i < glowSpots.length; i++) {
            glowSpots[i] = new GlowLineTraveler(i * 0.25f);
        }

        particles = new ParticleField();

        glowStrategy.assets = assets;
        TextureRegion endcapRegion = assets.glowLineEndcapRegion;
        TextureRegion middleRegion = assets.glowLineMiddleRegion;
        for (int i = 0; i < glowLines.endcaps.length; i++) {
            glowLines.endcaps[i].setTextureRegion(endcapRegion);
        }
        for (int i = 0; i < glowLines.segments.length; i++) {
            glowLines.segments[i].setTextureRegion(middleRegion);
        }

        // Blocking load so localAssets.lensFlare exists before the first frame.
        assetManager.load(localAssets);
        assetManager.finishLoading();
    }

    /**
     * Maps an alignment of 0 to 1 onto an x offset symmetric around 0; with span 4 and an offset
     * setting of 2, alignment 1 gives 0.5 * 8 = 4 and alignment 0 gives -4.
     */
    public final float cameraOffset(boolean wideAspect, float fieldAlignment, int span) {
        return (fieldAlignment - 0.5f) * (span + 2 + (wideAspect ? Settings.landscapeOffset : Settings.portraitOffset));
    }

    /**
     * (span + 4) / 2 is integer division, so span 5 gives 4, not 4.5; alignment 1 then yields 2.
     */
    public final float backgroundOffset(float fieldAlignment, int span) {
        return (fieldAlignment - 0.5f) * ((span + 4) / 2);
    }

    @Override
    public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
        // backgroundNorm is used below as the field alignment, where 0.5 gives zero camera offset.
        if (paused || Settings.eqLockScrolling) {
            backgroundNorm = 0.5f;
        }
        else if (!Settings.followScroll) {
            backgroundNorm = blobNorm;
        }

        // Capping delta at 0.1 keeps a long stall from jumping every animation forward; a paused
        // base renderer freezes motion but still draws.
        float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        if (super.paused) {
            delta = 0;
        }

        decalBatch.setGroupStrategy(glowStrategy);

        // fill reports whether audio was available; without it every level is zeroed so bars fall
        // back to rest.
        boolean audioAvailable = getBeatSource().fill(fftLevels);
        float audioGain = Settings.eqValueScale;

        for (int i = 0; i < fftLevels.length; i++) {
            fftLevels[i] *= audioGain;
        }
        if (!audioAvailable) {
            for (int i = 0; i < fftLevels.length; i++) {
                fftLevels[i] = 0;
            }
        }

        // Target visibility of the glow lines for the selected mode
        float lineTarget;
        // Mode 0 hides the lines, mode 1 shows them only while any bar has a level (these are last
        // frame's levels, since bars update further down), and any other mode always shows them.
        switch (Settings.horizonGlowMode.ordinal()) {
            case 0:
                lineTarget = 0;
                break;
            case 1: {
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

        // lineVisibility moves toward the target at 2 per unit time without overshooting. Going from
        // 0 to 1 takes 0.5.
        if (lineVisibility < lineTarget) {
            lineVisibility += 2f * delta;
            if (lineVisibility > lineTarget) {
                lineVisibility = lineTarget;
            }
        }
        else if (lineVisibility > lineTarget) {
            lineVisibility -= 2f * delta;
            if (lineVisibility < lineTarget) {
                lineVisibility = lineTarget;
            }
        }

        // Picks the landscape or portrait zoom and offset settings.
        boolean wideAspect = width > height;

        float cameraFieldAlignment = 0.5f - Settings.eqHorizonPosition;
        // Uses the viewport height from before this frame's update
        float cameraY = cameraFieldAlignment * camera.viewportHeight;
        float particleCenterY = camera.viewportHeight * 0.5f + cameraY;

        int span = wideAspect ? Settings.eqLandscapeZoom : Settings.eqPortraitZoom;

        // 16 - span world units across, with height following the screen aspect; span 4 on a
        // 1080x1920 screen gives 12 by about 21.33.
        camera.viewportWidth = 16 - span;
        camera.viewportHeight = camera.viewportWidth * height / width;
        camera.update();

        camera.position.set(cameraOffset(wideAspect, backgroundNorm, span), cameraY, 0f);
        camera.update();

        spriteBatch.setProjectionMatrix(camera.combined);

        // A nonzero reading sets a target capped at 10 and a velocity that would reach it in 0.1;
        // from level 2 toward 6 that is 40 per unit time. A zero reading leaves the current rise
        // or fall alone. Instant bars just take the reading.
        for (int i=0; i < bars.length; i++) {
            GlowBar bar = bars[i];
            float newHeight = fftLevels[i] * 10;

            if (!bar.instant) {
                if (newHeight != 0) {
                    bar.targetLevel = Math.min(10, newHeight);
                    bar.velocity = (bar.targetLevel - bar.level) / 0.1f;
                    bar.falling = false;
                }

                if (!bar.falling) {
                    bar.level += bar.velocity * delta;
                    // Passing the target in either direction, or a zero velocity, switches the bar
                    // to falling at 12 per unit time down to 0.
                    if (bar.velocity < 0 && bar.level < bar.targetLevel || bar.velocity > 0 && bar.level > bar.targetLevel || bar.velocity == 0)
                        bar.falling = true;
                } else {
                    bar.level += -12 * delta;
                    if (bar.level < 0)
                        bar.level = 0;
                }
            }
            else {
                bar.level = newHeight;
            }

            // Also clips the last rise step, which may overshoot the target before falling is set.
            bar.level = MathUtils.clamp(bar.level, 0, 10);

            // A new high holds the peak with zero velocity; otherwise the peak moves first and
            // then gains downward speed at 45 per unit time up to 7.5, never dropping below the
            // bar.
            if (bar.level > bar.peakLevel) {
                bar.peakLevel = bar.level;
                bar.peakVelocity = 0;
            }
            else {
                bar.peakLevel += bar.peakVelocity * delta;
                bar.peakVelocity += -45 * delta;
                if (bar.peakVelocity < -7.5f)
                    bar.peakVelocity = -7.5f;

                if(bar.peakLevel < bar.level) {
                    bar.peakLevel = bar.level;
                }
            }
        }

        // Glow line colors follow the bar colors, faded by the smoothed visibility
        float lineOpacity = lineVisibility;
        ThemeColors colors = themeColors;
        // Endcap 0 takes accent 0 and endcap 1 accent 15; mul scales all four channels, alpha
        // included, by lineOpacity. This needs 16 accent colors and at least 16 segments.
        glowLines.startColor.set(colors.getAccentColors()[0]);
        glowLines.startColor.mul(lineOpacity);
        glowLines.endcaps[0].setColor(glowLines.startColor);
        glowLines.endColor.set(colors.getAccentColors()[15]);
        glowLines.endColor.mul(lineOpacity);
        glowLines.endcaps[1].setColor(glowLines.endColor);
        glowLines.startColor.set(colors.getAccentColors()[0]);
        glowLines.startColor.mul(lineOpacity);
        ColorTools.lerp(glowLines.endColor, colors.getAccentColors()[0], colors.getAccentColors()[1], 0.5f);
        glowLines.endColor.mul(lineOpacity);
        // Segment 0 runs from accent 0 to the midpoint of accents 0 and 1; each middle segment
        // starts where the previous one ended and ends halfway between accents i and i + 1.
        glowLines.segments[0].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);
        for (int i = 1; i < glowLines.segments.length - 1; i++) {
            // endColor is already faded, so copying it does not fade the start twice.
            glowLines.startColor.set(glowLines.endColor);
            ColorTools.lerp(glowLines.endColor, colors.getAccentColors()[i], colors.getAccentColors()[i + 1], 0.5f);
            glowLines.endColor.mul(lineOpacity);
            glowLines.segments[i].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);
        }
        glowLines.startColor.set(glowLines.endColor);
        glowLines.endColor.set(colors.getAccentColors()[15]);
        glowLines.endColor.mul(lineOpacity);
        glowLines.segments[15].setCornerColors(glowLines.startColor, glowLines.endColor, glowLines.startColor, glowLines.endColor);

        for (GlowLineTraveler spot: glowSpots) {

            float target = 0;

            for (int i = 0; i < 4; i++) {
                // Averages level / 10 over four bars around the spot; at position 0 the indices
                // round to 6, 7, 8 and 9. Indices outside the row add 0 but still count in the
                // divide by 4, so spots dim near the ends.
                int j = Math.round(spot.position - 2 + i + 7.5f);
                target += j >= 0 && j < bars.length ? bars[j].level / 10f : 0;
            }
            target /= 4;

            float brightness = spot.brightness;
            // The rate closes the gap in 0.2; the next check stops overshoot, and the result is
            // held within 0 to 1.
            float rate = (target - brightness) / 0.2f;
            spot.brightness = rate * delta + brightness;

            if (rate > 0 && spot.brightness > target || rate < 0 && spot.brightness < target) {
                spot.brightness = target;
            }
            if (spot.brightness > 1)
                spot.brightness = 1f;
            else if (spot.brightness < 0)
                spot.brightness = 0f;

            // One unit per unit time, wrapping from 8.5 to -8.5; fade rises from 0 at -8.5 to 1 at
            // -7.5 and falls the same way on the right.
            spot.position += delta * 1f;

            if (spot.position > 8.5f)
                spot.position -= 17;

            // Fade in and out past the ends of the bar row
            if (spot.position < -7.5f)
                spot.fade = spot.position + 8.5f;
            else if (spot.position > 7.5f)
                spot.fade = 8.5f - spot.position;
            else spot.fade = 1;

            spot.opacity = lineVisibility;
        }

        // Camera travel range plus viewport; with cameraOffset spanning span + 2 + offset and a
        // viewport of 16 - span, this is 18 + offset for either zoom.
        float glowFieldSize = cameraOffset(wideAspect, 1, span) -
                cameraOffset(wideAspect, 0, span) + camera.viewportWidth;
        particles.glowTime += delta;
        particles.glowFieldWidth = glowFieldSize + 0.36f;
        particles.glowHalfWidth = particles.glowFieldWidth / 2;
        // Particle x wraps within 0 to 1 and picks a color along the accents: x = 0.5 maps to 7.0,
        // fully accent 7; the clamp to 14 keeps colorIndex + 1 at most 15. Alpha ends up scaled by
        // pulse to the fifth power, once by mul and four times here.
        for (int i = 0; i < Settings.eqParticles; i++) {
            ParticleField.Particle particle = particles.glowParticles[i];
            Vector3 position = particle.position;
            position.x += particle.speed * delta;
            if (position.x > 1)
                position.x -= 1;
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.x * 14));
            int colorIndex = (int) colorPosition;
            ColorTools.lerp(particle.color, colors.getAccentColors()[colorIndex], colors.getAccentColors()[colorIndex + 1], colorPosition - colorIndex);
            float pulse = Math.max(0f, (MathUtils.sin(particle.pulseRate * particles.backgroundTime + particle.pulsePhase) + 1) / 2);
            particle.color.mul(pulse);
            float pulseSquared = pulse * pulse;
            particle.color.a = pulseSquared * pulseSquared * particle.color.a;
            particle.position.y = MathUtils.sin(particles.glowTime * 0.4f + particle.swayPhase) * 0.06f + particle.baseY;
        }

        Input input = Gdx.input;
        // Only the first pointer is tracked.
        boolean touching = input.isTouched(0);
        if (touching) {
            float screenX = input.getX(0);
            float screenY = input.getY(0);
            Intersector.intersectRayPlane(camera.getPickRay(screenX, screenY), TOUCH_PLANE, touchPoint);
        }
        touchHighlight.update(touching, touchPoint.x, delta);

        GL20 gl = Gdx.gl20;

        // Bloom source pass: bars, spots and lines without particles, drawn into lensGlow over
        // black.
        if (Settings.eqLensBloom) {
            lensGlow.begin();

            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            drawGlow(false);

            lensGlow.end();
        }

        Color clearColor = themeColors.getBackgroundColor();
        gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, 1f);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawGlow(true);

        if (Settings.showMetaData) {
            float textScale = Settings.textScale;
            metaDataDisplayer.draw(spriteBatch, themeColors.getTextColor(), themeColors.getShadow(), textScale, textScale, Settings.eqHorizonPosition);
        }

        spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        spriteBatch.setShader(assets.sGlowAdditive);

        // The background layer is shifted by backgroundOffset, which moves less than cameraOffset
        // for the same alignment: with span 4 and offset 2 it spans ±2 against ±4.
        camera.position.set(backgroundOffset(backgroundNorm, span), cameraY, 0f);
        camera.update();

        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();

        float backgroundFieldSize = backgroundOffset(1, span) -
                backgroundOffset(0, span) + camera.viewportWidth;
        particles.backgroundTime += delta;
        particles.backgroundFieldWidth = backgroundFieldSize + 1.2f;
        particles.backgroundHalfWidth = particles.backgroundFieldWidth / 2;
        // Same color and pulse rule as the glow particles, but counted by eqParticleLimit and
        // swaying slower and wider.
        for (int i = 0; i < Settings.eqParticleLimit; i++) {
            ParticleField.Particle particle = particles.backgroundParticles[i];
            Vector3 position = particle.position;
            position.x += particle.speed * delta;
            if (position.x > 1)
                position.x -= 1;
            float colorPosition = Math.min(14f, Math.max(0f, particle.position.x * 14));
            int colorIndex = (int) colorPosition;
            ColorTools.lerp(particle.color, themeColors.getAccentColors()[colorIndex], themeColors.getAccentColors()[colorIndex + 1], colorPosition - colorIndex);
            float pulse = Math.max(0f, (MathUtils.sin(particle.pulseRate * particles.backgroundTime + particle.pulsePhase) + 1) / 2);
            particle.color.mul(pulse);
            float pulseSquared = pulse * pulse;
            particle.color.a = pulseSquared * pulseSquared * particle.color.a;
            particle.position.y = MathUtils.sin(particles.backgroundTime * 0.3f + particle.swayPhase) * 0.09f + particle.baseY;
        }

        particles.drawBackground(spriteBatch, assets, particleCenterY);

        spriteBatch.end();

        if (Settings.eqLensBloom) {
            // Composites the bloom additively over the finished frame through the lens flare
            // shader without redrawing the source image.
            lensGlow.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);

            lensGlow.drawOriginal = false;
            lensGlow.setShader(localAssets.lensFlare);

            lensGlow.render();
        }

    }

    public final void drawGlow(boolean finalPass) {
        // Background luminance 0.6 maps to 0 and 0.85 to 1; 0.725 gives 0.5, which the smoother
        // curve leaves at 0.5.
        float lightOpaqueness = MathUtils.clamp((ColorTools.luminance(themeColors.getBackgroundColor()) - 0.6f) / 0.25f, 0f, 1f);
        lightOpaqueness = Interpolation.smoother.apply(lightOpaqueness);

        spriteBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        spriteBatch.setShader(assets.sGlowAdditive);
        spriteBatch.begin();

        // Set after begin, since the batch binds its shader in begin.
        assets.sGlowAdditive.setUniformf("u_opaqueness", lightOpaqueness);

        for (GlowBar bar : bars) {
            bar.draw(spriteBatch, assets, themeColors, touchHighlight);
        }

        for (GlowLineTraveler spot: glowSpots) {
            spot.draw(spriteBatch, assets);
        }

        // Particles only go into the final pass, so they stay out of the bloom source.
        if (finalPass) {
            particles.drawGlow(spriteBatch, assets, 2.5f * camera.viewportHeight / 4f);
        }

        spriteBatch.end();

        // Blending is enabled before the decal flush, which draws through the glow strategy set in
        // setTargetPosition.
        Gdx.gl.glEnable(GL20.GL_BLEND);

        // The same opaqueness value drives the decal glow lines as the sprite shader above.
        glowStrategy.opacity = lightOpaqueness;

        for (int i = 0; i < glowLines.endcaps.length; i++) {
            decalBatch.add(glowLines.endcaps[i]);
        }
        for (int i = 0; i < glowLines.segments.length; i++) {
            decalBatch.add(glowLines.segments[i]);
        }

        decalBatch.flush();
    }

    @Override
    public void setInteractive(boolean paused) {
        // Sets this class's flag, which centers the camera; the base class's paused flag is
        // separate and only zeroes delta.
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
        // The other three are created in field initializers, so only glowStrategy is null-checked.
        if (glowStrategy != null) glowStrategy.dispose();

        lensGlow.dispose();
        postProcessor.mesh.dispose();
        assetManager.dispose();
    }

    @Override
    public InputProcessor getTarget() {
        return inputListener;
    }

    @Override
    public void resize(int width, int height) {
        // Stored for the aspect ratio used in setTargetPosition.
        this.width = width;
        this.height = height;

        // Pixel units only until the next frame replaces them with world units; cameraY uses this
        // height on that first frame.
        camera.viewportWidth = width;
        camera.viewportHeight = height;

        lensGlow.resize(60, width, height);

        Gdx.gl.glViewport(0, 0, this.width, this.height);
    }

}
