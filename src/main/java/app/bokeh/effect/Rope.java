/*
 * Simulates a string as a row of segments whose heights, measured from baseY, follow damped
 * springs that also pull on their neighbours, and draws it as gradient quads plus small sprites
 * riding along it. spawnSprites adds the sprites and maps each to a segment, and assignTextures
 * re-textures whatever segments and sprites exist when it runs. Each frame, pluck or applyForce
 * push velocities, update integrates heights and rebuilds outline, colours, sprite placement and
 * particle bursts, and addDecals hands the quads and sprites to a DecalBatch. hitTest reads the
 * outline the last update built.
 */
package app.bokeh.effect;

import com.badlogic.gdx.graphics.GL20;
import lib.core.gdx.utils.ColorTools;
import app.beat.GradientQuad;
import app.beat.Settings;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.Random;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.collision.Ray;

public class Rope {

    public interface Renderable {
        Decal getRenderable();
    }

    public class RopeSegment implements Renderable {
        public float x;
        /**
         * Vertical displacement from baseY; the quad sits at baseY and its corners use this height
         * directly.
         */
        public float height;
        public float velocity = 0;
        /**
         * Height before the last update step, used to measure speed for scale and particle bursts.
         */
        public float previousHeight = 0;
        public float scale;
        /**
         * The four corners of the quad spanning to the right neighbour: the edges sit at this
         * segment and the anchors at the neighbour, with the right pair on the side of the +90°
         * normal.
         */
        public Vector2 leftEdge = new Vector2();
        public Vector2 rightEdge = new Vector2();
        public Vector2 leftAnchor = new Vector2();
        public Vector2 rightAnchor = new Vector2();
        /**
         * Normal of this quad, half segmentLength long; update leaves it flipped toward the left
         * side.
         */
        public Vector2 direction = new Vector2();
        public GradientQuad sprite;
        public Color color = new Color();
        public float brightness;

        public RopeSegment(float x, TextureRegion texture, float yOffset) {
            this.x = x;
            sprite = GradientQuad.create(1, 1, texture, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
            sprite.setPosition(0, yOffset, 0);
        }

        @Override
        public Decal getRenderable() {
            return sprite;
        }
    }

    public class RopeSprite implements Renderable {
        /**
         * Absolute x at creation; spawnSprites rewrites it as a fraction of the spacing past
         * segmentIndex.
         */
        public float position;
        public Decal sprite;
        public int segmentIndex;
        /**
         * Distance from the rope's centre line along its normal.
         */
        public float offset;

        public RopeSprite(float position, float size, float offset, TextureRegion texture) {
            this.position = position;
            this.offset = offset;
            sprite = new Decal();
            sprite.setTextureRegion(texture);
            // -1, -1 is Decal's no-blending setting; it holds until update first applies a blend
            // pair for a white background.
            sprite.setBlending(-1, -1);
            sprite.setDimensions(size, size);
            sprite.setColor(1, 1, 1, 1);
        }

        @Override
        public Decal getRenderable() {
            return sprite;
        }
    }

    public Array<RopeSegment> segments;
    public Array<RopeSprite> sprites = new Array<>();
    /**
     * Per-segment scratch for the neighbour passes in update, one slot per segment.
     */
    public float[] leftDeltas;
    public float[] rightDeltas;
    public float damping;
    public float tension;
    public float stiffness;
    public float originX;
    public float segmentSpacing;
    public float baseY;
    public int iterations;
    public float thickness;
    public float totalWidth;
    public float alpha;
    public float spriteScale;
    public float segmentLength;
    public float flickerRate;
    /**
     * True while the white-background blend pair is applied.
     */
    public boolean blendEnabled = false;

    /**
     * Shared by every Rope for gaps, sizes, offsets, texture picks and burst draws.
     */
    public static final Random random = new Random();

    public Rope(TextureRegion texture, int segmentCount, float originX, float endX, float tension, float damping, float stiffness, int iterations, float thickness, float alpha, float spriteScale, float segmentLength, float flicker) {

        this.originX = originX;
        this.tension = tension;
        this.damping = damping;
        this.stiffness = stiffness;
        this.iterations = iterations;
        this.thickness = thickness;
        this.alpha = alpha;
        this.spriteScale = spriteScale;
        this.segmentLength = segmentLength;
        flickerRate = flicker;
        totalWidth = endX - originX;
        // segmentCount must be at least 2. With 1, the spacing divides by zero, and update and
        // render read segments 1 and size - 2. endX must differ from originX. Example: originX 0,
        // endX 100 and 5 segments give spacing 25 and x at 0, 25, 50, 75 and 100.
        segmentSpacing = totalWidth / (segmentCount - 1);


        segments = new Array<>();

        for (int i = 0; i < segmentCount; i++) {
            // baseY is still 0 here; setBaseY later moves every quad.
            RopeSegment segment =  new RopeSegment(originX + i * segmentSpacing, texture, baseY);
            segments.add(segment);
        }

        leftDeltas = new float[segmentCount];
        rightDeltas = new float[segmentCount];

    }

    public void setBaseY(float baseY) {
        this.baseY = baseY;
        for (int i = 0; i < segments.size; i++) {
            segments.get(i).sprite.setPosition(0, baseY, 0);
        }
    }

    public void applyForce(float positionX, float radius, float magnitude) {
        // Turns the absolute x into a fraction of the width, clamped to 0..1, so pushes off either
        // end still act on the end segments.
        float position = Math.max(0, Math.min(1, (positionX - originX) / totalWidth));
        float relativeRadius = radius / totalWidth;

        // first rounds up and last truncates, so only segments inside position ± relativeRadius
        // are touched.
        int first = Math.max(0, Math.min(segments.size - 1,  (int) Math.ceil((segments.size - 1) * (position - relativeRadius)) ));
        int last = Math.max(0, Math.min(segments.size - 1, (int) ((segments.size - 1) * (position + relativeRadius)) ));
        // One half sine wave spans the window, 0 at both ends and 1 at its centre; radius must be
        // positive. Example: 9 segments, position 0.5 and relativeRadius 0.25 touch segments 2 to
        // 6, and segment 4 gets sin(π/2) = 1, so -magnitude.
        float frequency = (float)Math.PI / (relativeRadius * 2f);
        for (int i = first; i <= last; i++) {
            float percent = (float) i / (segments.size - 1);
            float deltaVelocity = -magnitude * MathUtils.sin(
                    -frequency * (position - relativeRadius) +
                            frequency * percent);
            // A weaker push never adds to a segment already moving faster.
            if (Math.abs(deltaVelocity) >= Math.abs(segments.get(i).velocity)) {
                segments.get(i).velocity += deltaVelocity;
            }
        }
    }

    public void spawnSprites(float rightMargin, float sizeVariety, float minSpacing, float maxSpacing, float offsetVariance, TextureRegion texture) {
        float minGap = minSpacing;
        float gapRange = maxSpacing - minSpacing;
        float x = originX;
        // The end test runs before the gap is added, so the last sprite can land up to maxSpacing
        // past originX + totalWidth - rightMargin; gaps must be positive for the loop to end.
        while (x < originX + totalWidth - rightMargin) {
            x += random.nextFloat() * gapRange + minGap;
            // Size lies in [1.2, 1.2 × (1 + sizeVariety)) and offset within ±offsetVariance / 2.
            sprites.add(new RopeSprite(x, (random.nextFloat() * sizeVariety +1f) * 1.2f, (random.nextFloat() - 0.5f) * offsetVariance, texture));
        }

        for (Iterator<RopeSprite> iterator = sprites.iterator(); iterator.hasNext(); ) {
            RopeSprite ropeSprite = iterator.next();
            float position = (ropeSprite.position - originX) / totalWidth;
            // Capped at size - 2 so segmentIndex + 1 is always a valid right neighbour. position is
            // then rewritten as a fraction of the spacing past that segment, which exceeds 1 for
            // sprites beyond the last segment.
            ropeSprite.segmentIndex = Math.min((int) (position * (segments.size - 1)), segments.size - 2);
            // Example: originX 0, width 100 and 5 segments put x 60 at fraction 0.6, segmentIndex
            // 2 and position (60 - 50) / 25 = 0.4.
            ropeSprite.position = (ropeSprite.position - segments.get(ropeSprite.segmentIndex).x) / segmentSpacing;
        }
    }

    /**
     * Time and force of the last accepted pluck, and the slot it hit.
     */
    public long lastTimeMillis = 0;
    public float lastForce = 0;
    public int slotIndex = 0;
    public void pluck(float radius, float force, boolean forward, int slotCount, float minimumInterval) {
        long thisTimeMillis = System.currentTimeMillis();
        // A falling force is ignored while the seconds since the last accepted call are below
        // minimumInterval. An equal or rising force is always accepted.
        if ((thisTimeMillis - lastTimeMillis) / 1000.0f < minimumInterval  && force < lastForce) {
            return;
        }
        lastForce = force;
        lastTimeMillis = thisTimeMillis;

        // slotIndex cycles through 0 to slotCount - 1 in either direction; slotCount must be
        // positive.
        if (forward) {
            slotIndex++;
            if (slotIndex >= slotCount) {
                slotIndex = 0;
            }
        }
        else {
            slotIndex--;
            if (slotIndex < 0) {
                slotIndex =  slotCount - 1;
            }
        }

        // For a rope spanning -W/2 to W/2, this is the centre of slot slotIndex. Example: with 4
        // slots, slotIndex 0 gives -0.375 W and slotIndex 3 gives 0.375 W. Other placements are
        // clamped by applyForce.
        applyForce(totalWidth * (-0.5f + (0.5f / slotCount) * (slotIndex * 2 + 1)), radius, force);

    }

    public void assignTextures(TextureRegion spriteTexture, TextureRegion[] ropeTextures) {
         // Reseeding the shared Random gives every sprite the same texture choice on each call,
         // and restarts later draws from that Random too.
         random.setSeed(0);
        for (Iterator<RopeSegment> iterator = segments.iterator(); iterator.hasNext(); ) {
            RopeSegment ropeSegment = iterator.next();
            ropeSegment.sprite.setTextureRegion(spriteTexture);
        }
        for (Iterator<RopeSprite> iterator = sprites.iterator(); iterator.hasNext(); ) {
            RopeSprite ropeSprite = iterator.next();
            // ropeTextures must not be empty, as nextInt rejects a bound of 0.
            int index = random.nextInt(ropeTextures.length);
            ropeSprite.sprite.setTextureRegion(ropeTextures[index]);
        }
    }

    /**
     * Writes one blend pair to every decal in the array, segments and sprites alike.
     */
    public final void applyBlend(Array<? extends Renderable> array, int src, int dst) {
        for (Renderable renderable: array) {
            renderable.getRenderable().setBlending(src, dst);
        }
    }

    public void addDecals(DecalBatch decalBatch) {
        // Only the first size - 1 segments own a quad. Each quad spans to its right neighbour, so the
        // last segment only supplies corners.
        for (int i = 0; i < segments.size - 1; i++) {
            // The right points lie on the +90° side of the normal, upward for a rope running left
            // to right, so they become the top corners.
            RopeSegment segment = segments.get(i);
            // copy the computed outline into the quad's corners
            segment.sprite.topLeft.set(segment.rightEdge);
            segment.sprite.topRight.set(segment.rightAnchor);
            segment.sprite.bottomLeft.set(segment.leftEdge);
            segment.sprite.bottomRight.set(segment.leftAnchor);
            segment.sprite.resetVertices();
            decalBatch.add(segment.sprite);
        }
        for (RopeSprite ropeSprite : sprites) {
            decalBatch.add(ropeSprite.sprite);
        }
    }

    public void update(float delta, Color color, ParticleEmitter particleEmitter, boolean whiteBackground) {
        // The blend pair is written once per change of background; blendEnabled keeps it from being
        // rewritten every frame.
        if (whiteBackground) {
            if (!blendEnabled) {
                applyBlend(segments, GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
                applyBlend(sprites, GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
                blendEnabled = true;
            }
        }
        else {
            if (blendEnabled) {
                applyBlend(segments, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                applyBlend(sprites, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
                blendEnabled = false;
            }
        }

        for (Iterator<RopeSegment> iterator = segments.iterator(); iterator.hasNext(); ) {
            RopeSegment segment = iterator.next();
            segment.previousHeight = segment.height;
            // This is an acceleration: tension pulls toward height 0 and damping opposes velocity.
            // Velocity is stepped before height, so height moves with the new velocity. Example:
            // tension 100, height 2, velocity 0, no damping and delta 0.01 give velocity -2 and
            // height 1.98.
            float newVelocity = (-tension * segment.height) - damping * segment.velocity;
            segment.velocity += newVelocity * delta;
            segment.height += segment.velocity * delta;
        }
        // The ends are zeroed before the neighbour passes, which can still shift them within this
        // frame.
        segments.get(0).height = 0;
        segments.get(segments.size - 1).height = 0;
        // Each pass finds every delta first and only then changes heights, so all deltas read
        // heights from before the pass. Example: stiffness 0.1 and heights 0, 10, 0 become 1, 8,
        // 1.
        for (int i = 0; i < iterations; i++) {

            //Calculate the segment deltas based on distance between current and neighbors
            for (int j = 0; j < segments.size; j++) {
                if (j > 0) {
                    // Each delta is stiffness × (own height - neighbour height) and goes straight
                    // into the neighbour's velocity, not scaled by delta.
                    leftDeltas[j] = stiffness * (segments.get(j).height - segments.get(j - 1).height);
                    segments.get(j-1).velocity += leftDeltas[j];
                }
                if (j < segments.size - 1) {
                    rightDeltas[j] = stiffness * (segments.get(j).height - segments.get(j + 1).height);
                    segments.get(j+1).velocity += rightDeltas[j];
                }

            }

            //Adjust the neighbors' heights by the deltas
            for (int l = 0; l < segments.size; l++) {
                if (l > 0) {
                    segments.get(l-1).height += leftDeltas[l];
                }
                if (l < segments.size - 1) {
                    segments.get(l+1).height += rightDeltas[l];
                }
            }
        }

        for (Iterator<RopeSegment> iterator = segments.iterator(); iterator.hasNext(); ) {
            RopeSegment segment = iterator.next();
            // Scale grows with the height change per unit of delta, and delta must be non-zero.
            // Example: thickness 1, stretchScale 0.1 and a rise of 50 over delta 0.02 give 2500 ×
            // 0.1 / 25 = 10, so scale 11. At rest, scale is 1 + |thickness - 1|.
            segment.scale = 1 + Math.abs(thickness + (segment.height - segment.previousHeight) / delta * stretchScale / 25 - 1);
        }
        // The end scales are overwritten by their inner neighbours', so the strip width at the
        // ends follows interior motion.
        segments.get(0).scale = segments.get(1).scale;
        segments.get(segments.size - 1).scale = segments.get(segments.size - 2).scale;

        RopeSegment segment;
        RopeSegment segmentRight;
        for (int i = 0; i < segments.size - 1; i++) {
            segment = segments.get(i);
            segmentRight = segments.get(i+1);

            //assign rope geometry
            segment.direction.x = segmentSpacing;
            segment.direction.y = segmentRight.height - segment.height;
            // (spacing, rise) turned 90° counter-clockwise is the upward normal, here sized to
            // half of segmentLength.
            segment.direction.rotateDeg(90);
            segment.direction.nor();
            segment.direction.scl((float) segmentLength / 2f);

            segment.rightEdge.x = segment.x;
            segment.rightEdge.y = segment.height;
            // Both corners at this end are offset along this quad's normal times this segment's
            // scale; the anchors use the neighbour's scale.
            segment.rightEdge.add(segment.direction.x * segment.scale, segment.direction.y* segment.scale);
            segment.rightAnchor.x = segmentRight.x;
            segment.rightAnchor.y = segmentRight.height;
            segment.rightAnchor.add(segment.direction.x* segmentRight.scale, segment.direction.y * segmentRight.scale);

            // Flipped to the opposite side for the left corners; it stays flipped for the particle
            // angle and sprite offset below.
            segment.direction.scl(-1f);
            segment.leftEdge.x = segment.x;
            segment.leftEdge.y = segment.height;
            segment.leftEdge.add(segment.direction.x* segment.scale, segment.direction.y* segment.scale);
            segment.leftAnchor.x = segmentRight.x;
            segment.leftAnchor.y = segmentRight.height;
            segment.leftAnchor.add(segment.direction.x* segmentRight.scale, segment.direction.y* segmentRight.scale);

            // Slope maps to 0..1: flat gives 0.5, and 0.5 / 0.7 squared is about 0.51; a rise
            // equal to the spacing gives 0.75 and ends capped at 1, while falls darken toward 0.
            segment.brightness = MathUtils.atan2(segmentRight.height - segment.height, segmentSpacing) / (float) Math.PI + 0.5f;

            segment.brightness = segment.brightness / 0.7f;
            segment.brightness = segment.brightness * segment.brightness;
            segment.brightness = Math.min(1, segment.brightness);

            segment.color.set(color);
            // mul scales alpha too, so alpha is set afterwards.
            segment.color.mul(segment.brightness);
            segment.color.a = alpha;
        }

        // The last segment has no right neighbour. Its edges sit thickness × segmentLength / 2 above
        // and below its height, and its colour gets 1 where the others get alpha.
        segment = segments.get(segments.size - 1);
        segment.rightEdge.x = segment.x;
        segment.rightEdge.y = segment.height + (thickness * segmentLength / 2f);
        segment.leftEdge.x = segment.x;
        segment.leftEdge.y = segment.height - (thickness * segmentLength / 2f);
        // With positive spacing atan2 here is 0, so this segment's brightness is a constant 0.6.
        segment.brightness = MathUtils.atan2(0, segmentSpacing) / (float) Math.PI * 1.5f + 0.6f;
        segment.color.set(color);
        segment.color.mul(segment.brightness);
        segment.color.a = 1;

        for (int i = 0; i < segments.size - 1; i++) {
            segment = segments.get(i);
            segmentRight = segments.get(i+1);
            // Each joint becomes the midpoint of this quad's far corner and the next quad's near
            // corner, and both quads take that point, so neighbouring quads meet without a gap.
            segment.rightAnchor.lerp(segmentRight.rightEdge, 0.5f);
            segmentRight.rightEdge.set(segment.rightAnchor);
            segment.leftAnchor.lerp(segmentRight.leftEdge, 0.5f);
            segmentRight.leftEdge.set(segment.leftAnchor);

            segment.sprite.setLeftColor(segment.color);
            segment.sprite.setRightColor(segmentRight.color);
        }

        float particleScale = Settings.stringsParticleCount * flickerRate;
        float force;
        float angle;
        float along;
        Particle particle;
        // Only interior segments can emit; force is the speed of the height change over this step.
        for (int i = 1; i < segments.size - 1; i++) {
            force = Math.abs(segments.get(i).height - segments.get(i).previousHeight) / delta;
            // A burst needs speed above 100 and a random draw below speed² × particleScale.
            // Example: speed 200 and particleScale 0.00001 give 40000 × 0.00001 = 0.4.
            if ((random.nextFloat() < force *  force * particleScale) && (force > 100)) {

                // Starts from the flipped normal's angle in degrees, adds 270 when moving up and
                // subtracts 90 otherwise, then halves. Example: a flat segment's flipped normal is
                // -90°, giving 90° (+y) when rising and -90° when falling or still.
                angle = MathUtils.atan2(segments.get(i).direction.y, segments.get(i).direction.x) * MathUtils.radiansToDegrees;
                angle = (segments.get(i).velocity > 0) ? angle + 270 : angle - 180 + 90;
                angle = (angle / 2);

                along = random.nextFloat();
                // take the next inactive particle, or the one after the last used if all are active
                particleEmitter.previousIndex = particleEmitter.currentIndex;
                particle = null;
                for (int attempt = 0; attempt < particleEmitter.particles.length; attempt++) {
                    particleEmitter.currentIndex++;
                    particleEmitter.currentIndex %= particleEmitter.particles.length;
                    if (!particleEmitter.particles[particleEmitter.currentIndex].active) {
                        particle = particleEmitter.particles[particleEmitter.currentIndex];
                        break;
                    }
                }
                if (particle == null) {
                    // All particles are active: the search made a full lap back to previousIndex,
                    // so the slot after it is reused and its live particle is overwritten.
                    particleEmitter.currentIndex = particleEmitter.previousIndex + 1;
                    particleEmitter.currentIndex %= particleEmitter.particles.length;
                    particle = particleEmitter.particles[particleEmitter.currentIndex];
                }
                // A random point on the line to the right neighbour, with baseY added as the
                // quads' position is.
                float posX = (segments.get(i+1).x - segments.get(i).x) * along + segments.get(i).x;
                float posY = (segments.get(i+1).height - segments.get(i).height) * along + segments.get(i).height + baseY;

                // scale is the launch speed, 1 to 1.8 times the segment's speed.
                particle.scale = force * (1f + random.nextFloat() * 0.8f);
                particle.rotation = angle;
                particle.x = posX;
                particle.y = posY;
                particle.age = 0;
                particle.active = true;
                particle.dirty = true;
                particle.alpha = 1;
            }
        }

        RopeSprite sprite;

        float spriteX;
        float spriteY;
        float spriteSize;
        for (Iterator<RopeSprite> iterator = sprites.iterator(); iterator.hasNext(); ) {
            sprite = iterator.next();
            segment = segments.get(sprite.segmentIndex);
            segmentRight = segments.get(sprite.segmentIndex + 1);

            tmpVector.set(segment.direction);
            tmpVector.nor();
            // Unit normal toward the left side, negated, so a positive offset moves the sprite to
            // the top-corner side.
            tmpVector.scl(-sprite.offset);

            // Position and size interpolate between the two segments by sprite.position; spriteY
            // adds baseY as the quads' position does.
            spriteX = segment.x + segmentSpacing * sprite.position;
            spriteX += tmpVector.x;
            spriteY = (segmentRight.height - segment.height) * sprite.position + baseY + segment.height;
            spriteY += tmpVector.y;

            sprite.sprite.setPosition(spriteX, spriteY, 0f);
            spriteSize = (segmentRight.scale - segment.scale) * sprite.position + segment.scale;
            // Size is set every update from the interpolated scale, replacing the size given at
            // construction.
            spriteSize *= spriteScale / 2f;

            ColorTools.setAsBlendRGBWithAveragedSaturation(tmpColor, segment.color, segmentRight.color, sprite.position);
            // Scaled by brightness interpolated between the two segments. Example: position 0.25
            // with brightnesses 0.4 and 0.8 gives 0.5.
            tmpColor.a *=  sprite.position * (segmentRight.brightness - segment.brightness) + segment.brightness;
            sprite.sprite.setDimensions(spriteSize, spriteSize);
            sprite.sprite.setColor(tmpColor.r, tmpColor.g, tmpColor.b, tmpColor.a);

        }
    }

    /**
     * Static, so changing it alters every Rope's thickness response at once.
     */
    public static float stretchScale = 0.1f;

    /**
     * Per-instance scratch objects reused by update and hitTest.
     */
    public Vector2 tmpVector = new Vector2();
    public Color tmpColor = new Color();
    public Vector3 tmpCorner1 = new Vector3();
    public Vector3 tmpCorner2 = new Vector3();
    public Vector3 tmpCorner3 = new Vector3();
    public boolean hitTest(Ray ray) {
        // Lowers ray.origin.y in place on the caller's object so it matches baseY-relative heights; it
        // is not restored.
        ray.origin.y -= baseY;

        float position = Math.max(0, Math.min(1, ( ray.origin.x - originX) / totalWidth));
        final int range = 6;
        // Tests the quads starting from five segments before to five after the segment at or after
        // the ray's x, clamped to the rope. Example: 21 segments and position 0.5 give quads 5 to
        // 15.
        int first = Math.max(0, Math.min(segments.size - 1, (int) Math.ceil((segments.size - 1) * (position)) ));
        int last = Math.min(segments.size - 1, first + range);
        first = Math.max(0, first - range + 1);
        for (int i=first ; i < last ; i++) {
            RopeSegment segmentLeft = segments.get(i);
            RopeSegment segmentRight = segments.get(i+1);

            // Midpoint of the two edges, the centre of the drawn strip at that segment, so call
            // after update.
            float heightLeft = (segmentLeft.leftEdge.y + segmentLeft.rightEdge.y) / 2f;
            float heightRight = (segmentRight.leftEdge.y + segmentRight.rightEdge.y) / 2f;

            //Top triangle
            tmpCorner1.set(segmentLeft.x, heightLeft - 40f, 0);
            tmpCorner2.set(segmentLeft.x, heightLeft + 40f, 0);
            tmpCorner3.set(segmentRight.x, heightRight + 40f, 0);
            // The triangles lie in the z = 0 plane, with heights in baseY-relative units.
            if (Intersector.intersectRayTriangle(ray, tmpCorner1, tmpCorner2, tmpCorner3, null)) {
                return true;
            }
            // Reuses the first and last corners; with the first triangle this covers a band 40 above
            // and below the line between edge midpoints.
            tmpCorner2.set(segmentRight.x, heightRight - 40f, 0);
            if (Intersector.intersectRayTriangle(ray, tmpCorner1, tmpCorner2, tmpCorner3, null)) {
                return true;
            }
        }

        return false;
    }
}
