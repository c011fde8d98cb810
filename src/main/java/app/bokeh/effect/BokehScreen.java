package app.bokeh.effect;

import a.c.a.i;
import a.c.a.m.a.j;
import a.c.a.o.t.m;
import a.c.a.p.h_2;
import a.c.a.p.k;
import a.c.a.p.l;

import android.opengl.GLES20;

import app.beat.GradientQuad;
import app.beat.ScreenCamera;
import app.beat.Settings;
import app.beat.VisualRenderer;
import app.util.ColorUtils;

public class BokehScreen extends VisualRenderer {


    public ScreenCamera camera;
    public GlowRenderer backgroundRenderer;
    public GlowRenderer2 glowRenderer;
    public Rope stringNear, stringMid, stringFar;
    public GradientQuad quadMesh;

    public int viewWidth;
    public int viewHeight;

    public boolean paused;

    public ParticleEmitter bokehNear = new ParticleEmitter(900, 11f, 7.5f, -0.012f);
    public ParticleEmitter bokehMid = new ParticleEmitter(1300, 15f, 10f, -0.009f);
    public ParticleEmitter bokehFar = new ParticleEmitter(700, 50f, 25f, -0.004f);

    public BokehField particleField = new BokehField(50, 560, 800, 15, 20, 90, 120);

    public float idleTime = 0f;
    public float touchX = 0;
    public float touchY = 0;

    public boolean[] flipFlags = new boolean[10];

    public BokehScreen(Params params) {
        super(params);
        for (int i = 0; i < flipFlags.length; i++) {
            flipFlags[i] = (i % 2 == 0);
        }
        camera = new ScreenCamera();
        m au_trBgGlow = assets.au_trBgGlow;

        backgroundRenderer = new GlowRenderer(camera);
        glowRenderer = new GlowRenderer2(camera);

        stringNear = new Rope(au_trBgGlow, 40,
                -280f, 280f, 25f, 0.2f, 0.25f, 5,
                4f, 0.5f, 5f, 3f, 13e-7f);

        stringMid = new Rope(au_trBgGlow, 46,
                -308f, 308f, 25f, 0.2f, 0.25f, 5,
                1f, 1f, 16f, 2f, 21e-7f);

        stringFar = new Rope(au_trBgGlow, 34,
                -400f, 400f, 25f, 0.3f, 0.25f, 5,
                25f, 0.5f, 3.5f, 1.8f, 6.5e-7f);

        stringNear.spawnSprites(2.5f, 0.15f, 2.8f, 10f, 0f, au_trBgGlow);
        stringMid.spawnSprites(2.5f, 0.15f, 2f, 8f, 0f, au_trBgGlow);
        stringFar.spawnSprites(14f, 0.15f, 2f, 42f, 0f, au_trBgGlow);

        quadMesh = GradientQuad.create(au_trBgGlow);
        quadMesh.setCorners(-1, 0.19999999f, 1, 0.19999999f, -1, -0.5f, 1, -0.5f);

        backgroundRenderer.assets = assets;
        glowRenderer.assets = assets;
        stringNear.assignTextures(assets.stringSprite[0], assets.bokehOnString);
        stringMid.assignTextures(assets.stringSprite[2], assets.midBokeh);
        stringFar.assignTextures(assets.stringSprite[1], assets.bokehOnString);
        quadMesh.a(assets.particleFarRegion);
    }

    @Override
    public void setTargetPosition(float leftX, float rightX, float xPosition, float depth) {
        // A paused view forces depth 0.5, which computeOffsetX turns into zero offset. Without
        // depth parallax, xPosition is used as the depth instead.
        if (paused)
            depth = 0.5f;
        else if (!Settings.useDepthParallax)
            depth = xPosition;

        // The delta is capped at 0.1, so one long gap cannot push particles and ropes far in a
        // single step.
        float deltaTime = Math.min(((j) d.b.p.l.s_2).c(), 0.1f);

        // When started is set, the delta is zero, so motion and the idle timer hold still for this
        // call.
        if (started)
            deltaTime = 0f;

        // idleTime only grows while the settings are not active. Touch is accepted once it passes
        // 1 (see canTouch).
        if (getSettings().isActive())
            idleTime = 0;
        else
            idleTime += deltaTime;

        float pullStrength110 = getSettings().getPullStrength(110);
        float pullStrength440 = getSettings().getPullStrength(440);
        float pullStrength805 = getSettings().getPullStrength(805);

        // A rope is plucked only when its pull strength is above zero. The far and near ropes get
        // a negative force and the mid rope a positive one.
        if (pullStrength110 > 0f) {
            stringFar.step(250, -900 * pullStrength110, true, 3, 0.35f);
            flipFlags[0] = !flipFlags[0];
        }

        if (pullStrength440 > 0f) {
            stringMid.step(100, 750 * pullStrength440, false, 3, 0.20f);
            flipFlags[1] = !flipFlags[1];
        }

        if (pullStrength805 > 0f){
            stringNear.step(70, -825 * pullStrength805, true, 3, 0.2f);
            flipFlags[2] = !flipFlags[2];
        }

        ((a.c.a.m.a.h_2) d.b.p.l.x).a(levels.blackColor.a_4,
                levels.blackColor.b,
                levels.blackColor.c, 1f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // A background brightness above 0.75 switches every layer below to the inverse blending
        // path.
        boolean whiteBackground = ColorUtils.brightness(levels.blackColor) > 0.75f;

        camera.j = 2f;
        camera.k = 1f; // rescale
        camera.a_4.a(0, 0, 0);
        camera.a();

        quadMesh.setColors(levels.blackColor, levels.blackColor,
                levels.tealColor, levels.tealColor);
        decalBatch.d_4 = glowRenderer;
        decalBatch.a(quadMesh);
        decalBatch.k();

        decalBatch.d_4 = backgroundRenderer;
        backgroundRenderer.whiteBackground = whiteBackground;

        // rescale the width to match the view's aspect ratio
        camera.k = getScale();
        camera.j = camera.k * viewWidth / viewHeight; // to world units
        camera.a();
        camera.a_4.a(computeOffsetX(depth, 560), 0, 0);
        camera.a();

        spriteBatch.a(camera.f);
        k tempVector = BokehField.tempVector;
        for (BokehField.BokehParticle particle : particleField.particles) {
            k pos = particle.position;
            tempVector.a(particle.velocity);
            tempVector.e *= deltaTime;
            tempVector.f *= deltaTime;
            pos.e += tempVector.e;
            pos.f += tempVector.f;

            // A particle wraps only once it is fully past an edge. It moves by width + size so it
            // re-enters just outside the opposite edge. For example, with width 560 and size 100,
            // x 331 becomes -329, and its right edge of -279 sits at minX.
            if (pos.e - particle.halfSize > particleField.halfWidth)
                pos.e -= particleField.width + particle.size;
            else if (pos.e + particle.halfSize < particleField.minX)
                pos.e += particleField.width + particle.size;

            if (pos.f - particle.halfSize > particleField.halfHeight)
                pos.f -= particleField.height + particle.size;
            else if (pos.f + particle.halfSize < particleField.minY)
                pos.f += particleField.height + particle.size;

            // Rotation is not changed in this loop, so each particle's alpha stays the same from
            // frame to frame.
            particle.alpha = (a.c.a.p.f_2.d(particle.rotation) / 2f) + 0.5f;
        }

        particleField.draw(spriteBatch, assets, assets.bokehParticle, levels.redColor, 0.1f, whiteBackground);


        boolean touched = d.b.p.l.u.isTouched(0);
        if (touched) {
            touchX = d.b.p.l.u.getX(0);
            touchY = d.b.p.l.u.getY(0);
            a.c.a.p.e_2.a(camera.a(touchX, touchY), pickPlane, pickPoint);
        }
        boolean canTouch = (Settings.alwaysTouchable || idleTime > 1f) && touched;

        //mid string
        if (canTouch) {
            camera.a_4.a(computeOffsetX(depth, 616), 0, 0);
            camera.a();
            a.c.a.p.o.b ray = camera.a(touchX, touchY);

            if (stringMid.hitTest(ray)) {
                stringMid.applyForce(ray.e.e, 100f, 1000f);
                canTouch = false;
            }
        }

        //far string
        if (canTouch) {
            camera.a_4.a(computeOffsetX(depth, 800), 0, 0);
            camera.a();
            a.c.a.p.o.b ray = camera.a(touchX, touchY);

            if (stringFar.hitTest(ray)) {
                stringFar.applyForce(ray.e.e, 250f, 1250f);
                canTouch = false;
            }

        }

        // The camera goes back to the near depth, which the near hit test and the near layer
        // drawing below both rely on.
        camera.a_4.a(computeOffsetX(depth, 560), 0, 0);
        camera.a();

        //near string
        if (canTouch) {
            a.c.a.p.o.b ray = camera.a(touchX, touchY);
            if (stringNear.hitTest(ray)) {
                stringNear.applyForce(ray.e.e, 80f, 800f);
            }
        }


        stringNear.update(deltaTime, levels.warnRed, bokehNear, whiteBackground);
        stringNear.addDecals(decalBatch);
        decalBatch.k();

        spriteBatch.a(camera.f);
        bokehNear.update(deltaTime);
        bokehNear.draw(spriteBatch, assets, assets.bokehParticle, levels.warnRed, true, 0.25f, whiteBackground);

        camera.a_4.a(computeOffsetX(depth, 616), 0, 0);
        camera.a();

        stringMid.update(deltaTime, levels.greenColor, bokehMid, whiteBackground);
        stringMid.addDecals(decalBatch);
        decalBatch.k();


        spriteBatch.a(camera.f);
        bokehMid.update(deltaTime);
        bokehMid.draw(spriteBatch, assets, assets.particleCloseRegion, levels.greenColor, false, 0, whiteBackground);

        camera.a_4.a(computeOffsetX(depth, 800), 0, 0);
        camera.a();

        stringFar.update(deltaTime, levels.blueColor, bokehFar, whiteBackground);
        stringFar.addDecals(decalBatch);
        decalBatch.k();

        spriteBatch.a(camera.f);
        bokehFar.update(deltaTime);
        bokehFar.draw(spriteBatch, assets, assets.bokehParticle, levels.blueColor, true, 0.15f, whiteBackground);
    }

    public static final h_2 pickPlane = new h_2(new l(0, 0, 1), new l(0, 0, 0));
    public static l pickPoint = new l();

    /**
     * @param depth A value from 0 to 1; 0.5 gives no offset
     * @return an amount to translate
     */
    public final float computeOffsetX(float depth, float depthWorld) {
        // Depth 0.5 always gives 0. On a 1080x1920 view the scale is 800, so depth 1 with
        // depthWorld 560 gives 0.5 * (560 - 800/1920*1080) = 0.5 * (560 - 450) = 55.
        return (depth - 0.5f) * (depthWorld - (getScale() / (float) viewHeight) * viewWidth);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // An interactive view is stored as paused, which pins depth to 0.5 in setTargetPosition.
        paused = interactive;
    }

    @Override
    public i getTarget() {
        return null;
    }

    @Override
    public void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        camera.j = width;
        camera.k = height;
        // Portrait base heights are 1.5 times the landscape ones (70→105, 28→42, -54→-81).
        if (width > height) {
            stringNear.setBaseY(70f);
            stringMid.setBaseY(28f);
            stringFar.setBaseY(-54f);
        } else {
            stringNear.setBaseY(105f);
            stringMid.setBaseY(42f);
            stringFar.setBaseY(-81f);
        }
        ((a.c.a.m.a.h_2) d.b.p.l.w).c(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void reloadSettings() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        if (backgroundRenderer != null) {
            backgroundRenderer.dispose();
        }
        if (glowRenderer != null) {
            glowRenderer.dispose();
        }
    }

    /**
     * Keeps the visible width within 95% of 560. For a 1920x1080 view, aspect 1.778 * 800 exceeds
     * 560, so this returns 560/1.778 * 0.95 ≈ 299, which gives a view about 532 wide. Narrow views
     * keep 800.
     */
    public final float getScale(){
        float aspectRatio = (float) viewWidth / (float) viewHeight;
        float width = 800;
        if (aspectRatio * width > 560){
            return (560 / aspectRatio) * 0.95f;
        }
        return width;
    }
}
