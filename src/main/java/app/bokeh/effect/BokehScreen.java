/*
 * Renders a scene of three vibrating ropes at different depths, each with its own particle
 * emitter, over a gradient background and a field of drifting bokeh sprites. setTargetPosition is
 * the per-frame entry point. It reads beat strength at three frequencies to pluck the ropes, then
 * clears the screen and draws the background and the bokeh field. It then tests a touch against
 * the mid, far and near rope in turn, and updates and draws each rope and its emitter. Each layer
 * has a depth width (560, 616, 800) that computeOffsetX turns into a horizontal camera shift, so
 * the camera is moved before each layer. viewWidth and viewHeight start at 0 and feed getScale and
 * the offsets, so resize must run before the first frame.
 */
package app.bokeh.effect;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.badlogic.gdx.graphics.GL20;

import app.beat.GradientQuad;
import app.beat.ScreenCamera;
import app.beat.Settings;
import app.beat.VisualRenderer;
import lib.core.gdx.utils.ColorTools;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.collision.Ray;

public class BokehScreen extends VisualRenderer {


    public ScreenCamera camera;
    public PremultipliedGlowGroupStrategy glowStrategy;
    public VertexColorGroupStrategy vertexColorStrategy;
    public Rope stringNear, stringMid, stringFar;
    public GradientQuad backgroundQuad;

    public int viewWidth;
    public int viewHeight;

    public boolean paused;

    /**
     * One emitter per rope; each is handed to its rope's update and drawn straight after that
     * rope.
     */
    public ParticleEmitter bokehNear = new ParticleEmitter(900, 11f, 7.5f, -0.012f);
    public ParticleEmitter bokehMid = new ParticleEmitter(1300, 15f, 10f, -0.009f);
    public ParticleEmitter bokehFar = new ParticleEmitter(700, 50f, 25f, -0.004f);

    /**
     * 50 particles on a 560 by 800 plane, moving 15–20 units per second, 90–120 units across.
     */
    public BokehField particleField = new BokehField(50, 560, 800, 15, 20, 90, 120);

    /**
     * Seconds since the beat source was last active; touching the ropes needs more than 1 second
     * of it unless the setting allows touch always.
     */
    public float idleTime = 0f;
    public float touchX = 0;
    public float touchY = 0;

    /**
     * This class only toggles entries 0 to 2, one per pluck, and does not read any of them.
     */
    public boolean[] flipFlags = new boolean[10];

    public BokehScreen(Params params) {
        super(params);
        for (int i = 0; i < flipFlags.length; i++) {
            flipFlags[i] = (i % 2 == 0);
        }
        camera = new ScreenCamera();
        TextureRegion glowRegion = assets.au_trBgGlow;

        glowStrategy = new PremultipliedGlowGroupStrategy(camera);
        vertexColorStrategy = new VertexColorGroupStrategy(camera);

        stringNear = new Rope(glowRegion, 40,
                -280f, 280f, 25f, 0.2f, 0.25f, 5,
                4f, 0.5f, 5f, 3f, 13e-7f);

        stringMid = new Rope(glowRegion, 46,
                -308f, 308f, 25f, 0.2f, 0.25f, 5,
                1f, 1f, 16f, 2f, 21e-7f);

        stringFar = new Rope(glowRegion, 34,
                -400f, 400f, 25f, 0.3f, 0.25f, 5,
                25f, 0.5f, 3.5f, 1.8f, 6.5e-7f);

        stringNear.spawnSprites(2.5f, 0.15f, 2.8f, 10f, 0f, glowRegion);
        stringMid.spawnSprites(2.5f, 0.15f, 2f, 8f, 0f, glowRegion);
        stringFar.spawnSprites(14f, 0.15f, 2f, 42f, 0f, glowRegion);

        backgroundQuad = GradientQuad.createDefault(glowRegion);
        // Corners are in the 2 by 1 viewport used when the quad is drawn, so the quad spans the
        // full width from the bottom edge (-0.5) up to about 0.2.
        backgroundQuad.setCorners(-1, 0.19999999f, 1, 0.19999999f, -1, -0.5f, 1, -0.5f);

        // Both strategies read their shaders from assets when a flush begins, so this must be set
        // before the first frame.
        glowStrategy.assets = assets;
        vertexColorStrategy.assets = assets;
        stringNear.assignTextures(assets.stringSprite[0], assets.bokehOnString);
        stringMid.assignTextures(assets.stringSprite[2], assets.midBokeh);
        stringFar.assignTextures(assets.stringSprite[1], assets.bokehOnString);
        backgroundQuad.setTextureRegion(assets.particleFarRegion);
    }

    @Override
    public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
        // A paused view forces backgroundNorm 0.5, which computeOffsetX turns into zero offset.
        // Without depth parallax, blobNorm is used instead.
        if (paused)
            backgroundNorm = 0.5f;
        else if (!Settings.useDepthParallax)
            backgroundNorm = blobNorm;

        // Clamped so a long gap between frames advances particles and ropes by at most 0.1
        // seconds.
        float deltaTime = Math.min(Gdx.graphics.getDeltaTime(), 0.1f);

        // When paused is set, the delta is zero, so motion and the idle timer hold still for this
        // call.
        if (super.paused)
            deltaTime = 0f;

        if (getBeatSource().isActive())
            idleTime = 0;
        else
            idleTime += deltaTime;

        // Each positive strength plucks one rope with a force scaled by it, e.g. 0.5 at 110 gives
        // -450 on the far rope; the ropes get alternating signs.
        float pullStrength110 = getBeatSource().evaluate(110);
        float pullStrength440 = getBeatSource().evaluate(440);
        float pullStrength805 = getBeatSource().evaluate(805);

        if (pullStrength110 > 0f) {
            stringFar.pluck(250, -900 * pullStrength110, true, 3, 0.35f);
            flipFlags[0] = !flipFlags[0];
        }

        if (pullStrength440 > 0f) {
            stringMid.pluck(100, 750 * pullStrength440, false, 3, 0.20f);
            flipFlags[1] = !flipFlags[1];
        }

        if (pullStrength805 > 0f){
            stringNear.pluck(70, -825 * pullStrength805, true, 3, 0.2f);
            flipFlags[2] = !flipFlags[2];
        }

        Gdx.gl20.glClearColor(themeColors.getBackgroundColor().r,
                themeColors.getBackgroundColor().g,
                themeColors.getBackgroundColor().b, 1f);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT);

        // Above 0.75 brightness both the glow decals and the sprite batches switch to their
        // inverse, darkening blend modes.
        boolean whiteBackground = ColorTools.brightness(themeColors.getBackgroundColor()) > 0.75f;

        // A fixed 2 by 1 view at the origin lets the background corners be given in units
        // independent of the screen size.
        camera.viewportWidth = 2f;
        camera.viewportHeight = 1f; // rescale
        camera.position.set(0, 0, 0);
        camera.update();

        backgroundQuad.setCornerColors(themeColors.getBackgroundColor(), themeColors.getBackgroundColor(),
                themeColors.getStringsBaseColor(), themeColors.getStringsBaseColor());
        // Flushed before switching strategies, so the background is drawn opaque with the
        // vertex-colour shader and the later decals use the glow shader.
        decalBatch.setGroupStrategy(vertexColorStrategy);
        decalBatch.add(backgroundQuad);
        decalBatch.flush();

        decalBatch.setGroupStrategy(glowStrategy);
        glowStrategy.useInverse = whiteBackground;

        // rescale the width to match the view's aspect ratio
        camera.viewportHeight = getScale();
        // Example: at 1920 by 1080 getScale is 299.25, so the visible width is 532; at 1080 by
        // 1920 the height is 800 and the width 450.
        camera.viewportWidth = camera.viewportHeight * viewWidth / viewHeight; // to world units
        camera.update();
        camera.position.set(computeOffsetX(backgroundNorm, 560), 0, 0);
        camera.update();

        spriteBatch.setProjectionMatrix(camera.combined);
        Vector2 tempVector = BokehField.tempVector;
        // Moves each field particle by velocity times delta and wraps it once its whole square
        // leaves the plane.
        for (BokehField.BokehParticle particle : particleField.particles) {
            Vector2 pos = particle.position;
            tempVector.set(particle.velocity);
            tempVector.x *= deltaTime;
            tempVector.y *= deltaTime;
            pos.x += tempVector.x;
            pos.y += tempVector.y;

            if (pos.x - particle.halfSize > particleField.halfWidth)
                pos.x -= particleField.width + particle.size;
            else if (pos.x + particle.halfSize < particleField.minX)
                pos.x += particleField.width + particle.size;

            if (pos.y - particle.halfSize > particleField.halfHeight)
                pos.y -= particleField.height + particle.size;
            else if (pos.y + particle.halfSize < particleField.minY)
                pos.y += particleField.height + particle.size;

            // Maps the sine to 0..1; rotation is not changed here, so each particle keeps the same
            // alpha from frame to frame.
            particle.alpha = (MathUtils.sin(particle.rotation) / 2f) + 0.5f;
        }

        particleField.draw(spriteBatch, assets, assets.bokehParticle, themeColors.getStringsFieldColor(), 0.1f, whiteBackground);


        // The last touch position is kept in touchX and touchY; pickPoint receives where the ray
        // meets the z = 0 plane under the field's camera.
        boolean touched = Gdx.input.isTouched(0);
        if (touched) {
            touchX = Gdx.input.getX(0);
            touchY = Gdx.input.getY(0);
            Intersector.intersectRayPlane(camera.getPickRay(touchX, touchY), pickPlane, pickPoint);
        }
        boolean canTouch = (Settings.stringsAllowTouchAlways || idleTime > 1f) && touched;

        //mid string
        if (canTouch) {
            // Each rope is hit-tested with its own layer's camera shift, because parallax moves
            // where it appears. Order is mid, far, near, and the first hit clears canTouch so one
            // touch moves at most one rope.
            camera.position.set(computeOffsetX(backgroundNorm, 616), 0, 0);
            camera.update();
            Ray ray = camera.getPickRay(touchX, touchY);

            if (stringMid.hitTest(ray)) {
                stringMid.applyForce(ray.origin.x, 100f, 1000f);
                canTouch = false;
            }
        }

        //far string
        if (canTouch) {
            camera.position.set(computeOffsetX(backgroundNorm, 800), 0, 0);
            camera.update();
            Ray ray = camera.getPickRay(touchX, touchY);

            if (stringFar.hitTest(ray)) {
                stringFar.applyForce(ray.origin.x, 250f, 1250f);
                canTouch = false;
            }

        }

        // Puts the camera back at the near depth for the near hit test and the near rope's
        // drawing; the previous block may have left it at another layer's shift.
        camera.position.set(computeOffsetX(backgroundNorm, 560), 0, 0);
        camera.update();

        //near string
        if (canTouch) {
            Ray ray = camera.getPickRay(touchX, touchY);
            if (stringNear.hitTest(ray)) {
                stringNear.applyForce(ray.origin.x, 80f, 800f);
            }
        }


        stringNear.update(deltaTime, themeColors.getNearRopeColor(), bokehNear, whiteBackground);
        // Flushing draws the rope decals before the emitter's sprite batch, so its particles
        // appear on top of the rope.
        stringNear.addDecals(decalBatch);
        decalBatch.flush();

        spriteBatch.setProjectionMatrix(camera.combined);
        bokehNear.update(deltaTime);
        bokehNear.draw(spriteBatch, assets, assets.bokehParticle, themeColors.getNearRopeColor(), true, 0.25f, whiteBackground);

        camera.position.set(computeOffsetX(backgroundNorm, 616), 0, 0);
        camera.update();

        stringMid.update(deltaTime, themeColors.getMidRopeColor(), bokehMid, whiteBackground);
        stringMid.addDecals(decalBatch);
        decalBatch.flush();


        // The camera has moved to the mid depth, so the sprite batch needs the new matrix too.
        spriteBatch.setProjectionMatrix(camera.combined);
        bokehMid.update(deltaTime);
        bokehMid.draw(spriteBatch, assets, assets.particleCloseRegion, themeColors.getMidRopeColor(), false, 0, whiteBackground);

        camera.position.set(computeOffsetX(backgroundNorm, 800), 0, 0);
        camera.update();

        stringFar.update(deltaTime, themeColors.getFarRopeColor(), bokehFar, whiteBackground);
        stringFar.addDecals(decalBatch);
        decalBatch.flush();

        spriteBatch.setProjectionMatrix(camera.combined);
        bokehFar.update(deltaTime);
        bokehFar.draw(spriteBatch, assets, assets.bokehParticle, themeColors.getFarRopeColor(), true, 0.15f, whiteBackground);
    }

    /**
     * The z = 0 plane through the origin, facing the camera.
     */
    public static final Plane pickPlane = new Plane(new Vector3(0, 0, 1), new Vector3(0, 0, 0));
    public static Vector3 pickPoint = new Vector3();

    /**
     * @param depth A value from 0 to 1; 0.5 gives no offset
     * @return an amount to translate
     */
    public final float computeOffsetX(float depth, float depthWorld) {
        // Visible width is getScale() * viewWidth / viewHeight, so deeper layers shift more. At
        // 1920 by 1080 the visible width is 532; depth 1 with depthWorld 560 gives 0.5 * 28 = 14,
        // and with 800 gives 134. Depth 0 gives the negatives.
        return (depth - 0.5f) * (depthWorld - (getScale() / (float) viewHeight) * viewWidth);
    }

    @Override
    public void setInteractive(boolean interactive) {
        // While interactive, setTargetPosition centres every layer with no parallax shift.
        paused = interactive;
    }

    @Override
    public InputProcessor getTarget() {
        // No input processor; touches are polled from Gdx.input in setTargetPosition.
        return null;
    }

    @Override
    public void resize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // The pixel viewport is overwritten on each frame in setTargetPosition.
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        // Portrait base heights are 1.5 times the landscape ones (70 to 105, 28 to 42, -54 to
        // -81).
        if (width > height) {
            stringNear.setBaseY(70f);
            stringMid.setBaseY(28f);
            stringFar.setBaseY(-54f);
        } else {
            stringNear.setBaseY(105f);
            stringMid.setBaseY(42f);
            stringFar.setBaseY(-81f);
        }
        Gdx.gl.glViewport(0, 0, viewWidth, viewHeight);
    }

    @Override
    public void reloadSettings() {

    }

    @Override
    public void pause() {
    }

    @Override
    public void dispose() {
        // Null checks let dispose run even if construction stopped before a strategy was made.
        if (glowStrategy != null) {
            glowStrategy.dispose();
        }
        if (vertexColorStrategy != null) {
            vertexColorStrategy.dispose();
        }
    }

    /**
     * Returns the visible world height. It is 800 unless that would make the view wider than 560;
     * then the height is shrunk to 0.95 of a 560-wide view, e.g. aspect 16:9 gives 560 / 1.778 *
     * 0.95 = 299.25.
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
