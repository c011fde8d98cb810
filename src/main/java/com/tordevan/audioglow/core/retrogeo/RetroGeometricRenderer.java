/*
 * Draws a music-reactive 3D scene: a spinning sphere with a line-drawn halo and outline, orbiting
 * particle decals and a floor, plus a bloom pass, optional colour separation, film grain and dust
 * specks. The constructor loads every local asset synchronously, then builds models, shaders and
 * the ribbon system from them. setTargetPosition runs once per frame: it moves the camera,
 * advances tweens and animation state, draws a glow pass into bloomBuffer, draws the lit scene to
 * the screen, composites the glow over it and then adds the outline and grain. resize sets the
 * viewport, grain scale, outline width and specks camera that the frame code reads. The bass,
 * treble and view-bob tweens chain through their callbacks.
 */
package com.tordevan.audioglow.core.retrogeo;

import app.beat.Settings;
import app.beat.VisualRenderer;
import app.visual.effects.ColorShader;
import app.visual.effects.DarkenShader;
import app.visual.effects.MistEffect;
import app.visual.effects.ParticleSystem;
import app.assets.AssetListener;
import app.assets.AssetRef;
import app.assets.ContainerAssetManager;
import lib.core.gdx.utils.ColorTools;
import app.main.util.graphics.FullScreenQuad;
import app.effects.GlowRenderer;
import app.interpolation.Interpolation;
import app.interpolation.FloatValue;
import app.tween.Tween;
import app.tween.TweenCallback;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.tween.Vector2Tween;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Logger;

import java.util.Random;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;

public class RetroGeometricRenderer extends VisualRenderer {

    private static final float GLOW_RADIUS = 7f;
    /**
     * Multiplied by screen density in resize and then divided by the noise texture width to give
     * the grain uniform.
     */
    private static final float GRAIN_SCALE = 70f;
    /**
     * Multiplied by the smoothed treble level, so full treble (1) gives a u_chromaticShift of
     * 0.012.
     */
    private static final float PASSIVE_POST_GLOW_CHROMATIC_SHIFT = 0.012f;

    /**
     * Copied into the ambient light every frame.
     */
    private static final float[] grayBackgroundColor = {0.2f, 0.2f, 0.2f, 1f};
    private static final float LINE_WIDTH = 1f;

    /**
     * Becomes brightness, which scales the ink colour's RGB for the particle tint; ink (1, 0.5, 0)
     * becomes (0.7, 0.35, 0).
     */
    private static final float BASS_LIGHTNESS = 0.7f;

    public boolean paused;

    /**
     * Grows by dt only in view-bob mode and drives the camera roll; setInteractive resets it to 0.
     */
    public float rotationAngle;
    /**
     * Counts seconds of playback and drops to zero whenever nothing is playing.
     */
    public float pulseTime;
    /**
     * Advanced after drawing, and drives the sphere's vertical bob of sin(2t)*0.05 when view bob
     * is off.
     */
    public float wobbleTime;
    /**
     * Last sampled target levels; sampling is held while the matching tween value is above zero.
     */
    public float lastBassLevel;
    public float lastTrebleLevel;

    /**
     * Degrees, advanced at 55 per second and wrapped into [0, 360).
     */
    public float sphereAngle;
    /**
     * Camera distance from the origin, set by resize: 1 in landscape, 1.5 in portrait.
     */
    public float cameraOffset;
    public float brightness;

    public Color tintColor = new Color();
    public Color baseColor = new Color();
    public Color lightColor = new Color();
    public Color shapeColor = new Color();

    public Random grainRandom = new Random();
    /**
     * Smoothed levels: a new peak rises over 0.05s, then the listener decays it to 0 over 0.2s.
     */
    public FloatValue bassTween = new FloatValue();
    public FloatValue trebleTween = new FloatValue();

    public Color inkColor = new Color();
    /**
     * Per-axis grain scale matched to the screen aspect, computed in resize.
     */
    public Vector2 grainScale = new Vector2();

    public LocalAssets localAssets = new LocalAssets();
    public PerspectiveCamera camera = new PerspectiveCamera();

    /**
     * GL line width for the outline pass: at least 1, growing by one per 800 pixels of the longer
     * screen side.
     */
    public float outlineWidth;

    public TweenManager tweenManager = new TweenManager();

    /**
     * x is a yaw offset in degrees added to 270 around Y; y is the camera height.
     */
    public final Vector2 viewBob = new Vector2();
    /**
     * Each view-bob tween restarts this on completion, so viewBob keeps wandering toward new
     * random targets.
     */
    public TweenCallback viewBobTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            startViewBobTween();
        }
    };
    /**
     * When a rise tween completes, this starts a 0.2s decay to zero; a new bass sample is taken
     * only once the value is back to zero.
     */
    public TweenCallback bassTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            Tweens.valueTween(bassTween, 0f, 0.2f, Interpolation.smoothed()).registerWith(tweenManager);
        }
    };
    /**
     * Same chain as the bass listener, for the treble level.
     */
    public TweenCallback trebleTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            Tweens.valueTween(trebleTween, 0f, 0.2f, Interpolation.smoothed()).registerWith(tweenManager);
        }
    };

    public ContainerAssetManager assetManager = new ContainerAssetManager();

    public GlowRenderer bloomBuffer = new GlowRenderer(GLOW_RADIUS, true, true);
    public FullScreenQuad screenQuad = new FullScreenQuad();

    /**
     * Gray ambient light plus the ink-coloured point light, used for the visible sphere.
     */
    public Environment sceneEnvironment = new Environment();
    public ColorAttribute ambientLight;
    public PointLight pointLight;

    /**
     * Holds only an ambient light built from new Color(), whose components are all zero; the glow
     * pass draws the sphere with it.
     */
    public Environment glowEnvironment = new Environment();

    public DefaultShaderProvider shaderProvider = new DefaultShaderProvider();
    public ModelBatch modelBatch;

    public ParticleSystem ribbonSystem = new ParticleSystem();

    /**
     * The sphere and the halo share one model; only their transforms differ.
     */
    public ModelInstance sphereRenderable;
    public ModelInstance haloRenderable;
    public ModelInstance floorRenderable;

    /**
     * Each film speck takes a random region from this list.
     */
    public Array<TextureAtlas.AtlasRegion> dustRegions;

    public ColorShader lineShader;
    public DarkenShader floorShader;
    public MistEffect filmSpecks;

    /**
     * Linear interpolation: t=0 gives a and t=1 gives b, so lerp(0.65, 0.8, 0.5) = 0.725.
     */
    public static final float lerp(float a, float b, float t){
        return a + t*(b - a);
    }

    public RetroGeometricRenderer(VisualRenderer.Params params) {
        // finishLoading blocks until every localAssets field is filled, and the model instances,
        // shaders and ribbon setup below read those fields, so the load has to come first.
        super(params);

        assetManager.getLogger().setLevel(Logger.ERROR);
        assetManager.load(localAssets);
        assetManager.finishLoading();
        brightness = BASS_LIGHTNESS;
        // Starting at zero lets the first frame sample the bass level at once.
        bassTween.value = 0;

        bloomBuffer.depthEnabled = false;

        // The blend for premultiplied alpha.
        screenQuad.blendEnabled = true;
        screenQuad.srcFunc = GL20.GL_ONE;
        screenQuad.dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
        screenQuad.srcFuncAlpha = GL20.GL_ONE;
        screenQuad.dstFuncAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;

        // Created black; the frame code sets it to the gray background colour each frame.
        ambientLight = new ColorAttribute(ColorAttribute.AmbientLight, new Color());
        sceneEnvironment.set(ambientLight);

        // The colour is replaced by the ink colour every frame; position and intensity stay fixed.
        pointLight = new PointLight();
        pointLight.color.set(new Color());
        pointLight.position.x = 0.75f;
        pointLight.position.y = 1.5f;
        pointLight.position.z = 1.5f;
        pointLight.intensity = 2;
        sceneEnvironment.add(pointLight);

        glowEnvironment.set(new ColorAttribute(ColorAttribute.AmbientLight, new Color()));

        modelBatch = new ModelBatch(shaderProvider);

        // Models are only available once the assets above have finished loading
        sphereRenderable = new ModelInstance(localAssets.spheroidModel);
        haloRenderable = new ModelInstance(localAssets.spheroidModel);
        floorRenderable = new ModelInstance(localAssets.floorModel);

        // The particle shape is picked by index from Settings.rgParticleShape; reloadSettings
        // repeats this call.
        ribbonSystem.setup(super.assets.trRetroGeometricShapes[Settings.rgParticleShape], camera, localAssets.glowShaderProgram);

        dustRegions = localAssets.dustAtlas.getRegions();

        lineShader = new ColorShader(localAssets.lineShaderProgram);
        lineShader.init();

        floorShader = new DarkenShader(localAssets.floorShaderProgram, localAssets.floorTexture);
        floorShader.init();
        filmSpecks = new MistEffect(localAssets.filmSpecksShaderProgram);

        // Starts the view-bob chain; each completed tween starts the next.
        startViewBobTween();
    }

    @Override
    public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
        // dt is capped at 0.1s so a long stall does not jump the animations, and set to zero while
        // paused so motion freezes but drawing goes on.
        float dt = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        if(super.paused) dt = 0;

        if(Settings.rgViewBob) {
            Vector3 position = camera.position;

            // Rotating (offset, y, 0) about Y by 270 degrees gives (0, y, offset), the same spot
            // the non-bob branch uses; viewBob.x then swings it by about ±10 to 11 degrees.
            position.set(cameraOffset, viewBob.y, 0);
            position.rotate(Vector3.Y,  viewBob.x + 270);

            camera.lookAt(0,0,0);
            camera.up.set(0, 1, 0);

            rotationAngle += dt;
            // The direction is normalized before it serves as a rotation axis; the roll swings up
            // to ±7 degrees.
            camera.direction.nor();
            camera.up.rotate(camera.direction, MathUtils.sin(rotationAngle * 0.6f) * 7);
        } else {
            // Straight-on view from +Z with no roll.
            camera.position.set(0,0,cameraOffset);
            camera.up.set(0, 1, 0);
            camera.lookAt(0,0,0);
        }
        camera.update();

        // Tweens are advanced before their values are read, so this frame sees the updated levels.
        tweenManager.update(dt);

        // While the bass tween is above zero the last level is kept, and a new tween starts only
        // when the sample changes. A rise takes 0.05s and a drop 0.3s; from 0, a sample of 0.8
        // rises in 0.05s and then decays through the listener.
        float newBassLevel = bassTween.value > 0 ? lastBassLevel : getBeatSource().evaluate(2500);
        if(lastBassLevel != newBassLevel){
            lastBassLevel = newBassLevel;
            float tweenTime = newBassLevel > bassTween.value ? 0.05f : 0.3f;
            Tween valueTween = Tweens.valueTween(bassTween, lastBassLevel, tweenTime, Interpolation.smoothed());

            valueTween.setCallback(bassTweenListener);
            tweenManager.add(valueTween);
        }

        // Same sampling and tween scheme as bass, taken from getLevel().
        float newTrebleLevel = trebleTween.value > 0 ? lastTrebleLevel : getBeatSource().getLevel();
        if(lastTrebleLevel != newTrebleLevel){
            lastTrebleLevel = newTrebleLevel;
            float tweenTime = newTrebleLevel > trebleTween.value ? 0.05f : 0.3f;
            Tween valueTween = Tweens.valueTween(trebleTween, lastTrebleLevel, tweenTime, Interpolation.smoothed());

            valueTween.setCallback(trebleTweenListener);
            tweenManager.add(valueTween);
        }

        if (isPlaying()) {
            pulseTime += dt;
        } else {
            pulseTime = 0;
        }
        // Treble 0 gives radius 0.65 and treble 1 gives 0.8.
        float sphereRadius = lerp(0.65f, 0.8f, trebleTween.value);

        inkColor.set(themeColors.getInk());
        tintColor.set(inkColor);
        tintColor.mul(brightness, brightness, brightness, 1f);

        baseColor.set(Color.WHITE);
        // Half-desaturated ink, used for the halo lines in the glow pass.
        lightColor.set(inkColor);
        ColorTools.desaturate(lightColor, 0.5f);

        shapeColor.set(tintColor);
        ambientLight.color.set(grayBackgroundColor[0], grayBackgroundColor[1], grayBackgroundColor[2], grayBackgroundColor[3]);
        pointLight.color.set(inkColor);

        // The border colour is brightened by up to 0.3 with bass, then mixed halfway toward white.
        floorShader.color.set(themeColors.getBorder());
        if(bassTween.value != 0)
            ColorTools.brighten(floorShader.color, 0.3f * bassTween.value);

        ColorTools.lerp(floorShader.color, floorShader.color, Color.WHITE, 0.5f);
        floorShader.darkness = 0;

        sphereAngle += 55 * dt;
        sphereAngle %= 360;

        // A speed-scaled time step for the particles: bass 0 gives 0.4*dt and bass 1 gives the
        // full dt.
        float ribbonSpeedFactor = lerp(0.4f, 1, bassTween.value) * dt;

        // Move the orbiting shapes and bob them up and down
        for (ParticleSystem.Particle particle : ribbonSystem.particles) {
            // Angles wrap at 360 and particle time wraps at its period, so neither grows without
            // bound.
            particle.angle = (particle.angleSpeed * ribbonSpeedFactor + particle.angle) % 360f;
            // A shared scratch vector: it starts at (-radius*scale, 0) and is rotated by
            // angle*scale degrees; its x and y become the decal's X and Z.
            Vector2 position = ParticleSystem.Particle.tmpPosition;
            position.x = -particle.radius * particle.scale;
            position.y = 0f;
            position.rotateDeg(particle.angle * particle.scale);
            particle.time = (particle.time + ribbonSpeedFactor) % particle.period;
            // Height is a sine of the particle's wrapped time, offset by its base height.
            float particleHeight = MathUtils.sin(particle.frequency * particle.time + particle.phaseOffset) * particle.amplitude + particle.baseHeight;
            particle.decal.setPosition(position.x, particleHeight, position.y);
            particle.decal.rotate(particle.spinAxis, particle.spinSpeed * ribbonSpeedFactor);
            particle.decal.setColor(shapeColor);
        }

        // Rebuilt from identity each frame: scale, rotation about the axis (0, 1, 0.5), and the
        // bob only when view bob is off.
        sphereRenderable.transform.idt();
        sphereRenderable.transform.scl(sphereRadius);
        sphereRenderable.transform.rotate(0,1, 0.5f, sphereAngle);
        if(!Settings.rgViewBob)
            sphereRenderable.transform.translate(0, (float) Math.sin(wobbleTime * 2f) * 0.05f, 0);

        haloRenderable.transform.idt();
        // Scaled 1.007 times larger so the halo lines sit just outside the sphere's surface.
        haloRenderable.transform.scl(1.007f * sphereRadius);
        haloRenderable.transform.rotate(0,1, 0.5f, sphereAngle);
        if(!Settings.rgViewBob)
            haloRenderable.transform.translate(0, (float) Math.sin(wobbleTime * 2f) * 0.05f, 0);
        
        // Moved down 4 units, then scaled by 80.
        floorRenderable.transform.idt();
        floorRenderable.transform.translate(0.0f, -4.0f, 0.0f);
        floorRenderable.transform.scl(80.0f);

        // Replace the film specks with a new random set at a fixed interval
        filmSpecks.timer -= dt;
        if (filmSpecks.timer <= 0f) {
            for (MistEffect.Speck speck : filmSpecks.specks) {
                // Old specks go back to the pool before the list is cleared, so their objects are
                // reused.
                filmSpecks.speckPool.free(speck);
            }
            filmSpecks.specks.clear();
            Random random = filmSpecks.random;
            int[] countRange = MistEffect.SPECK_COUNT_RANGE;
            // A speck count drawn uniformly from the inclusive range [min, max].
            int speckCount = random.nextInt(countRange[1] - countRange[0] + 1) + MistEffect.SPECK_COUNT_RANGE[0];
            for (int index = 0; index < speckCount; index++) {
                MistEffect.Speck speck = filmSpecks.speckPool.obtain();
                Vector2 position = speck.position;
                // Positions are uniform in [-1, 1] on both axes.
                float x = MistEffect.lerp(-1f, 1f, filmSpecks.random.nextFloat());
                float y = MistEffect.lerp(-1f, 1f, filmSpecks.random.nextFloat());
                position.x = x;
                position.y = y;
                speck.rotation = filmSpecks.random.nextFloat() * 360f;
                speck.region = dustRegions.get(filmSpecks.random.nextInt(dustRegions.size));
                filmSpecks.specks.add(speck);
            }
            // Adds whole 0.1s steps until the timer is positive, so a large dt regenerates only
            // once; a timer of -0.25 becomes 0.05.
            while (filmSpecks.timer <= 0f) {
                filmSpecks.timer += 0.1f;
            }
        }

        GL20 gl = Gdx.gl;
        // Glow pass: the sphere, the halo lines and the ribbons are drawn into bloomBuffer,
        // cleared to opaque black.
        bloomBuffer.begin();

        gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT|GL20.GL_COLOR_BUFFER_BIT);

        lineShader.color.set(lightColor);
        Gdx.gl.glLineWidth(LINE_WIDTH);
        modelBatch.begin(camera);
        modelBatch.render(sphereRenderable, glowEnvironment);
        modelBatch.render(haloRenderable, lineShader);
        modelBatch.end();

        // Same far plane that resize sets.
        camera.far = 80;
        ribbonSystem.render();

        bloomBuffer.end();

        // Main pass: the screen is cleared to the theme background, then the lit sphere, the floor
        // and the ribbons are drawn again.
        Color bg = themeColors.getBackgroundColor();
        gl.glClearColor(bg.r, bg.g, bg.b, 1f);
        gl.glClear(GL20.GL_COLOR_BUFFER_BIT|GL20.GL_DEPTH_BUFFER_BIT);
        modelBatch.begin(camera);
        modelBatch.render(sphereRenderable, sceneEnvironment);
        modelBatch.render(floorRenderable, floorShader);
        modelBatch.end();

        ribbonSystem.render();

        // Additive blending (ONE, ONE) lays the glow over the main pass.
        bloomBuffer.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);

        if(Settings.rgColorSeparation){
            // The shader is bound and its uniform set before rendering; the shift grows with
            // treble.
            bloomBuffer.setShader(localAssets.postGlowShaderProgram);
            localAssets.postGlowShaderProgram.bind();
            localAssets.postGlowShaderProgram.setUniformf("u_chromaticShift", trebleTween.value * PASSIVE_POST_GLOW_CHROMATIC_SHIFT);
            bloomBuffer.render();
        } else {
            bloomBuffer.setShader(null);
            bloomBuffer.render();
        }

        // Draw the outline slightly offset below the sphere
        lineShader.color.set(baseColor);
        // The camera shift is undone right after the outline draw, so nothing later uses the moved
        // camera.
        camera.position.z -= 0.0005f;
        camera.update();
        // The outline takes outlineWidth in the same call that took LINE_WIDTH in the glow pass.
        gl.glLineWidth(outlineWidth);
        modelBatch.begin(camera);
        modelBatch.render(sphereRenderable, lineShader);
        modelBatch.end();
        camera.position.z += 0.0005f;
        camera.update();

        // Advanced after drawing, so the bob uses the previous frame's time.
        wobbleTime += dt;

        if(Settings.rgFilmGrain) {

            // The vignette goes on texture unit 0 and the noise on unit 1. The grain offset is
            // random each frame so the grain moves, and the flicker lies in [0.96, 1].
            ShaderProgram filmGrainShader = localAssets.filmGrainShaderProgram;
            filmGrainShader.bind();
            filmGrainShader.setUniformf("u_grainInverse", grainScale);
            filmGrainShader.setUniformf("u_grainOffset", grainRandom.nextFloat() * grainScale.x, grainRandom.nextFloat() * grainScale.y);
            filmGrainShader.setUniformf("u_flicker", lerp(0.96f, 1f, grainRandom.nextFloat()));
            localAssets.noiseTexture.bind(1);
            super.assets.vignetteTexture.bind(0);
            filmGrainShader.setUniformi("u_texture", 0);
            filmGrainShader.setUniformi("u_noiseTexture", 1);

            screenQuad.render(filmGrainShader);

            filmGrainShader.end();

            // With depth testing off, each speck is drawn as a 0.02 square rotated about its
            // centre.
            if (filmSpecks.specks.size != 0) {
                filmSpecks.batch.setProjectionMatrix(filmSpecks.camera.combined);
                filmSpecks.batch.begin();
                Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
                for (MistEffect.Speck speck : filmSpecks.specks) {
                    Vector2 position = speck.position;
                    filmSpecks.batch.draw(speck.region, position.x, position.y, 0.01f, 0.01f, 0.02f, 0.02f, 1f, 1f, speck.rotation);
                }
                filmSpecks.batch.end();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        PerspectiveCamera cam = camera;
        cam.viewportWidth = width;
        cam.viewportHeight = height;

        cam.near = 0.6f;
        cam.far = 80f;
        cam.fieldOfView = 67f;
        if(width > height) {
            cameraOffset = 1;
            grainScale.x = GRAIN_SCALE * Gdx.graphics.getDensity();
            grainScale.y = grainScale.x / width * height;
        } else {
            cameraOffset = 1.5f;
            grainScale.y = GRAIN_SCALE * Gdx.graphics.getDensity();
            grainScale.x = grainScale.y / height * width;
        }

        grainScale.scl(1f /localAssets.noiseTexture.getWidth());

        // 1920 wide gives 2.4; 640 gives max(1, 0.8) = 1.
        outlineWidth = Math.max(1, Math.max(width, height) / 800f);
        // The specks view is 0.96 along the longer side, and the shorter side follows the screen
        // aspect.
        float mistWidth, mistHeight;
        if(width > height){
            mistWidth = 0.96000004f;
            mistHeight = mistWidth / width * height;
        } else {
            mistHeight = 0.96000004f;
            mistWidth = mistHeight / height * width;
        }
        OrthographicCamera specksCamera = filmSpecks.camera;
        specksCamera.up.set(0f, 1f, 0f);
        specksCamera.direction.set(0f, 0f, -1f);
        // Centring the camera at half the zoomed size makes the view span from 0 to the width and
        // height at zoom 1.
        specksCamera.position.set(specksCamera.zoom * mistWidth / 2f, specksCamera.zoom * mistHeight / 2f, 0f);
        specksCamera.viewportWidth = mistWidth;
        specksCamera.viewportHeight = mistHeight;
        specksCamera.update();
        bloomBuffer.resize(256, width, height);
    }

    @Override
    public void resume() {}

    @Override
    public void reloadSettings() {
        // Rebuilds the ribbon system with the current particle-shape setting.
        ribbonSystem.setup(super.assets.trRetroGeometricShapes[Settings.rgParticleShape], camera, localAssets.glowShaderProgram);
    }

    @Override
    public void dispose() {
        if(bloomBuffer != null)
            bloomBuffer.dispose();
        if(screenQuad != null)
            screenQuad.mesh.dispose();
        assetManager.dispose();
        lineShader.dispose();
        floorShader.dispose();
        modelBatch.dispose();
        filmSpecks.batch.dispose();
    }

    @Override
    public void setInteractive(boolean isPaused) {
        paused = isPaused;
        rotationAngle = 0;
    }

    @Override
    public InputProcessor getTarget() {
        // Returns null, so this renderer offers no input processor.
        return null;
    }

    public final void startViewBobTween(){
        // The yaw target is ±(10 to 11) degrees and the height ±(0.11 to 0.132); a random 0.5 with
        // sign -1 gives a yaw of -10.5.
        float xFactor = MathUtils.randomSign();
        float xTarget = (MathUtils.random(1f) + 10f) * xFactor;
        float yFactor = MathUtils.randomSign();
        float yTarget = (MathUtils.random(0.022f) + 0.11f) * yFactor;
        Interpolation easing = Interpolation.smoothed();
        // The tween comes from a pool; if it has a parent group that is not itself, the group is
        // pointed at viewBob as well.
        Vector2Tween tween = Tweens.obtain(Vector2Tween.class);
        tween.target = viewBob;
        Tween group = tween.parent;
        if (group != null && group != tween.self) {
            group.setTarget(viewBob);
        }
        float[] endValues = tween.end;
        endValues[0] = xTarget;
        endValues[1] = yTarget;
        // Each leg lasts 7 seconds, and the callback starts the next leg.
        tween.setDuration(7f);
        tween.setInterpolation(easing);
        tween.setCallback(viewBobTweenListener);
        tweenManager.add(tween);
    }

    public static class LocalAssets implements AssetListener {

        @Override
        public String getAssetPathPrefix() {
            return "retrogeo/";
        }

        /**
         * Mipmapped linear filtering with repeat wrapping in both directions.
         */
        public TextureLoader.TextureParameter floorTexParams = new TextureLoader.TextureParameter() {
            {
                minFilter = Texture.TextureFilter.MipMapLinearLinear;
                magFilter = Texture.TextureFilter.Linear;
                wrapV = Texture.TextureWrap.Repeat;
                wrapU = Texture.TextureWrap.Repeat;
                genMipMaps = true;
            }
        };

        /**
         * Alpha-only noise with nearest minification and repeat wrapping.
         */
        public TextureLoader.TextureParameter noiseTexParams = new TextureLoader.TextureParameter() {
            {
                format = Pixmap.Format.Alpha;
                minFilter = Texture.TextureFilter.Nearest;
                magFilter = Texture.TextureFilter.Linear;
                wrapV = Texture.TextureWrap.Repeat;
                wrapU = Texture.TextureWrap.Repeat;
            }
        };

        public @AssetRef("line.vert") ShaderProgram lineShaderProgram;
        public @AssetRef("spheroid.g3dj") Model spheroidModel;
        public @AssetRef("floor.g3db") Model floorModel;
        public @AssetRef("floor.vert") ShaderProgram floorShaderProgram;
        public @AssetRef(value="floor.png", parameter="floorTexParams") Texture floorTexture;
        public @AssetRef("filmgrain.vert") ShaderProgram filmGrainShaderProgram;
        public @AssetRef("blurpass.vert") ShaderProgram blurPassShaderProgram;
        public @AssetRef("postGlow.vert") ShaderProgram postGlowShaderProgram;
        public @AssetRef("filmspecks.vert") ShaderProgram filmSpecksShaderProgram;
        public @AssetRef("glow.vert") ShaderProgram glowShaderProgram;
        public @AssetRef("dust.pack") TextureAtlas dustAtlas;
        public @AssetRef(value="noise.png", parameter="noiseTexParams") Texture noiseTexture;

        @Override
        public void onAssetsLoaded() {
            if(Texture.getMaxAnisotropicFilterLevel() > 1) floorTexture.setAnisotropicFilter(16f);
            else floorTexture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
    }
}
