/*
 * Renders an audio-reactive aurora background once per setTargetPosition call. Spectrum levels are
 * read into springs that tween toward gained values. These springs drive the blade heights of the
 * flame columns and the top edge of a chain of glow quads. The columns are drawn into a small
 * offscreen buffer, run through a contrast shader and two blur passes that ping-pong between
 * bufferA and bufferB, and the result is drawn onto the screen above the horizon, with a fading
 * quad below it. Sharp columns, a horizon line and optional wind-stream rings are then drawn on
 * top. resize must run first, since it creates the buffers and sets the render size, scale factors
 * and blur direction that the frame code reads.
 */
package app.effects.flame;

import com.badlogic.gdx.Gdx;
import app.interpolation.FloatValue;
import app.interpolation.Interpolation;
import app.tween.TweenManager;
import app.tween.Tweens;
import lib.core.gdx.utils.ColorTools;
import app.beat.GradientQuad;
import app.beat.ScreenCamera;
import app.beat.Settings;
import app.beat.VisualRenderer;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.math.Matrix4;


import java.util.Random;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Vector2;

/**
 * Aurora background: flame columns, a glowing column chain and wind streams are rendered into
 * small frame buffers, blurred there and then composited onto the screen.
 */
public class AuroraBackground extends VisualRenderer {
    /**
     * Drives only the interval between ring spawns; the ring parameters themselves come from
     * FlameEffectManager.RANDOM.
     */
    public static final Random RANDOM = new Random();
    /**
     * Scratch color, overwritten before every use for the horizon-line and quad tints, so no value
     * carries over between uses.
     */
    public static final Color tempColor = new Color();

    /**
     * COLUMNS includes the wind column in the last slot; SIZE is the side of each square frame
     * buffer and the upper bound for the halved render size.
     */
    static final int
            COLUMNS = 26,
            COLUMN_BLADES = 15,
            WIND_BLADES = 140,
            SIZE = 256; //for buffers and screen adaption

    /**
     * Filled by the beat source; its length sets the spring count, and the glow-chain averaging
     * reads spring indices up to 2j for interior weights.
     */
    public float[] levels = new float[16];
    /**
     * scaleX/scaleY are the fraction of a buffer actually rendered, used as texture coordinates;
     * time only advances while playing; intensity eases toward its target at one unit per second.
     */
    public float diagonal, scaleX, scaleY, time, nextSpawn = 1.5f, intensity = 0f;
    /**
     * Created on the first resize at SIZE x SIZE; each pass renders only into the lower-left width
     * x height region.
     */
    public FrameBuffer bufferA, bufferB, bufferC;
    public boolean paused;
    public int width, height;

    /**
     * All three are rebuilt each frame from the theme highlight; blendColor and tintColor become
     * the glow chain's top and bottom colors.
     */
    public Color fillColor = new Color(), blendColor = new Color(), tintColor = new Color();
    public ScreenCamera camera = new ScreenCamera();
    public TweenManager tweens = new TweenManager();
    /**
     * The standard, add and wind programs share the standard vertex shader source.
     */
    public ShaderProgram
            standardShader,
            contrastShader,
            addShader,
            windShader;
    public ShaderProgram blurShader;
    public SpriteBatch screenBatch;
    public TextureRegion screenRegion = new TextureRegion();
    /**
     * Texel step for the blur shader; renderPass swaps x and y on every call, so consecutive
     * passes blur along alternating axes.
     */
    public Vector2 blurDirection = new Vector2();

    public FlameColumn[] columns = new FlameColumn[COLUMNS];
    /**
     * Placed in the last column slot so it is updated and drawn together with the static columns.
     */
    public WindFlameColumn windField = new WindFlameColumn(tweens, WIND_BLADES);
    /**
     * Eased copies of levels, one per level; blade heights and the glow chain read only these,
     * never levels directly.
     */
    public FloatValue[] springs;

    public ChainEffect columnSet;
    public GradientQuad screenQuad;
    /**
     * Decal strategy for screenQuad with the add shader and no camera; its blending flag is reset
     * every frame from the HQ setting.
     */
    public ConditionalBlendGroupStrategy bloomPass;

    public FlameEffectManager windStreams;

    public AuroraBackground(Params params) {
        super(params);
        // With 26 columns the 25 static ones get positions i / 25, from 0 to 0.96; the last slot
        // is filled below.
        float step = 1f / (columns.length - 1);
        for (int i = 0; i < columns.length - 1; i++)
            columns[i] = new FlameColumn(tweens, COLUMN_BLADES, false, i * step);   // create a static flameColumn at position.

        columns[COLUMNS - 1] = windField;   // replace the last one of the flame columns with the wind one, that we then control separately.

        springs = new FloatValue[levels.length];   // one spring per spectrum level
        for (int i = 0; i < springs.length; i++) {
            springs[i] = new FloatValue();  // initialize the springs.
        }

        columnSet = new ChainEffect();
        // A one-sprite capacity is enough because every begin/end on this batch draws a single
        // full-buffer quad.
        screenBatch = new SpriteBatch(1, null);

        String blurVs = Gdx.files.internal("aurora/blurpass_vs.glsl").readString();
        String blurFs = Gdx.files.internal("aurora/blurpass_fs.glsl").readString();
        blurShader = new ShaderProgram(blurVs, blurFs);
        // A failed compile throws with the shader log, so construction stops instead of rendering
        // with a broken program.
        if (!blurShader.isCompiled())
            throw new GdxRuntimeException(blurShader.getLog());

        String contrastVs = Gdx.files.internal("aurora/contrast_vs.glsl").readString();
        String contrastFs = Gdx.files.internal("aurora/contrast_fs.glsl").readString();
        contrastShader = new ShaderProgram(contrastVs, contrastFs);
        if (!contrastShader.isCompiled())
            throw new GdxRuntimeException(contrastShader.getLog());

        String standardVs = Gdx.files.internal("aurora/standard_vs.glsl").readString();
        String standardFs = Gdx.files.internal("aurora/standard_fs.glsl").readString();
        standardShader = new ShaderProgram(standardVs, standardFs);
        if (!standardShader.isCompiled())
            throw new GdxRuntimeException(standardShader.getLog());

        String addFs = Gdx.files.internal("aurora/vtx_color_add_fs.glsl").readString();
        addShader = new ShaderProgram(standardVs, addFs);
        if (!addShader.isCompiled())
            throw new GdxRuntimeException(addShader.getLog());

        String windFs = Gdx.files.internal("aurora/windstream_fs.glsl").readString();
        windShader = new ShaderProgram(standardVs, windFs);
        if (!windShader.isCompiled())
            throw new GdxRuntimeException(windShader.getLog());

        TextureRegion glowRegion = assets.au_trBgGlow;

        for (int q = 0; q < columnSet.segments.length; q++) {
            columnSet.segments[q] = GradientQuad.create(1f, 1f, glowRegion, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // Each quad is 0.0625 wide: q = 0 spans -1 to -0.9375 and each following quad starts
            // where the previous one ends. The top y of 1000 is only an initial value; every frame
            // overwrites the top corners from offsets.
            float x0 = (q + 0.5f) * 0.0625f - 1f - 0.03125f, x1 = x0 + 0.0625f;
            columnSet.segments[q].setCorners(
                    x0, 1000f, x1, 1000f,
                    x0, 0f, x1, 0f
            );
        }

        ConditionalBlendGroupStrategy columnStrategy = new ConditionalBlendGroupStrategy(camera, standardShader);
        // The chain is drawn opaque through its own 32-decal batch; any additive mixing happens
        // later, in how the blurred image is composited over it.
        columnStrategy.blendEnabled = false;
        columnSet.batch = new DecalBatch(32, columnStrategy);

        screenQuad = GradientQuad.create(assets.au_trColumn, false);

        bloomPass = new ConditionalBlendGroupStrategy(null, addShader);

        windStreams = new FlameEffectManager(camera, assets, tweens, windShader);
    }

    @Override
    public void resize(int w, int h) {
        // The viewport is fixed at 2 units wide with height following the aspect ratio, for
        // example 1920x1080 gives 1.125 high and a diagonal of about 2.29.
        camera.near = 0.1f;
        camera.far = 80f;
        camera.viewportWidth = 2f;
        camera.viewportHeight = 2f * h / w;
        camera.update();
        // diagonal of the camera viewport
        diagonal = (float) Math.sqrt(camera.viewportWidth * camera.viewportWidth + camera.viewportHeight * camera.viewportHeight);

        // halve the render size until it fits into the buffers
        int sh = h, sw = w;
        // Halving keeps the aspect ratio up to integer truncation: 1920x1080 goes to 960x540,
        // 480x270, then 240x135 and stops once both sides are at most 256.
        for (; sh > SIZE || sw > SIZE; ) {
            sh /= 2;
            sw /= 2;
        }
        height = sh;
        width = sw;

        // Buffers are created only once, because the halved render size can never exceed SIZE, so
        // later resizes reuse them.
        if (bufferA == null) {
            bufferA = new FrameBuffer(Pixmap.Format.RGB565, SIZE, SIZE, false);
            bufferB = new FrameBuffer(Pixmap.Format.RGB565, SIZE, SIZE, false);
            bufferC = new FrameBuffer(Pixmap.Format.RGB565, SIZE, SIZE, false);
        }

        // For 240x135 this gives scaleX 0.9375 and scaleY about 0.527.
        scaleY = (float) height / SIZE;
        scaleX = (float) width / SIZE;
        // Starts vertical so that the first swap in renderPass blurs horizontally; with two passes
        // per frame, each frame starts in the same phase.
        blurDirection.x = 0f;
        blurDirection.y = 1f / bufferA.getHeight();
        // An identity projection makes screenBatch coordinates clip space, -1 to 1 on both axes.
        screenBatch.setProjectionMatrix(new Matrix4());
    }

    /** One blur pass of {@code src}; the blur direction alternates between calls. */
    public final void renderPass(FrameBuffer src, boolean withGlowChain) {
        // Clears whichever buffer the caller has bound, then limits drawing to the rendered
        // region.
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glViewport(0, 0, width, height);

        // With the chain, the blurred source is added over it with ONE, ONE blending; without it,
        // blending is off so the blur simply replaces the target.
        if (withGlowChain)
            columnSet.draw();

        float tmp = blurDirection.y;
        blurDirection.y = blurDirection.x;
        blurDirection.x = tmp;

        screenBatch.setShader(blurShader);
        screenBatch.setColor(Color.WHITE);
        if (withGlowChain) {
            screenBatch.enableBlending();
            screenBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
        } else
            screenBatch.disableBlending();
        screenBatch.begin();
        // Set after begin because the uniform can only be set while the batch has the blur program
        // bound.
        blurShader.setUniformf("u_size", blurDirection);
        // Samples only the scaleX x scaleY region the previous pass wrote and stretches it over
        // clip space, which the limited viewport maps back one-to-one.
        screenBatch.draw(src.getColorBufferTexture(), -1f, -1f, 2f, 2, 0f, 0f, scaleX, scaleY);
        screenBatch.end();
        screenBatch.setShader((ShaderProgram) null);
    }

    @Override
    public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
        // returns whether the level values were changed
        boolean changed = getBeatSource().fill(levels);

        Color primary = themeColors.getShadow(), highlight = themeColors.getHighlight(), white = themeColors.getTrackColor();

        // Springs are retargeted only when new levels arrive. Falling values ease over 0.35 s and
        // rising ones over 0.15 s, so peaks jump quickly and decay slowly; for example, a spring
        // at 0.6 with a new gained level of 0.5 takes the 0.35 s tween.
        if (changed) {
            float speed = Settings.gain;
            for (int i = 0; i < springs.length; i++) {
                float v = levels[i];
                v *= speed;
                if (v < springs[i].value)
                    Tweens.valueTween(springs[i], v, 0.35f, Interpolation.hermite()).registerWith(tweens);
                else
                    Tweens.valueTween(springs[i], v, 0.15f, Interpolation.hermite()).registerWith(tweens);
            }
        }

        // Capping the step at 0.1 s keeps a long stall from jumping tweens and fades; while paused
        // every animation here freezes.
        float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);
        if (super.paused)
            deltaTime = 0f;
        tweens.update(deltaTime);

        if (isPlaying())
            time += deltaTime;
        else
            time = 0f;

        fillColor.set(highlight);
        blendColor.set(fillColor);
        ColorTools.shift(blendColor, 0.05f);

        tintColor.set(fillColor);
        ColorTools.shift(tintColor, -0.05f);

        float targetIntensity = 1f;
        // Mode 0 keeps the glow off, mode 1 shows it only while not playing, and any other mode
        // keeps it on.
        switch (Settings.horizonGlowMode.ordinal()) {
            case 0:
                targetIntensity = 0;
                break;
            case 1:
                targetIntensity = isPlaying() ? 0 : 1;
                break;
            default:
                targetIntensity = 1;
                break;
        }

        // Linear easing clamped at the target, so going from 0 to full intensity takes one second.
        if (intensity < targetIntensity) {
            intensity += deltaTime * 1;
            if (intensity > targetIntensity)
                intensity = targetIntensity;
        } else if (intensity > targetIntensity) {
            intensity -= deltaTime * 1;
            if (intensity < targetIntensity)
                intensity = targetIntensity;
        }
        // camera.viewportHeight holds 2 * h / w from resize. A verticalOffset of 0.5 therefore centres the
        // camera at 0.
        camera.position.set(0, (0.5f - Settings.auroraHorizonPosition) * camera.viewportHeight, 1);
        camera.update();

        // Scene height above the horizon; at horizon position 0.5 with a 1.125 viewport height
        // this is 0.5625.
        float halfHeight = camera.viewportHeight * (1f - Settings.auroraHorizonPosition);

        for (int i = 0; i < columns.length; i++) {
            FlameColumn c = columns[i];
            FloatValue[] springs = this.springs;
            float heightA = halfHeight * 0.52f;

            c.heightLimit = heightA;

            for (int q = 0; q < c.blades.length; q++) {
                FlameColumn.Blade b = c.blades[q];
                // Each blade is centred on y = 0 with half-extent a; for weight 0.2, spring 0.5
                // and halfHeight 0.5625, a is 0.225, so the blade spans -0.225 to 0.225.
                float a = (b.weight + springs[b.index].value * 0.4f) * halfHeight;
                b.height = a * 2f;
                b.y = -a;
            }
        }

        // Runs after the camera update above so touch input is mapped with this frame's camera.
        windField.updateTouch(camera);

        {
            ChainEffect c = this.columnSet;
            FloatValue[] springs = this.springs;
            Color blendColor = this.blendColor;
            Color endColor = this.tintColor;

            // average the springs into the column heights.
            for (int j = 0; j < c.halfWeights.length; j++) {
                // The first and last weights take the end springs, and each interior weight j
                // averages springs 2j-1 and 2j; for example j = 3 uses springs 5 and 6.
                float baseV = 0f;
                if (j == 0)
                    baseV = springs[0].value;
                else if (j != c.halfWeights.length - 1) {
                    int idx = j * 2;
                    baseV = (springs[idx - 1].value + springs[idx].value) / 2f;
                } else
                    baseV = springs[springs.length - 1].value;
                baseV = 0.5f + baseV * 1;

                // Weights move toward 0.5 + average at one unit per second and never overshoot it.
                c.halfWeights[j] = baseV < c.halfWeights[j] ?
                        Math.max(c.halfWeights[j] - deltaTime * 1, baseV) : Math.min(c.halfWeights[j] + deltaTime * 1, baseV);
            }

            // smooth curve between neighbouring weights, four samples per segment
            for (int segment = 0; segment < 8; segment++) {
                for (int bezI = 0; bezI < 4; bezI++) {
                    float value;
                    if (bezI == 0)
                        value = c.halfWeights[segment];
                    else {
                        // The easing polynomial 4t²-6t³+5t⁴-2t⁵ is 0 at t = 0 and 1 at t = 1, and
                        // gives about 0.174 at t = 0.25 and 0.5 at t = 0.5. So between weights 1.0
                        // and 1.4, the midpoint sample is 1.2.
                        float t = bezI * 1f / 4f;
                        float from = c.halfWeights[segment], to = c.halfWeights[segment + 1];
                        float t2 = t * t, t3 = t * t2;
                        value = (t2 * 4f + (t3 * -6f + (5f * t2 * t2 + -2f * t3 * t2))) * (to - from) + from;
                    }
                    c.offsets[segment * 4 + bezI] = value * halfHeight;
                }
            }
            // The loop stops at t = 0.75 of the last segment, so the final offset is set to the
            // last weight to close the curve.
            c.offsets[c.offsets.length - 1] = halfHeight * c.halfWeights[c.halfWeights.length - 1];

            for (int v = 0; v < c.segments.length; v++) {
                GradientQuad q = c.segments[v];

                // Quad v takes offsets v and v+1 for its two top corners, so neighbouring quads
                // share an edge height; offsets must be at least one longer than segments.
                q.topLeft.y = c.offsets[v];
                q.resetVertices();

                int nextIdx = v + 1;
                q.topRight.y = c.offsets[nextIdx];
                q.resetVertices();
            }

            for (int n = 0; n < c.segments.length; n++) {
                // The first corner pair gets blendColor and the second gets tintColor, the same
                // pairs that receive the top and bottom heights in setCorners.
                c.segments[n].setCornerColors(
                        blendColor,
                        blendColor,
                        endColor,
                        endColor
                );
            }

            c.bottomColor.set(endColor);
            c.topColor.set(blendColor);
        }

        nextSpawn -= deltaTime;
        boolean spawnRing = false;
        if (nextSpawn <= 0) {
            // The next spawn comes 0.5 to 1.5 seconds later.
            nextSpawn = 0.5f + RANDOM.nextFloat() * 1;
            spawnRing = true;
        }

        {
            FlameEffectManager m = windStreams;
            float diagonal = this.diagonal;

            if (spawnRing) {
                // Each spawn makes two rings that share distance, color and rotation; the second
                // is turned 0.2π radians (36°) further and uses different timing values.
                FlameRing ring = (FlameRing) m.segmentPool.obtain();
                FlameRing ring2 = (FlameRing) m.segmentPool.obtain();

                // The rings start between one and two viewport diagonals away, so they begin
                // outside the visible area.
                float baseDistance = diagonal * (1f + FlameEffectManager.RANDOM.nextFloat());
                float imprecision = FlameEffectManager.RANDOM.nextFloat() * 0.15f * diagonal;
                float angle = (float) Math.PI * 2f * FlameEffectManager.RANDOM.nextFloat();
                TextureRegion windRegion = m.assets.au_trWindStream;
                Color color = FlameEffectManager.RANDOM.nextBoolean() ? themeColors.getThumbColor() : themeColors.getThumbAltColor();
                boolean paper = FlameEffectManager.RANDOM.nextBoolean();
                // Paper rings sit near the top of the scene, and on the mirrored side when
                // flipped; the other rings are centred on 0.
                float centerOffset = paper ? halfHeight - imprecision / 2f : 0f;

                boolean flip = FlameEffectManager.RANDOM.nextBoolean();
                if (flip)
                    centerOffset *= -1;

                float rot = paper ? 3 : 30;
                // The rotation lies within ±3° of 360 for paper rings and ±30° otherwise, plus 180
                // when flipped; for example, a paper ring with random 0.5 and flip gives 540.
                rot = 360 - rot + (2 * rot) * FlameEffectManager.RANDOM.nextFloat() + (flip ? 180 : 0);

                ring.spawn(
                        windRegion,
                        diagonal,
                        baseDistance,
                        imprecision,
                        angle,
                        0.2f,
                        0.0f,
                        color,
                        rot,
                        0.15f,
                        centerOffset
                );
                ring2.spawn(
                        windRegion,
                        diagonal,
                        baseDistance,
                        imprecision,
                        angle + (float) Math.PI * 0.2f,
                        0.3f,
                        0.15f,
                        color,
                        rot,
                        0.1f,
                        centerOffset
                );

                m.activeRings.add(ring);
                m.activeRings.add(ring2);
            }

            for (FlameRing ring : m.activeRings) {
                // fade each segment in and out over its lifetime
                for (FlameRing.Segment s : ring.segments) {
                    // f is the ring heat relative to the segment's start. The weight ramps up over
                    // the first 0.3, holds at 1, and ramps down over the last 0.3; for example, f
                    // = 0.15 and f = 0.85 both give 0.5.
                    float f = ring.heat.value - s.t;
                    float weight = 0f;
                    if (f <= 0 || f >= 1f)
                        weight = 0f;
                    else if (f < 0.3f)
                        weight = f / 0.3f;
                    else if (f > 0.7f)
                        weight = (1f - f) / 0.3f;
                    else
                        weight = 1f;
                    s.alpha = s.weight * s.peakAlpha * weight;
                }

                // Quad i spans segments i and i+1, so segments must be one longer than rings. The
                // four patched floats are the color slots at a stride of six, with alphas
                // alternating first, second, first, second.
                for (int i = 0; i < ring.rings.length; i++) {
                    FlameRing.Segment first = ring.segments[i], second = ring.segments[i + 1];
                    GradientQuad quad = ring.rings[i];
                    float a = first.alpha, b = second.alpha;
                    quad.getVertices()[3] = quad.packColor(quad.getVertices()[3], a);
                    quad.getVertices()[9] = quad.packColor(quad.getVertices()[9], b);
                    quad.getVertices()[15] = quad.packColor(quad.getVertices()[15], a);
                    quad.getVertices()[21] = quad.packColor(quad.getVertices()[21], b);
                }

                // Rings reaching heat 2 are only collected here and removed after the loop, so
                // activeRings is not modified while it is being iterated.
                if (ring.heat.value >= 2f)
                    m.freeRings.add(ring);
            }

            for (FlameRing free : m.freeRings) {
                m.activeRings.remove(free);
                m.segmentPool.free(free);
            }

            m.freeRings.clear();
        }

        // Pass 1: flame columns are drawn additively with the scene camera into bufferA.
        bufferA.begin();
        Gdx.gl20.glViewport(0, 0, width, height);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        spriteBatch.setShader((ShaderProgram) null);
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();

        for (int i = 0; i < columns.length; i++) {
            columns[i].draw(spriteBatch, assets);
        }

        Color whiteShade = tempColor;
        whiteShade.set(white);
        // mul scales alpha too, so alpha is forced to 1 separately; at full intensity a white
        // track color yields 0.2 gray.
        whiteShade.mul(intensity * 0.2f);
        spriteBatch.setColor(whiteShade.r, whiteShade.g, whiteShade.b, 1);
        // A 0.02 by 2 strip rotated 90° about its origin at (1, 0) lies across the full width just
        // above y = 0, forming the horizon line.
        spriteBatch.draw(assets.au_trColumn, 1, 0, 0, 0, 0.02f, 2, 1, 1, 90);
        spriteBatch.end();
        bufferA.end();

        // Pass 2: the contrast shader copies bufferA into bufferB with blending off, tinted by the
        // theme shadow color.
        bufferB.begin();
        Gdx.gl.glViewport(0, 0, width, height);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        screenBatch.setShader(contrastShader);
        screenBatch.disableBlending();
        screenBatch.begin();
        screenBatch.setColor(primary);
        screenBatch.draw(bufferA.getColorBufferTexture(), -1f, -1f, 2f, 2f, 0f, 0f, scaleX, scaleY);
        screenBatch.end();
        screenBatch.setShader((ShaderProgram) null);
        bufferB.end();

        // Passes 3 and 4 blur B into A horizontally, then A into B vertically; in HQ mode the glow
        // chain is baked into bufferB on the second pass.
        bufferA.begin();
        renderPass(bufferB, false);
        bufferA.end();

        bufferB.begin();
        renderPass(bufferA, Settings.auroraHqBackground);
        bufferB.end();

        // From here on, drawing goes to the screen. In non-HQ mode the chain is drawn directly and
        // the blurred image is added over it.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        if (!Settings.auroraHqBackground) {
            columnSet.draw();
            screenBatch.enableBlending();
            screenBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
        } else
            screenBatch.disableBlending();
        screenBatch.begin();

        float percent = Settings.auroraHorizonPosition;
        screenBatch.setColor(Color.WHITE);
        // invY is the fraction of the screen above the horizon.
        float scaleY = this.scaleY, invY = 1 - percent;
        if (!Settings.auroraHqBackground) {
            float bladeHeight = invY * 0.52f;
            // bladeHeight matches the 0.52 height factor used for the blades. At verticalOffset 0.5 the
            // drawn height is (0.26 + 3/128) * 2 ≈ 0.57.
            screenBatch.draw(bufferB.getColorBufferTexture(), -1f, percent * 2f - 1f, 2f, (bladeHeight + 3 / 128f) * 2f, 0f, percent * scaleY, scaleX, scaleY * (3 / 128f) + (bladeHeight + percent) * scaleY);
        } else {
            // HQ mode draws the whole blurred image from the horizon to the top of the screen.
            screenBatch.draw(bufferB.getColorBufferTexture(), -1f, percent * 2f - 1f, 2f, 2f * invY , 0f, percent * scaleY, scaleX, scaleY);
        }
        screenBatch.end();

        screenRegion.setTexture(bufferB.getColorBufferTexture());
        // The region runs in v from the horizon back down to 0 across the rendered width.
        screenRegion.setRegion(0, percent * scaleY, scaleX, 0);
        screenQuad.setTextureRegion(screenRegion);

        whiteShade = tempColor;
        whiteShade.set(white);
        whiteShade.mul(intensity * 0.2f);
        whiteShade.a = 1f;
        // The shaded white on the first corner pair fades to black on the second, so the quad
        // below the horizon darkens toward the bottom.
        screenQuad.setCornerColors(whiteShade, whiteShade, Color.BLACK, Color.BLACK);

        // Maps the horizon position from 0..1 to clip space -1..1; for example, 0.5 gives 0.
        float horizonY = -1f + percent * 2f;
        screenQuad.setCorners(-1f
                , horizonY
                , 1f
                , horizonY
                , -1f
                , -1f
                , 1f
                , -1f
        );

        // Blending is enabled only in non-HQ mode.
        bloomPass.blendEnabled = !Settings.auroraHqBackground;
        decalBatch.setGroupStrategy(bloomPass);
        decalBatch.add(screenQuad);
        decalBatch.flush();

        // Sharp pass: the columns are drawn again with theme colors over the blurred composite.
        spriteBatch.setShader((ShaderProgram) null);
        spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
        spriteBatch.setProjectionMatrix(camera.combined);
        spriteBatch.begin();

        for (int i = 0; i < columns.length; i++) {
            columns[i].draw(spriteBatch, assets, themeColors);
        }

        whiteShade = tempColor;
        whiteShade.set(white);
        whiteShade.mul(intensity * 0.2f);
        spriteBatch.setColor(whiteShade.r, whiteShade.g, whiteShade.b, 1);
        // Drawn at -0.00125 with a 0.0025 thickness, so this thinner line is centred on y = 0.
        spriteBatch.draw(assets.au_trColumn, 1, -0.00125f, 0, 0, 0.0025f, 2, 1, 1, 90);
        spriteBatch.end();

        if (Settings.auroraWindstreams) {
            FlameEffectManager m = windStreams;

            // flush only when the rotation changes between rings
            boolean first = true;
            DecalBatch batch = decalBatch;
            batch.setGroupStrategy(m.strategy);

            for (FlameRing ring : m.activeRings) {
                // Rotation lives on the shared strategy, so pending decals are flushed before it
                // changes; otherwise they would be drawn with the next ring's rotation. first
                // skips a flush when nothing has been queued yet.
                if (m.strategy.rotation != ring.rotation) {
                    if (!first)
                        batch.flush();
                    m.strategy.rotation = ring.rotation;
                }

                for (GradientQuad q : ring.rings)
                    batch.add(q);

                first = false;
            }

            // Draws the last rotation group.
            batch.flush();
        }

        if (Settings.showMetaData)
            metaDataDisplayer.draw(spriteBatch, themeColors.getTextColor(), themeColors.getShadow(), 0.5f, 0.5f, Settings.auroraHorizonPosition);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // Written only by setInteractive; the frame code reads super.paused.
        paused = interactive;
    }

    @Override
    public void resume() {

    }

    @Override
    public void reloadSettings() {

    }

    @Override
    public InputProcessor getTarget() {
        // Returns no input processor, so this background takes no input of its own.
        return null;
    }

    @Override
    public void dispose() {
        // Null checks are needed because the buffers exist only after the first resize.
        if (bufferA != null)
            bufferA.dispose();
        if (bufferB != null)
            bufferB.dispose();
        if (bufferC != null)
            bufferC.dispose();

        if (screenBatch != null)
            screenBatch.dispose();

        if (blurShader != null)
            blurShader.dispose();
        if (contrastShader != null)
            contrastShader.dispose();
        if (standardShader != null)
            standardShader.dispose();
        if (addShader != null)
            addShader.dispose();
        if (windShader != null)
            windShader.dispose();
    }
}
