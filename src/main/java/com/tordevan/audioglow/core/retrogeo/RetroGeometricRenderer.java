package com.tordevan.audioglow.core.retrogeo;

import app.beat.Settings;
import app.beat.VisualRenderer;
import app.visual.effects.ColorShader;
import app.visual.effects.DarkenShader;
import app.visual.effects.MistEffect;
import app.visual.effects.ParticleSystem;
import app.assets.AssetListener;
import app.assets.AssetRef;
import app.main.util.assets.AssetRegistry;
import app.main.util.color.ColorUtils;
import app.main.util.graphics.FullScreenQuad;
import app.main.util.graphics.GlowRenderer;
import app.main.util.graphics.TextureSupport;
import app.main.util.math.Easing;
import app.interpolation.FloatValue;
import app.tween.Tween;
import app.tween.TweenCallback;
import app.tween.TweenManager;
import app.tween.Tweens;
import app.tween.Vector2Tween;
import platform.backend.runtime.Globals;
import a.c.a.i;
import a.c.a.m.a.h_2;
import a.c.a.m.a.j;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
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

import android.opengl.GLES20;

import java.util.Random;

public class RetroGeometricRenderer extends VisualRenderer {

    private static final float GLOW_RADIUS = 7f;
    private static final float GRAIN_SCALE = 70f;
    private static final float PASSIVE_POST_GLOW_CHROMATIC_SHIFT = 0.012f;

    private static final float[] grayBackgroundColor = {0.2f, 0.2f, 0.2f, 1f};
    private static final float LINE_WIDTH = 1f;

    static{
        new Random().nextFloat();
        Object firstColorReference = Color.e;
        Object secondColorReference = Color.e;
    }

    private static final float BASS_LIGHTNESS = 0.7f;

    public boolean paused;

    public float rotationAngle;
    public float pulseTime;
    public float wobbleTime;
    public float lastBassLevel;
    public float lastTrebleLevel;

    public float sphereAngle;
    public float cameraOffset;
    public float brightness;

    public Color tintColor = new Color();
    public Color baseColor = new Color();
    public Color lightColor = new Color();
    public Color shapeColor = new Color();

    public Random grainRandom = new Random();
    public FloatValue bassTween = new FloatValue();
    public FloatValue trebleTween = new FloatValue();

    public Color transform = new Color();
    public Vector2 grainScale = new Vector2();

    public LocalAssets assets = new LocalAssets();
    public PerspectiveCamera camera = new PerspectiveCamera();

    public float uiScale;

    public TweenManager tweenManager = new TweenManager();

    public final Vector2 glowPosition = new Vector2();
    /**
     * Each glow tween restarts this on completion, so glowPosition keeps wandering toward new
     * random targets.
     */
    public TweenCallback glowTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            startGlowTween();
        }
    };
    /**
     * Fires when a bass tween completes and returns bassTween to 0, which lets render() take the
     * next sample.
     */
    public TweenCallback bassTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            Tweens.valueTween(bassTween, 0f, 0.2f, Easing.smoothed()).add(tweenManager);
        }
    };
    public TweenCallback trebleTweenListener = new TweenCallback() {
        @Override
        public void onEvent(Object obj) {
            Tweens.valueTween(trebleTween, 0f, 0.2f, Easing.smoothed()).add(tweenManager);
        }
    };

    public AssetRegistry scene = new AssetRegistry();

    public GlowRenderer bloomBuffer = new GlowRenderer(GLOW_RADIUS, true, true);
    public FullScreenQuad blendSettings = new FullScreenQuad();

    public Environment sceneBatch = new Environment();
    public ColorAttribute floorGroup;
    public PointLight lightFlare;

    public Environment glowBatch = new Environment();

    public a.c.a.o.u.r.c_2 renderPipeline = new a.c.a.o.u.r.c_2();
    public ModelBatch shapeRenderer;

    public ParticleSystem ribbonSystem = new ParticleSystem();

    public ModelInstance sphereRenderable;
    public ModelInstance haloRenderable;
    public ModelInstance floorRenderable;

    public Array<TextureAtlas.AtlasRegion> dustRegions;

    public ColorShader lineRenderer;
    public DarkenShader floorRenderer;
    public MistEffect filmSpecks;

    /**
     * t is not clamped, so values outside 0..1 extrapolate. For example lerp(0.4f, 1, 0.5f) is
     * 0.7.
     */
    public static final float lerp(float a, float b, float t){
        return a + t*(b - a);
    }

    public RetroGeometricRenderer(VisualRenderer.Params params) {
        super(params);

        scene.options.mode = 1;
        // Assets must be registered before finishLoading, which has to complete before the models
        // and shaders are read below.
        scene.register(assets);
        scene.finishLoading();
        brightness = BASS_LIGHTNESS;
        bassTween.value = 0;

        bloomBuffer.depthEnabled = false;

        // 1 and 771 are GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the blend for premultiplied alpha.
        blendSettings.blendEnabled = true;
        blendSettings.srcFunc = 1;
        blendSettings.dstFunc = 771;
        blendSettings.srcFuncAlpha = 1;
        blendSettings.dstFuncAlpha = 771;

        floorGroup = new ColorAttribute(ColorAttribute.n, new Color());
        sceneBatch.a(floorGroup);

        lightFlare = new PointLight();
        lightFlare.a_4.a(new Color());
        lightFlare.b.e = 0.75f;
        lightFlare.b.f = 1.5f;
        lightFlare.b.g = 1.5f;
        lightFlare.c = 2;
        sceneBatch.a(lightFlare);

        glowBatch.a(new ColorAttribute(ColorAttribute.n, new Color()));

        shapeRenderer = new ModelBatch(renderPipeline);

        // Models are only available once the assets above have finished loading
        sphereRenderable = new ModelInstance(assets.spheroidModel);
        haloRenderable = new ModelInstance(assets.spheroidModel);
        floorRenderable = new ModelInstance(assets.floorModel);

        ribbonSystem.setup(Textures.trRetroGeometricShapes[Settings.shapeIndex], camera, assets.glowShaderProgram);

        dustRegions = assets.dustAtlas.b_3;

        lineRenderer = new ColorShader(assets.lineShaderProgram);
        lineRenderer.init();

        floorRenderer = new DarkenShader(assets.floorShaderProgram, assets.floorTexture);
        floorRenderer.init();
        filmSpecks = new MistEffect(assets.filmSpecksShaderProgram);

        startGlowTween();
    }

    @Override
    public void render(float width, float height, float cameraElevation, float cameraPan) {
        if (!paused && !Settings.enabled) {
            boolean lowPowerMode = Settings.lowPowerMode;
        }
        // Frame time is capped at 0.1 s so a long stall (for example after a resume) advances
        // every animation by at most one tenth of a second, and a frozen renderer passes 0 so
        // nothing moves.
        float dt = Math.min(((j) Globals.graphics).c(), 0.1f);
        if(frozen) dt = 0;

        if(Settings.orbitCamera) {
            Vector3 position = camera.a_4;

            position.a(cameraOffset, glowPosition.f, 0);
            position.a(Vector3.i,  glowPosition.e + 270);

            camera.a(0,0,0);
            camera.c.a(0, 1, 0);

            rotationAngle += dt;
            camera.b.b();
            camera.c.a(camera.b, MathUtils.d(rotationAngle * 0.6f) * 7);
        } else {
            camera.a_4.a(0,0,cameraOffset);
            camera.c.a(0, 1, 0);
            camera.a(0,0,0);
        }
        camera.a();

        tweenManager.update(dt);

        // While the bass tween is above zero the last level is reused, so a new sample is only
        // taken once the value has decayed back to 0. A sample equal to the last one starts no
        // tween and the value stays at 0.
        float newBassLevel = bassTween.value > 0 ? lastBassLevel : getAudio().getBassLevel(2500);
        if(lastBassLevel != newBassLevel){
            lastBassLevel = newBassLevel;
            // Rises are fast (0.05 s) and falls slow (0.3 s). On completion bassTweenListener
            // eases the value back to 0 over 0.2 s, which re-enables sampling above.
            float tweenTime = newBassLevel > bassTween.value ? 0.05f : 0.3f;
            Tween valueTween = Tweens.valueTween(bassTween, lastBassLevel, tweenTime, Easing.smoothed());

            valueTween.setCallback(bassTweenListener);
            tweenManager.add(valueTween);
        }

        // Treble follows the same sample, hold and decay cycle as bass.
        float newTrebleLevel = trebleTween.value > 0 ? lastTrebleLevel : getAudio().getTrebleLevel();
        if(lastTrebleLevel != newTrebleLevel){
            lastTrebleLevel = newTrebleLevel;
            float tweenTime = newTrebleLevel > trebleTween.value ? 0.05f : 0.3f;
            Tween valueTween = Tweens.valueTween(trebleTween, lastTrebleLevel, tweenTime, Easing.smoothed());

            valueTween.setCallback(trebleTweenListener);
            tweenManager.add(valueTween);
        }

        if (isPulsing()) {
            pulseTime += dt;
        } else {
            pulseTime = 0;
        }
        // Treble 0 gives radius 0.65, 1 gives 0.8, and 0.5 gives 0.725.
        float sphereRadius = lerp(0.65f, 0.8f, trebleTween.value);

        transform.a(palette.primaryColor);
        tintColor.a(transform);
        tintColor.a(brightness, brightness, brightness, 1f);

        baseColor.a(Color.e);
        lightColor.a(transform);
        ColorUtils.desaturate(lightColor, 0.5f);

        shapeColor.a(tintColor);
        floorGroup.h.b(grayBackgroundColor[0], grayBackgroundColor[1], grayBackgroundColor[2], grayBackgroundColor[3]);
        lightFlare.a_4.a(transform);

        floorRenderer.color.a(palette.floorColor);
        if(bassTween.value != 0)
            ColorUtils.brighten(floorRenderer.color, 0.3f * bassTween.value);

        // Brightening happens before this 50% blend, so only half of the bass boost survives.
        ColorUtils.lerp(floorRenderer.color, floorRenderer.color, Color.e, 0.5f);
        floorRenderer.fade = 0;

        sphereAngle += 55 * dt;
        // Kept in [0, 360) so the float keeps its precision over long runs.
        sphereAngle %= 360;

        // Orbit speed runs from 40% of normal with no bass up to full speed at bass 1, already
        // multiplied by dt.
        float ribbonSpeedFactor = lerp(0.4f, 1, bassTween.value) * dt;

        // Move the orbiting shapes and bob them up and down
        for (ParticleSystem.Particle particle : ribbonSystem.particles) {
            // Angles wrap at 180 and particle time wraps at its period, so neither grows without
            // bound.
            particle.angle = (particle.angleSpeed * ribbonSpeedFactor + particle.angle) % 180f;
            Vector2 position = ParticleSystem.Particle.tmpPosition;
            position.e = -particle.radius * particle.scale;
            position.f = 0f;
            position.a(particle.angle * particle.scale);
            particle.time = (particle.time + ribbonSpeedFactor) % particle.period;
            float particleHeight = MathUtils.d(particle.frequency * particle.time + particle.phaseOffset) * particle.amplitude + particle.baseHeight;
            particle.decal.a(position.e, particleHeight, position.f);
            particle.decal.a(particle.spinAxis, particle.spinSpeed * ribbonSpeedFactor);
            particle.decal.a(shapeColor);
        }

        sphereRenderable.d.a();
        sphereRenderable.d.a(sphereRadius);
        sphereRenderable.d.a(0,1, 0.5f, sphereAngle);
        if(!Settings.orbitCamera)
            sphereRenderable.d.b(0, (float) Math.sin(wobbleTime * 2f) * 0.05f, 0);

        haloRenderable.d.a();
        // The halo is 0.7% larger than the sphere so its surface does not coincide with the
        // sphere's.
        haloRenderable.d.a(1.007f * sphereRadius);
        haloRenderable.d.a(0,1, 0.5f, sphereAngle);
        if(!Settings.orbitCamera)
            haloRenderable.d.b(0, (float) Math.sin(wobbleTime * 2f) * 0.05f, 0);
        
        floorRenderable.d.a();
        floorRenderable.d.b(0.0f, -4.0f, 0.0f);
        floorRenderable.d.a(80.0f);

        // Replace the film specks with a new random set at a fixed interval
        filmSpecks.timer -= dt;
        // Specks go back to the pool before the list is cleared so the same objects are reused on
        // the next refill.
        if (filmSpecks.timer <= 0f) {
            for (MistEffect.Speck speck : filmSpecks.specks) {
                filmSpecks.speckPool.free(speck);
            }
            filmSpecks.specks.clear();
            Random random = filmSpecks.random;
            int[] countRange = MistEffect.SPECK_COUNT_RANGE;
            // The +1 makes the upper bound of SPECK_COUNT_RANGE inclusive.
            int speckCount = random.nextInt(countRange[1] - countRange[0] + 1) + MistEffect.SPECK_COUNT_RANGE[0];
            for (int index = 0; index < speckCount; index++) {
                MistEffect.Speck speck = filmSpecks.speckPool.obtain();
                Vector2 position = speck.position;
                float x = MistEffect.lerp(-1f, 1f, filmSpecks.random.nextFloat());
                float y = MistEffect.lerp(-1f, 1f, filmSpecks.random.nextFloat());
                position.e = x;
                position.f = y;
                speck.rotation = filmSpecks.random.nextFloat() * 360f;
                speck.region = dustRegions.get(filmSpecks.random.nextInt(dustRegions.f));
                filmSpecks.specks.add(speck);
            }
            // The timer steps forward in 0.1 s increments until positive, keeping refills on a
            // fixed 0.1 s grid even when a frame overshoots. For example -0.03 becomes 0.07.
            while (filmSpecks.timer <= 0f) {
                filmSpecks.timer += 0.1f;
            }
        }

        // Glow pass: the sphere, halo and ribbons are drawn into bloomBuffer. The scene is then
        // drawn normally and the blurred buffer is composited over it.
        h_2 gl = ((h_2) Globals.gl);
        bloomBuffer.begin();

        // The glow buffer is cleared to opaque black so only what is drawn into it contributes to
        // the bloom.
        gl.a(0f, 0f, 0f, 1f);
        ((h_2) Globals.gl20).d(GLES20.GL_DEPTH_BUFFER_BIT|GLES20.GL_COLOR_BUFFER_BIT);

        lineRenderer.color.a(lightColor);
        ((h_2) Globals.gl).a(LINE_WIDTH);
        shapeRenderer.a(camera);
        shapeRenderer.a(sphereRenderable, glowBatch);
        shapeRenderer.a(haloRenderable, lineRenderer);
        shapeRenderer.i();

        camera.i = 80;
        ribbonSystem.render();

        bloomBuffer.end();

        Color bg = palette.backgroundColor;
        // The main pass clears to the palette background with alpha forced to 1.
        GLES20.glClearColor(bg.a_4, bg.b, bg.c, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT|GLES20.GL_DEPTH_BUFFER_BIT);
        shapeRenderer.a(camera);
        shapeRenderer.a(sphereRenderable, sceneBatch);
        shapeRenderer.a(floorRenderable, floorRenderer);
        shapeRenderer.i();

        // Ribbons are drawn twice, once into the glow buffer and once into the visible scene.
        ribbonSystem.render();

        bloomBuffer.blur(true, 1, 1);

        if(Settings.chromaticGlow){
            bloomBuffer.setShader(assets.postGlowShaderProgram);
            // Shift scales with treble, reaching 0.012 at treble 1.
            assets.postGlowShaderProgram.setUniformf("u_chromaticShift", trebleTween.value * PASSIVE_POST_GLOW_CHROMATIC_SHIFT);
            bloomBuffer.render();
        } else {
            bloomBuffer.setShader(null);
            bloomBuffer.render();
        }

        // Draw the outline slightly offset below the sphere
        lineRenderer.color.a(baseColor);
        // This offset must be undone after the draw by the same amount, or the camera drifts
        // further every frame.
        camera.a_4.g -= 0.0005f;
        camera.a();
        // Takes uiScale in the same call that took LINE_WIDTH in the glow pass.
        gl.a(uiScale);
        shapeRenderer.a(camera);
        shapeRenderer.a(sphereRenderable, lineRenderer);
        shapeRenderer.i();
        camera.a_4.g += 0.0005f;
        camera.a();

        // Advanced after drawing, so the bob this frame used the previous value.
        wobbleTime += dt;

        if(Settings.filmGrain) {

            ShaderProgram filmGrainShader = assets.filmGrainShaderProgram;
            filmGrainShader.j();
            filmGrainShader.setUniformf("u_grainInverse", grainScale);
            // A fresh random offset within one grain tile every frame makes the noise shift, and
            // the flicker varies between 0.96 and 1.
            filmGrainShader.setUniformf("u_grainOffset", grainRandom.nextFloat() * grainScale.e, grainRandom.nextFloat() * grainScale.f);
            filmGrainShader.setUniformf("u_flicker", lerp(0.96f, 1f, grainRandom.nextFloat()));
            // Texture units must match the sampler uniforms set below: vignette on 0, noise on 1.
            assets.noiseTexture.a(1);
            Textures.vignetteTexture.a(0);
            filmGrainShader.setUniformi("u_texture", 0);
            filmGrainShader.setUniformi("u_noiseTexture", 1);

            blendSettings.render(filmGrainShader);

            filmGrainShader.i();

            // An empty speck list skips the batch entirely.
            if (filmSpecks.specks.f != 0) {
                filmSpecks.batch.a(filmSpecks.camera.f);
                filmSpecks.batch.a();
                ((h_2) Globals.gl).j(GLES20.GL_DEPTH_TEST);
                for (MistEffect.Speck speck : filmSpecks.specks) {
                    Vector2 position = speck.position;
                    filmSpecks.batch.a(speck.region, position.e, position.f, 0.01f, 0.01f, 0.02f, 0.02f, 1f, 1f, speck.rotation);
                }
                filmSpecks.batch.d();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        PerspectiveCamera cam = camera;
        cam.j = width;
        cam.k = height;

        cam.h = 0.6f;
        cam.i = 80f;
        cam.o = 67f;
        // The longer screen side gets GRAIN_SCALE * density and the shorter one is scaled by
        // aspect. At 1920x1080 with density 1 that is 70 by 39.375.
        if(width > height) {
            cameraOffset = 1;
            grainScale.e = GRAIN_SCALE * density;
            grainScale.f = grainScale.e / width * height;
        } else {
            cameraOffset = 1.5f;
            grainScale.f = GRAIN_SCALE * density;
            grainScale.e = grainScale.f / height * width;
        }

        grainScale.b(1f /assets.noiseTexture.l());

        // Never below 1, and 1 per 800 px of the longer side. A 1600 px side gives 2.
        uiScale = Math.max(1, Math.max(width, height) / 800f);
        float mistWidth, mistHeight;
        if(width > height){
            // The longer side of the speck view spans 0.96 and the shorter is scaled by aspect. At
            // 1920x1080 the height is 0.54.
            mistWidth = 0.96000004f;
            mistHeight = mistWidth / width * height;
        } else {
            mistHeight = 0.96000004f;
            mistWidth = mistHeight / height * width;
        }
        OrthographicCamera specksCamera = filmSpecks.camera;
        specksCamera.c.a(0f, 1f, 0f);
        specksCamera.b.a(0f, 0f, -1f);
        specksCamera.a_4.a(specksCamera.o * mistWidth / 2f, specksCamera.o * mistHeight / 2f, 0f);
        specksCamera.j = mistWidth;
        specksCamera.k = mistHeight;
        specksCamera.a();
        bloomBuffer.resize(256, width, height);
    }

    @Override
    public void onResume() {}

    @Override
    public void onSettingsChanged() {
        // The ribbons are rebuilt with the currently selected shape texture, the same setup the
        // constructor does.
        ribbonSystem.setup(Textures.trRetroGeometricShapes[Settings.shapeIndex], camera, assets.glowShaderProgram);
    }

    @Override
    public void dispose() {
        if(bloomBuffer != null)
            bloomBuffer.dispose();
        if(blendSettings != null)
            blendSettings.mesh.dispose();
        scene.dispose();
        lineRenderer.dispose();
        floorRenderer.dispose();
        shapeRenderer.dispose();
        filmSpecks.batch.dispose();
    }

    @Override
    public void setPaused(boolean isPaused) {
        // Pausing or resuming restarts the orbit rotation from angle 0.
        paused = isPaused;
        rotationAngle = 0;
    }

    @Override
    public i getInputHandler() {
        return null;
    }

    /**
     * Each leg lasts 7 s. The callback chains the next leg, so this only needs calling once, from
     * the constructor.
     */
    public final void startGlowTween(){
        float xFactor = MathUtils.b();
        float xTarget = (MathUtils.c(1f) + 10f) * xFactor;
        float yFactor = MathUtils.b();
        float yTarget = (MathUtils.c(0.022f) + 0.11f) * yFactor;
        Easing.Curve easing = Easing.smoothed();
        Vector2Tween tween = (Vector2Tween) Tweens.obtain(Vector2Tween.class);
        tween.target = glowPosition;
        Tween group = tween.group;
        if (group != null && group != tween.groupEnd) {
            group.setTarget(glowPosition);
        }
        float[] endValues = tween.endValues;
        endValues[0] = xTarget;
        endValues[1] = yTarget;
        tween.setDuration(7f);
        tween.setEasing(easing);
        tween.setCallback(glowTweenListener);
        tweenManager.add(tween);
    }

    public static class LocalAssets implements AssetListener {

        @Override
        public String getAssetPathPrefix() {
            return "retrogeo/";
        }

        public TextureLoader.TextureParameter floorTexParams = new TextureLoader.TextureParameter() {
            {
                f = Texture.TextureFilter.MipMapLinearLinear;
                g = Texture.TextureFilter.Linear;
                i = Texture.TextureWrap.Repeat;
                h = Texture.TextureWrap.Repeat;
                c = true;
            }
        };

        public TextureLoader.TextureParameter noiseTexParams = new TextureLoader.TextureParameter() {
            {
                // The noise texture holds a single alpha channel and repeats so the grain offset
                // can wrap.
                b_3 = Pixmap.Format.Alpha;
                f = Texture.TextureFilter.Nearest;
                g = Texture.TextureFilter.Linear;
                i = Texture.TextureWrap.Repeat;
                h = Texture.TextureWrap.Repeat;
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
            // Uses 16x anisotropic filtering where the device supports it, and falls back to
            // nearest filtering otherwise.
            if(TextureSupport.isAnisotropySupported()) TextureSupport.setAnisotropy(floorTexture, 16f);
            else floorTexture.a(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
        }
    }
}
