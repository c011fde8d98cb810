/*
 * Draws a ring of sixteen spectrum-driven bars with rising smoke particles into offscreen buffers,
 * then composites them to the screen with a full-screen shader. Each frame, setTargetPosition
 * reads the spectrum, updates bar lengths, rotation and particles, and spawns smoke at a fixed
 * interval. It then renders the bars into the blur filter, renders smoke into an aura buffer and a
 * full-colour buffer, and combines both textures in one shader pass. resize must run before any
 * frame is drawn, because it sets the camera, builds the buffers, sets the spawn timing, pre-fills
 * the particles and sets ready. The disposables list owns the asset manager, the quad, the blur
 * filter and the current frame buffers.
 */
package com.tordevan.audioglow.core.phosphor;

import app.beat.ArrayUtils;
import app.beat.Settings;
import app.beat.VisualRenderer;
import app.visual.particle.Scale;
import app.visual.particle.SparkParticle;
import app.visual.settings.FeatureFlags;
import app.assets.AssetListener;
import app.assets.AssetRef;
import app.assets.ContainerAssetManager;
import app.effects.GlowRenderer;
import app.main.util.graphics.FullScreenQuad;
import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;
import common.util.RangeUtils;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.GLTexture;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;

public final class PhosphorRenderer extends VisualRenderer {

    /**
     * Each range is mapped through RangeUtils.lerp with a matching Settings value. Resolution
     * gives the world-unit size of the shorter viewport side, decay scales smoke time, bar offset
     * sets the ring radius, and rotation speed is in degrees per second.
     */
    public static final ClosedFloatingPointRange<Float> RESOLUTION_RANGE = RangesKt.rangeTo(60.0f,120.0f);
    public static final ClosedFloatingPointRange<Float> DECAY_RANGE = RangesKt.rangeTo(0.4f,1.0f);
    public static final ClosedFloatingPointRange<Float> BAR_OFFSET_RANGE = RangesKt.rangeTo(5f,25f);
    public static final ClosedFloatingPointRange<Float> ROTATION_SPEED_RANGE = RangesKt.rangeTo(10f,60f);

    /**
     * Loads the annotated LocalAssets fields synchronously in the constructor, and again on the Z
     * key.
     */
    public final ContainerAssetManager assetManager = new ContainerAssetManager();
    public final LocalAssets localAssets = new LocalAssets();

    public final ArrayList<Disposable> disposables = new ArrayList<Disposable>();

    /**
     * Stays false until the first resize has built the frame buffers, so setTargetPosition draws
     * nothing before then.
     */
    public boolean ready;

    /**
     * Both buffers are sized to the rounded camera viewport, not the screen, and are replaced
     * whenever that size changes.
     */
    public FrameBuffer frameBuffer;
    public FrameBuffer auraFrameBuffer;
    public final OrthographicCamera camera = new OrthographicCamera();
    public final FullScreenQuad postProcessor;
    public final Vector2 pixelSize = new Vector2();
    public float angle;

    /**
     * Expired particles are staged in expiredSmokes so the active array is never modified while it
     * is being iterated.
     */
    public final Pool<SparkParticle> smokePool = Pools.get(SparkParticle.class);
    public final Array<SparkParticle> smokeParticles = new Array<SparkParticle>();
    public final Array<SparkParticle> expiredSmokes = new Array<SparkParticle>();
    /**
     * spawnDuration becomes each particle's lifetime and stepInterval the smoke-time gap between
     * spawns; both are recomputed in resize from the viewport size.
     */
    public float spawnDuration = 1;
    public float stepInterval = 1;
    public float timeAccumulator;
    /**
     * One bar per spectrum band; bar i reads spectrum[i], so the two arrays must keep the same
     * length of 16.
     */
    public final Scale[] bars = {new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale(), new Scale()};

    public final float[] spectrum = new float[16];
    public final GlowRenderer blurFilter;

    /**
     * Loading finishes before the constructor returns, so the shaders exist by the first frame;
     * frame buffers are left null until resize.
     */
    public PhosphorRenderer(Params commonParams) {
        super(commonParams);

        assetManager.getLogger().setLevel(Logger.ERROR);
        assetManager.load(localAssets);
        assetManager.finishLoading();
        disposables.add(assetManager);

        postProcessor = ArrayUtils.addAndReturn(disposables, new FullScreenQuad());

        blurFilter = ArrayUtils.addAndReturn(disposables, new GlowRenderer(7, false, true));
        blurFilter.blending = false;
        // Additive GL_ONE, GL_ONE blending makes the blurred bars brighten whatever the smoke pass
        // has already drawn when the filter renders.
        blurFilter.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);
        blurFilter.setRadius(3.5f);
    }

    // region update

    @Override
    public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
        // Without this guard the frame buffers below would still be null.
        if(!ready) return;

        // A change to the resolution setting rebuilds buffers and resets all particles through
        // resize.
        if(lastResolution != roundResolution()){
            resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }

        // Clamping to 0.1 s keeps a stalled frame from moving the bars and particles in one large
        // jump or spawning a burst of smoke.
        final float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);

        // Only smoke time is scaled; bars and rotation use the raw deltaTime. For example, a speed
        // setting mapping to 0.4 makes smoke age at 40% of real time.
        float decayMultiplier = RangeUtils.lerp(DECAY_RANGE, Settings.phosphorSmokeSpeed);
        float delta = deltaTime * decayMultiplier;
        
        getBeatSource().fill(spectrum);

        float spectrumScale = Settings.phosphorValueScale;
        for (int i = 0, count = spectrum.length; i < count; i++) {
            spectrum[i] *= spectrumScale;
        }

        // The modulo keeps angle within one turn so it never grows without bound.
        angle = (angle + deltaTime * RangeUtils.lerp(ROTATION_SPEED_RANGE, Settings.phosphorRotationSpeed)) % 360f;

        for (int i = 0, n = bars.length; i < n; i++) {
            Scale bar = bars[i];
            // Bars sit 360 / 16 = 22.5 degrees apart, all turned by the shared angle.
            bar.angle = 360f / bars.length * i + angle;

            // Linear and unclamped: 0 gives 2 units, 1 gives 19, and a scaled spectrum above 1
            // gives longer bars.
            float value = MathUtils.lerp(2f, 19f, spectrum[i]);
            // A bar jumps up instantly but falls at 30 units per second and never below the new
            // value. For example, length 19, value 2 and deltaTime 0.1 give 16.
            if (value > bar.length) {
                bar.length = value;
            } else {
                bar.length = Math.max(bar.length - 30f * deltaTime, value);
            }
        }

        for (int i = 0, n = smokeParticles.size; i < n; i++) {
            if (smokeParticles.get(i).update(delta)) expiredSmokes.add(smokeParticles.get(i));
        }

        // Each expired particle goes back to the pool, then is removed from the active list by
        // identity.
        for (int i = 0, n = expiredSmokes.size; i < n; i++) {
            smokePool.free(expiredSmokes.get(i));
            smokeParticles.removeValue(expiredSmokes.get(i), true);
        }
        expiredSmokes.clear();

        // Fixed-step spawning: a long delta spawns several particles in one frame, and leftover
        // time carries over to the next frame.
        timeAccumulator += delta;
        while(timeAccumulator > stepInterval){
            spawnSmoke();
            timeAccumulator -= stepInterval;
        }

        // Prepare background image of bars
        blurFilter.begin();

        // The first pass captures the ring-coloured bars inside the blur filter; drawSmoke later
        // renders that blurred image into both smoke buffers.
        ArrayUtils.setColor(Color.BLACK);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawBars(true);

        blurFilter.end();


        // Prepare background image of smoke
        auraFrameBuffer.begin();

        // Aura pass: the smoke shader variant built with AURA, plus ring-coloured bars.
        ArrayUtils.setColor(Color.BLACK);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawSmoke(true);

        auraFrameBuffer.end();

        // Prepare full-color render of smoke

        frameBuffer.begin();

        // Full-colour pass: the plain smoke shader, plus white bars.
        ArrayUtils.setColor(Color.BLACK);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawSmoke(false);

        frameBuffer.end();

        // Render to main screen framebuffer after full-color smoke

        // Clear main screen to black
        ArrayUtils.setColor(Color.BLACK);
        // If the compositing shader is missing, the screen is left cleared to black.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        final ShaderProgram shader = localAssets.getCirclePixelsShader();
        if (shader != null) {
            shader.bind();
            shader.setUniformi("u_texture", 0);
            shader.setUniformi("u_textureAura", 1);
            // Texel size of the buffer. A 160×90 buffer gives (1/160, 1/90), and u_pixelRadius is
            // half the diagonal of one texel.
            pixelSize.x = 1f / frameBuffer.getWidth();
            pixelSize.y = 1f / frameBuffer.getHeight();
            shader.setUniformf("u_pixelSize", pixelSize);
            shader.setUniformf("u_pixelRadius", pixelSize.len() / 2f);

            // Binding unit 1 first leaves texture unit 0 active after both binds, matching the
            // u_texture sampler.
            auraFrameBuffer.getColorBufferTexture().bind(1);
            frameBuffer.getColorBufferTexture().bind(0);
            // With blending off, the quad overwrites the cleared screen instead of mixing with it.
            postProcessor.blendEnabled = false;
            postProcessor.render(shader);

        }
    }

    /**
     * The flag picks each bar's theme ring colour when true and white when false; drawSmoke passes
     * its aurora flag through to it.
     */
    public final void drawBars(boolean darken) {
        FlexBatch<FlexVertex> batch = flexBatch;

        batch.setProjectionMatrix(camera.combined);
        batch.enableBlending();
        // These factors expect premultiplied alpha in the bar texture.
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.setShader(assets.sBasic);
        batch.begin();

        final float barOffset = RangeUtils.lerp(BAR_OFFSET_RANGE, Settings.phosphorDiameter);
        // With the horizon setting at 0.5, barX equals barOffset and the ring centres on the
        // camera; each 0.1 step moves it by a tenth of the viewport height.
        final float barX = barOffset + (Settings.phosphorHorizonPosition - 0.5f) * camera.viewportHeight;

        for (int i = 0, n = bars.length; i < n; i++) {
            Scale bar = bars[i];

            FlexVertex sprite = batch.draw();
            sprite.texture(assets.phBar);
            // The corner at (-2.75, barX) with origin (2.75, -barOffset) places the pivot at x 0,
            // y barX - barOffset, so every bar rotates about the ring centre and starts barOffset
            // away from it.
            sprite.x = -2.75f;
            sprite.y = barX;

            sprite.originX = 2.75f;
            sprite.originY = -barOffset;

            sprite.rotation = bar.angle;
            sprite.size(5.5f, bar.length);
            sprite.packedColor = (darken ? themeColors.getRingColors()[i] : Color.WHITE).toFloatBits();
        }

        batch.end();
    }

    public final void drawSmoke(boolean aurora) {
        final FlexBatch<FlexVertex> batch = flexBatch;

        LocalAssets assets = this.localAssets;
        // Both shaders come from the same smoke source; the aura one is compiled with an extra
        // AURA define.
        ShaderProgram shader = aurora ? assets.getSmokeAuraShader() : assets.getSmokeShader();
        assert shader != null;
        batch.setProjectionMatrix(camera.combined);
        batch.setShader(shader);
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();

        float r = themeColors.getInk().r;
        float g = themeColors.getInk().g;
        float b = themeColors.getInk().b;
        shader.bind();
        // u_color carries the rgb of the theme's base colour for every smoke quad in this pass.
        int colorLocation = shader.fetchUniformLocation("u_color", ShaderProgram.pedantic);
        // The uniform is written after the batch has begun and the shader is explicitly bound, so
        // it lands in the program this pass draws with.
        Gdx.gl20.glUniform3f(colorLocation, r, g, b);

        for(SparkParticle spark : smokeParticles){
            FlexVertex sprite = batch.draw();
            sprite.texture(assets.getSmokeTexture());

            sprite.x = spark.xPosition;
            sprite.y = spark.y;

            // Every smoke quad is 100 units tall; the origin offsets by the particle's size shift
            // its rotation pivot off the quad centre.
            sprite.size(spark.width, 100f);
            sprite.originX = spark.width / 2f + spark.size;
            sprite.originY = spark.size + 50f;

            sprite.rotation = spark.rotation;
            // Particle state is passed to the smoke shader through the vertex color
            sprite.color(spark.elapsed / spark.lifetime * spark.scaleY, spark.scaleX, 0f, spark.alpha);
        }

        batch.end();

        blurFilter.setShader(assets.getGaussianCustomShader());
        // Adds the blurred bars from the first pass on top of the smoke, then draws sharp bars
        // over them.
        blurFilter.render();

        drawBars(aurora);

        // Draw vignette
        batch.setShader(this.assets.sDarken);
        // An identity projection makes the 2×2 quad at (-1, -1) fill clip space exactly, whatever
        // the camera size.
        Matrix4 identity = batch.tempMatrix;
        identity.idt();
        batch.setProjectionMatrix(identity);
        batch.begin();

        FlexVertex sprite = batch.draw();
        sprite.texture(this.assets.vignetteTexture);
        sprite.x = -1f; sprite.y = -1f;
        sprite.size(2f, 2f);

        batch.end();
    }

    public final void spawnSmoke() {
        final Array<SparkParticle> activeSparks = smokeParticles;
        final SparkParticle spark = smokePool.obtain();
        // Spread formula: for a viewport 200 wide, baseX falls in [-100, 0].
        spark.baseX = RangeUtils.randomValue(horizontalJitterRange) * (camera.viewportWidth - 100f) - 50f;
        // Smoke starts 200 units below the bottom edge of the camera, which is centred on the
        // origin.
        spark.y = -camera.viewportHeight * 0.5f - 200f;
        // Only these fields are assigned on spawn; the particle's own update advances it.
        spark.lifetime = spawnDuration;
        activeSparks.add(spark);
    }
    // endregion

    // region viewport
    public final ClosedFloatingPointRange<Float> horizontalJitterRange = RangesKt.rangeTo(-0.5f, 0.5f);
    /**
     * Holds the resolution the current buffers were built for; -1 can never equal a rounded value,
     * which is at least 60.
     */
    public float lastResolution = -1f;

    /**
     * Maps the setting into 60–120 and rounds it. For example, 0.5 gives 90. A NaN is rejected
     * because Math.round would silently turn it into 0.
     */
    public final float roundResolution(){
        float resolution = RangeUtils.lerp(RESOLUTION_RANGE, Settings.phosphorResolution);
        if (Float.isNaN(resolution)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        return Math.round(resolution);
    }

    /**
     * The shorter screen side gets lastResolution units and the other follows the aspect ratio. At
     * 90, a 1920×1080 screen gives a 160×90 viewport and 1080×1920 gives 90×160.
     */
    @Override
    public void resize(int width, int height) {
        lastResolution = roundResolution();

        if(width < height){
            camera.viewportWidth = lastResolution;
            camera.viewportHeight = lastResolution / (float) width * height;
        }
        else{
            camera.viewportHeight = lastResolution;
            camera.viewportWidth = lastResolution / (float) height * width;
        }
        camera.update();

        int frameWidth = (int) Math.rint(camera.viewportWidth);
        int frameHeight = (int) Math.rint(camera.viewportHeight);
        // Buffers are recreated only when the rounded size changes; on the first call a null
        // buffer compares as size 0.
        if ((frameWidth != (frameBuffer == null ? 0 : frameBuffer.getWidth()) ||
                frameHeight != (frameBuffer == null ? 0 : frameBuffer.getHeight()))) {
            if (this.frameBuffer != null) {
                this.frameBuffer.dispose();
                disposables.remove(this.frameBuffer);
            }
            if (this.auraFrameBuffer != null) {
                this.auraFrameBuffer.dispose();
                disposables.remove(this.auraFrameBuffer);
            }

            // Fall back to RGB565 once RGBA8888 frame buffers turn out to be unsupported
            FrameBuffer newFrameBuffer = null;
            // The support flag is static, so after one failed RGBA8888 buffer every later buffer,
            // including the aura buffer below, goes straight to RGB565.
            if (FeatureFlags.rgba8888Supported) {
                try {
                    newFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, frameWidth, frameHeight, false);
                } catch (IllegalStateException e) {
                    FeatureFlags.rgba8888Supported = false;
                    Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
                }
            }
            if (newFrameBuffer == null) {
                newFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, frameWidth, frameHeight, false);
            }
            ArrayUtils.addAndReturn(disposables, newFrameBuffer);
            frameBuffer = newFrameBuffer;

            FrameBuffer newAuraFrameBuffer = null;
            if (FeatureFlags.rgba8888Supported) {
                try {
                    newAuraFrameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, frameWidth, frameHeight, false);
                } catch (IllegalStateException e) {
                    FeatureFlags.rgba8888Supported = false;
                    Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
                }
            }
            if (newAuraFrameBuffer == null) {
                newAuraFrameBuffer = new FrameBuffer(Pixmap.Format.RGB565, frameWidth, frameHeight, false);
            }
            ArrayUtils.addAndReturn(disposables, newAuraFrameBuffer);
            auraFrameBuffer = newAuraFrameBuffer;
        }

        // Every resize discards all particles, since their positions were in the old viewport's
        // units.
        for (SparkParticle spark : smokeParticles) smokePool.free(spark);
        smokeParticles.clear();

        // For a 160×90 landscape viewport, spawnDuration is 190 / 40 = 4.75 and stepInterval is 1
        // / (160 × 0.045) ≈ 0.139. A square screen takes the portrait factor 0.0765.
        spawnDuration = (camera.viewportHeight + 100f) / 40f;
        stepInterval = 1f / (camera.viewportWidth * (width > height ? (0.075f * 0.6f) : 0.09f * 0.85f));

        // Pre-simulates one full lifetime of spawning, about 34 steps in the example above, so the
        // screen starts full of smoke instead of empty.
        for (float elapsed = 0f; elapsed < spawnDuration; elapsed += stepInterval) {
            spawnSmoke();
            for(SparkParticle spark : smokeParticles) spark.update(stepInterval);
        }

        blurFilter.resize(64, width, height);
        // Set last, after the camera, buffers and particles are all valid.
        ready = true;
    }

    // endregion

    // region lifecycle
    @Override
    public void setInteractive(boolean paused) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Releases the asset manager, filters and current frame buffers. Clearing the list makes a
        // second call do nothing.
        for(Disposable disposable : disposables) disposable.dispose();
        disposables.clear();
    }
    // endregion

    // region input
    @Override
    public InputProcessor getTarget() {
        // Each call returns a new adapter. Releasing Z reloads every local asset synchronously,
        // and returning false lets other processors still see the key.
        return new InputAdapter(){
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.Z) {
                    assetManager.unload(localAssets);
                    assetManager.load(localAssets);
                    assetManager.finishLoading();
                }
                return false;
            }
        };
    }

    // endregion

    public static final class LocalAssets implements AssetListener {
        /**
         * Referenced by name from the smokeAuraShader annotation, so renaming this field would
         * break that lookup. The prepended define makes the smoke shader compile into a separate
         * aura variant.
         */
        public final ShaderProgramLoader.ShaderProgramParameter smokeAuraParam;

        public LocalAssets() {
            ShaderProgramLoader.ShaderProgramParameter param = new ShaderProgramLoader.ShaderProgramParameter();
            param.prependFragmentCode = "#define AURA\n";
            smokeAuraParam = param;
        }

        public final ShaderProgram getCirclePixelsShader() {
            return circlePixelsShader;
        }

        public final ShaderProgram getGaussianCustomShader() {
            return gaussianCustomShader;
        }

        public final void setCirclePixelsShader(ShaderProgram circlePixelsShader) {
            this.circlePixelsShader = circlePixelsShader;
        }

        public final void setGaussianCustomShader(ShaderProgram gaussianCustomShader) {
            this.gaussianCustomShader = gaussianCustomShader;
        }

        // region annotated assets
        @AssetRef("circlePixels.vert")
        public ShaderProgram circlePixelsShader;

        @AssetRef("gaussianCustom.vert")
        public ShaderProgram gaussianCustomShader;

        @AssetRef("smoke.png")
        public Texture smokeTexture;

        @AssetRef("smoke.vert")
        public ShaderProgram smokeShader;

        @AssetRef(value = "smoke.frag", parameter = "smokeAuraParam")
        public ShaderProgram smokeAuraShader;

        public final Texture getSmokeTexture() {
            return smokeTexture;
        }

        public final void setSmokeTexture(Texture smokeTexture) {
            this.smokeTexture = smokeTexture;
        }

        public final ShaderProgram getSmokeShader() {
            return smokeShader;
        }

        public final void setSmokeShader(ShaderProgram smokeShader) {
            this.smokeShader = smokeShader;
        }

        public final ShaderProgram getSmokeAuraShader() {
            return smokeAuraShader;
        }

        public final void setSmokeAuraShader(ShaderProgram smokeAuraShader) {
            this.smokeAuraShader = smokeAuraShader;
        }

        @Override
        public String getAssetPathPrefix() {
            // Prepended to each @AssetRef path, so assets resolve under the phosphor folder.
            return "phosphor/";
        }

        @Override
        public void onAssetsLoaded() {
            // Uses linear min and mag filtering so the stretched smoke quads render smoothly; this
            // is skipped while the texture field is null.
            GLTexture texture = this.smokeTexture;
            if (texture != null) {
                Texture.TextureFilter filter = Texture.TextureFilter.Linear;
                texture.setFilter(filter, filter);
            }

        }

    }

}
