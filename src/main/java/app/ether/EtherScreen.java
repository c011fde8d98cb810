/*
 * Animates and draws an audio-driven scene of three wave ribbons, bokeh droplets and drifting dust
 * motes. Each call to setTargetPosition advances every timer by a capped frame delta and feeds
 * beat data into the ribbons' vertices. It then spawns, moves and recycles pooled particles, bakes
 * six rim colours into a small lookup frame buffer, and draws the ribbons into the glow buffer and
 * onto the screen. Last it draws the particles additively, with that lookup bound to texture unit
 * 1, and composites the glow. resize sizes both cameras to a 16-unit-wide view, and dispose
 * releases everything gathered in disposables.
 */
package app.ether;

import com.tordevan.flexbatch.FlexBatch;
import com.tordevan.flexbatch.batchable.FlexVertex;
import app.beat.ArrayUtils;
import app.beat.DisposableManager;
import app.beat.FloatRingBuffer;
import app.beat.Settings;
import app.beat.VisualRenderer;
import app.visual.settings.FeatureFlags;
import app.effects.GlowRenderer;
import common.util.RangeUtils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;

import kotlin.Pair;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.RangesKt;

import ktx.assets.Asset;
import ktx.assets.ManagedAsset;

import java.util.ArrayList;
import java.util.Iterator;
import com.badlogic.gdx.utils.Array;

public final class EtherScreen extends VisualRenderer {
  /**
   * Loads the ribbon background texture and three shader programs from the ether/ folder,
   * registering each in assets so the base manager can unload and reload them together.
   */
  public static final class EtherAssets extends DisposableManager {
    public final TextureLoader.TextureParameter textureParams;
    
    public final Asset<Texture> ribbonBgTexture;
    
    public final Asset<ShaderProgram> ribbonShader;
    
    public final Asset<ShaderProgram> gaussianCustomShader;
    
    public final Asset<ShaderProgram> particlesShader;
    
    public EtherAssets() {
      super("ether/");
      
      // Repeat wrapping lets the background tile along the ribbon, and mipmaps with trilinear
      // minification keep it smooth as the ribbon turns away.
      TextureLoader.TextureParameter params = new TextureLoader.TextureParameter();
      params.wrapV = params.wrapU = Texture.TextureWrap.Repeat;
      params.genMipMaps = true;
      params.minFilter = Texture.TextureFilter.MipMapLinearLinear;
      params.magFilter = Texture.TextureFilter.Linear;
      textureParams = params;
      
      AssetDescriptor<Texture> bgDescriptor =
          new AssetDescriptor<>(basePath + "ribbonBg.png", Texture.class, textureParams);
      manager.load(bgDescriptor);
      ManagedAsset<Texture> bgAsset = new ManagedAsset<>(manager, bgDescriptor);
      assets.add(bgAsset);
      ribbonBgTexture = bgAsset;
      
      AssetDescriptor<ShaderProgram> ribbonDescriptor =
          new AssetDescriptor<>(basePath + "ribbon.vert", ShaderProgram.class, null);
      manager.load(ribbonDescriptor);
      ManagedAsset<ShaderProgram> ribbonAsset = new ManagedAsset<>(manager, ribbonDescriptor);
      assets.add(ribbonAsset);
      ribbonShader = ribbonAsset;
      
      AssetDescriptor<ShaderProgram> gaussianDescriptor =
          new AssetDescriptor<>(basePath + "gaussianCustom.vert", ShaderProgram.class, null);
      manager.load(gaussianDescriptor);
      ManagedAsset<ShaderProgram> gaussianAsset = new ManagedAsset<>(manager, gaussianDescriptor);
      assets.add(gaussianAsset);
      gaussianCustomShader = gaussianAsset;
      
      AssetDescriptor<ShaderProgram> particlesDescriptor =
          new AssetDescriptor<>(basePath + "glowWithLUTColor.vert", ShaderProgram.class, null);
      manager.load(particlesDescriptor);
      ManagedAsset<ShaderProgram> particlesAsset = new ManagedAsset<>(manager, particlesDescriptor);
      assets.add(particlesAsset);
      particlesShader = particlesAsset;
      
      // Blocks until every queued asset is loaded; getAsset on the next line would fail if the
      // texture were still pending.
      manager.finishLoading();
      ribbonBgTexture.getAsset().setAnisotropicFilter(16F);
    }
  }
  
  /**
   * Fraction of a cycle per second added to smokeOffset, which wraps at 1, so the smoke cycle
   * repeats every 5 seconds.
   */
  private static final float smokeSpeed = 0.20F;
  /**
   * Degrees per second of ribbon rotation about the X axis; 360 / 72 gives one full turn every 5
   * seconds.
   */
  private static final float rotationSpeed = 72F;
  
  /**
   * Capacity of both FloatRingBuffer smoothers.
   */
  private static final int amplitudeSamples = 20;
  
  /**
   * Seconds into the pulse cycle, wrapping at 2; it varies the rate at which amplitudeSmoother is
   * advanced.
   */
  public float pulsePhase;
  public float rotation;
  /**
   * Chooses between the per-band spectrum path and the single-level path in setTargetPosition.
   */
  public boolean useSmoothing = false;
  public float smokeOffset;
  
  /**
   * Owned GPU resources, released in the order they were added when dispose runs.
   */
  public final ArrayList<Disposable> disposables = new ArrayList<>();
  
  public final EtherAssets etherAssets;
  public final OrthographicCamera camera = new OrthographicCamera();
  public final OrthographicCamera uiCamera = new OrthographicCamera();
  
  /**
   * Six-by-two lookup texture that the particle and ribbon shaders read as u_colorLUT.
   */
  public final FrameBuffer frameBuffer;
  
  /**
   * Combined matrix of the lookup camera, used only while baking colours into frameBuffer.
   */
  public final Matrix4 projectionMatrix;
  /**
   * Rebuilt every frame as a translation followed by the current rotation.
   */
  public final Matrix4 worldTransform;
  public final Matrix4 bgTransform;
  
  /**
   * Three ribbons; drawTravellers pairs ribbons[i] with travellers[i].
   */
  public final WaveMesh[] ribbons;
  
  public final FlakeSystem[] travellers;
  public final GlowRenderer glowRenderer;
  
  /**
   * Shared by all three droplet spawners, so droplets freed by one layer can be reused by another.
   */
  public final DropletPool dropletPool = new DropletPool();
  /**
   * Centre of the vertical start range passed to the droplet spawners.
   */
  public final float startOffset = -0.2F;
  
  /**
   * Maps each droplet spawner to the region its droplets are drawn with.
   */
  public final ObjectMap<DropletSpawner, TextureRegion> bokehEmitters;
  
  public final MotePool motePool = new MotePool();
  public final ObjectMap<MoteSpawner, TextureRegion> dustEmitters;
  
  /**
   * Fed the beat level each frame in the level path and applied to ribbon channel 1.
   */
  public final FloatRingBuffer frequencySmoother =
      new FloatRingBuffer(amplitudeSamples, 0.05F, Interpolation.linear);
  
  /**
   * Fed the same level as frequencySmoother but at a pulsing rate, and applied to ribbon channel
   * 0.
   */
  public final FloatRingBuffer amplitudeSmoother =
      new FloatRingBuffer(amplitudeSamples, 0.05F, Interpolation.linear);
  
  // per-band smoothing state for the spectrum magnitudes
  public final float[] targetMagnitudes = new float[8];
  /**
   * Current displayed value per band, chased toward targetMagnitudes each frame.
   */
  public final float[] magnitudes = new float[8];
  /**
   * Per-band speed in units per second: positive while rising, zero or negative while falling.
   */
  public final float[] magnitudeVelocities = new float[8];
  
  public EtherScreen(VisualRenderer.Params commonParams) {
    super(commonParams);
    
    // Registered first, so dispose releases the assets before the frame buffer, ribbons and glow
    // renderer.
    etherAssets = ArrayUtils.addAndReturn(disposables, new EtherAssets());
    
    // 6x2 lookup texture that receives the current level colors
    FrameBuffer buffer = null;
    // Tries RGBA8888 once; on failure the flag is cleared so later screens go straight to RGB565.
    if (FeatureFlags.rgba8888Supported) {
      try {
        buffer = new FrameBuffer(Pixmap.Format.RGBA8888, 6, 2, false);
      } catch (IllegalStateException e) {
        FeatureFlags.rgba8888Supported = false;
        Gdx.app.log("FrameBufferGenerator", "Could not create RGBA8888 FrameBuffer. Switching to RGB565.");
      }
    }
    if (buffer == null) {
      buffer = new FrameBuffer(Pixmap.Format.RGB565, 6, 2, false);
    }
    
    // Linear filtering makes a lookup that falls between two texel centres blend the neighbouring
    // colours.
    buffer.getColorBufferTexture().setFilter(
        Texture.TextureFilter.Linear,
        Texture.TextureFilter.Linear);
    
    ArrayUtils.addAndReturn(disposables, buffer);
    frameBuffer = buffer;
    
    // A 5 by 1 viewport centred at (2.5, 0.5) spans x 0 to 5 and y 0 to 1; only its combined
    // matrix is kept.
    OrthographicCamera lookupCamera = new OrthographicCamera(5F, 1F);
    lookupCamera.position.set(lookupCamera.viewportWidth / 2F, lookupCamera.viewportHeight / 2F, 0F);
    lookupCamera.update();
    projectionMatrix = lookupCamera.combined;
    
    worldTransform = new Matrix4().idt();
    bgTransform = new Matrix4().idt();
    
    // Three identical ribbons, each registered for disposal.
    WaveMesh[] waveMeshes = new WaveMesh[3];
    for (int i = 0; i < 3; i++) {
      WaveMesh ribbon = new WaveMesh(127, MathUtils.PI, 128, 5F, 0.5F);
      ArrayUtils.addAndReturn(disposables, ribbon);
      waveMeshes[i] = ribbon;
    }
    ribbons = waveMeshes;
    
    // One flake system per ribbon; drawTravellers indexes ribbons with the travellers index, so
    // ribbons must be at least as long.
    travellers = new FlakeSystem[]{
        new FlakeSystem(6),
        new FlakeSystem(6),
        new FlakeSystem(6),
    };
    
    // With clearOnBegin off, setTargetPosition clears the glow buffer itself after begin; ONE, ONE
    // blending adds its contents.
    GlowRenderer glow = new GlowRenderer(7F, false, true);
    glow.clearOnBegin = false;
    glow.setBlending(true, GL20.GL_ONE, GL20.GL_ONE);
    glow.setRadius(7F);
    ArrayUtils.addAndReturn(disposables, glow);
    glowRenderer = glow;
    
    @SuppressWarnings("unchecked")
    Pair<DropletSpawner, TextureRegion>[] bokehPairs = new Pair[3];
    // Nearest bokeh layer, the only one drawn with the close particle region.
    bokehPairs[0] = new Pair<>(
        new DropletSpawner(
            RangesKt.rangeTo(3F, 5F),
            RangeUtils.plusMinus(startOffset, 1F),
            RangesKt.rangeTo(0.15F, 0.5F),
            RangesKt.rangeTo(0.001F, 0.0015F),
            RangesKt.rangeTo(1F, 2F),
            RangesKt.rangeTo(1.5F, 2.5F),
            RangesKt.rangeTo(0.7F, 1F),
            8F,
            1F,
            1F,
            dropletPool
        ),
        super.assets.particleCloseRegion);
    
    // Second layer: the first layer's ranges scaled by 2, 4 and 1.3, a narrower start spread, and
    // a lower alpha scale.
    bokehPairs[1] = new Pair<>(
        new DropletSpawner(
            RangesKt.rangeTo(3F, 5F),
            RangeUtils.plusMinus(startOffset, 0.75F),
            RangesKt.rangeTo(
                0.15F * 2F,
                0.3F * 2F),
            RangesKt.rangeTo(
                0.001F * 4F,
                0.0015F * 4F),
            RangesKt.rangeTo(
                1F * 1.3F,
                2F * 1.3F),
            RangesKt.rangeTo(
                1.5F * 1.3F,
                2.5F * 1.3F),
            RangesKt.rangeTo(0.7F, 1F),
            8F,
            0.25F,
            1.2F,
            dropletPool
        ),
        super.assets.bokehParticle);
    
    // The far layer's start heights are this range moved down by 0.15.
    ClosedRange<Float> farStartY = RangeUtils.plusMinus(startOffset, 1.15F);
    bokehPairs[2] = new Pair<>(
        new DropletSpawner(
            RangesKt.rangeTo(
                3F * 1.3F,
                5F * 1.3F),
            RangesKt.rangeTo(
                farStartY.getStart() - 0.15F,
                farStartY.getEndInclusive() - 0.15F),
            RangesKt.rangeTo(
                0.15F * 3.2F,
                0.3F * 3.2F),
            RangesKt.rangeTo(
                0.001F * 4F,
                0.0015F * 4F),
            RangesKt.rangeTo(
                1F * 0.65F,
                2F * 0.65F),
            RangesKt.rangeTo(1.5F, 2.5F),
            RangesKt.rangeTo(0.7F, 1F),
            8F,
            0.15F,
            1.2F,
            dropletPool
        ),
        super.assets.bokehParticle);
    
    // The spawners are map keys, so each spawner appears once and carries its own region.
    ObjectMap<DropletSpawner, TextureRegion> bokehMap = new ObjectMap<>(51, 0.8F);
    for (Pair<DropletSpawner, TextureRegion> pair : bokehPairs) {
      bokehMap.put(pair.getFirst(), pair.getSecond());
    }
    bokehEmitters = bokehMap;
    
    @SuppressWarnings("unchecked")
    Pair<MoteSpawner, TextureRegion>[] dustPairs = new Pair[3];
    // Three dust layers share motePool and the bokeh region, differing in speed, wobble and alpha
    // scale.
    dustPairs[0] = new Pair<>(
        new MoteSpawner(
            RangesKt.rangeTo(0.2F, 0.4F),
            RangeUtils.scaled(
                RangeUtils.scaled(
                    RangeUtils.plusMinus(0.09F, 0.03F),
                    0.6F),
                16F),
            RangeUtils.plusMinus(0.1F, 0.025F),
            RangeUtils.scaled(
                RangeUtils.plusMinus(0.1F, 0.035F),
                16F),
            RangeUtils.plusMinus(0.07F, 0.05F),
            RangeUtils.plusMinus(3F, 0.8F),
            8F,
            0.04F,
            1.2F,
            motePool
        ),
        super.assets.bokehParticle);
    
    dustPairs[1] = new Pair<>(
        new MoteSpawner(
            RangesKt.rangeTo(0.2F, 0.2F),
            RangeUtils.scaled(
                RangeUtils.plusMinus(0.13F, 0.04F),
                16F),
            RangeUtils.plusMinus(0.1F, 0.025F),
            RangeUtils.scaled(
                RangeUtils.plusMinus(0.1F, 0.035F),
                16F),
            RangeUtils.scaled(RangeUtils.plusMinus(0.05F, 0.02F), 1.5F),
            RangeUtils.plusMinus(1.4F, 0.4F),
            8F,
            0.055F,
            1.2F,
            motePool
        ),
        super.assets.bokehParticle);
    
    dustPairs[2] = new Pair<>(
        new MoteSpawner(
            RangesKt.rangeTo(0.2F, 0.120000005F),
            RangeUtils.scaled(
                RangeUtils.scaled(
                    RangeUtils.plusMinus(
                        0.13F,
                        0.04F),
                    1.5F),
                16F),
            RangeUtils.plusMinus(0.1F, 0.025F),
            RangeUtils.scaled(
                RangeUtils.scaled(
                    RangeUtils.plusMinus(
                        0.1F,
                        0.035F),
                    0.4F),
                16F),
            RangeUtils.scaled(RangeUtils.plusMinus(0.05F, 0.02F), 3F),
            RangeUtils.scaled(
                RangeUtils.plusMinus(1.4F, 0.4F),
                0.5F),
            8F,
            0.09F,
            1.2F,
            motePool
        ),
        super.assets.bokehParticle);
    
    ObjectMap<MoteSpawner, TextureRegion> dustMap = new ObjectMap<>(51, 0.8F);
    for (Pair<MoteSpawner, TextureRegion> pair : dustPairs) {
      dustMap.put(pair.getFirst(), pair.getSecond());
    }
    dustEmitters = dustMap;
  }
  
  /**
   * Advances all animation by the frame delta and draws the whole frame; the four parameters are
   * not read.
   */
  @Override
  public void setTargetPosition(float centerNorm, float baseNorm, float blobNorm, float backgroundNorm) {
    // A horizon setting of 0.5 centres the camera at y 0; 0.25, for example, raises it by a
    // quarter of the viewport height.
    camera.position.y = (0.5F - Settings.etherHorizonPosition) * camera.viewportHeight;
    camera.update();
    
    // Capping delta at 0.1 s keeps a long stall from jumping the animation or releasing a large
    // burst of spawns.
    float delta = Math.min(Gdx.graphics.getDeltaTime(), 0.1F);
    
    smokeOffset = (smokeOffset + delta * smokeSpeed) % 1F;
    rotation = (rotation + delta * rotationSpeed) % 360F;
    
    // Translating before rotating turns the ribbon about the X axis through its own translated
    // origin.
    worldTransform
        .idt()
        .translate(-8F, 0F, 1F)
        .rotate(Vector3.X, rotation);
    
    bgTransform
        .idt()
        .translate(-8F, 0F, 1F);
    
    for (FlakeSystem flakeSystem : travellers) {
      flakeSystem.update(delta);
    }
    
    // Spectrum path: eight band magnitudes with fast attack and accelerating release.
    if (useSmoothing) {
      getBeatSource().fill(targetMagnitudes);
      for (int i = 0, l = targetMagnitudes.length; i < l; i++) {
        float targetMagnitude = targetMagnitudes[i];
        
        // The rise speed is at least enough to close the gap in 0.075 s and never overshoots; from
        // 0 toward 0.3 the speed is 4, so at 60 fps the first step is about 0.067.
        if (magnitudes[i] < targetMagnitude) {
          // continue rising
          magnitudeVelocities[i] = Math.max(
              magnitudeVelocities[i],
              (targetMagnitude - magnitudes[i]) / 0.075F);
          
          magnitudes[i] = Math.min(
              targetMagnitude,
              magnitudeVelocities[i] * delta + magnitudes[i]);
        } else {
          // falling
          magnitudeVelocities[i] =
              magnitudeVelocities[i] > 0F
                  ? -40F * delta
                  : magnitudeVelocities[i] - 40F * delta;
          
          magnitudes[i] = Math.max(
              targetMagnitude,
              magnitudeVelocities[i] * delta + magnitudes[i]);
          
          // Zeroing on arrival makes the next rise start from the gap-based speed instead of a
          // leftover negative one.
          if (magnitudes[i] == targetMagnitude) magnitudeVelocities[i] = 0F;
        }
      }
      
      // Each ribbon's transfer array is filled from the eight magnitudes, and each value is
      // written to vertex channels 0 and 1.
      for (WaveMesh ribbon : ribbons) {
        ArrayUtils.mapOnto(
            magnitudes,
            ribbon.getValuesTransfer(),
            Interpolation.smoother,
            0F);
        
        for (int i = 0, l = ribbon.getValuesTransfer().length; i < l; i++) {
          ribbon.setVertex(i, 0,
              ribbon.getValuesTransfer()[i]);
          
          ribbon.setVertex(i, 1,
              ribbon.getValuesTransfer()[i]);
        }
      }
    } else {
      // Level path: one overall level drives both smoothers.
      float amplitude =
          getBeatSource().getLevel();
      
      frequencySmoother.advance(
          amplitude,
          delta);
      
      for (WaveMesh ribbon : ribbons) {
        ribbon.applyAmplitudes(frequencySmoother, 1);
      }
      
      // second channel, advanced at a pulsing rate
      pulsePhase = (pulsePhase + delta) % (1 / 0.5F);
      float pulsePosition = MathUtils.sin(pulsePhase * MathUtils.PI);
      
      amplitudeSmoother.advance(
          amplitude,
          (pulsePosition * 0.2F + 0.8F) * delta);
      
      for (WaveMesh ribbon : ribbons) {
        ribbon.applyAmplitudes(amplitudeSmoother, 0);
      }
    }
    
    // scroll the wave along each ribbon and upload the vertices
    for (WaveMesh ribbon : ribbons) {
      // Phase advances by twist per second and wraps at layers.
      ribbon.phase = (ribbon.twist * delta + ribbon.phase) % ribbon.layers;
      int segments = ribbon.segments;
      for (int i = 0; i <= segments; i++) {
        // Vertex i's position along the ribbon plus the scroll phase; for example i 64 of 128
        // segments at phase 0.1 gives 0.6.
        float position = (float) i / ribbon.segments + ribbon.phase;
        // Subtracting 0.5 centres a noise sample of 0.5 on zero before scaling by amplitude.
        float offset = (ribbon.noise.sample(position, ribbon.width) - 0.5F) * ribbon.amplitude;
        float[] vertices = ribbon.vertices;
        int[][] vertexIndices = ribbon.twistSlots;
        // twistSlots gives two vertex-array indices for each of the segments + 1 points; both
        // receive the same offset.
        vertices[vertexIndices[i][0]] = offset;
        vertices[vertexIndices[i][1]] = offset;
      }
      float[] vertices = ribbon.vertices;
      // The whole vertex array is uploaded every frame.
      ribbon.mesh.setVertices(vertices, 0, vertices.length);
    }
    
    for (ObjectMap.Keys<DropletSpawner> i = bokehEmitters.keys().iterator(); i.hasNext(); ) {
      DropletSpawner spawner = i.next();
      
      spawner.nextSpawn -= delta;
      
      // nextSpawn keeps its remainder, so an interval shorter than delta spawns several droplets
      // in one frame.
      while (spawner.nextSpawn < 0) {
        Droplet droplet = spawner.pool.obtain();
        
        droplet.size = RangeUtils.randomValue(spawner.sizeRange);
        
        float offset = MathUtils.randomSign() * spawner.travelRadius;
        // Places the droplet's arc centre on one side at travelRadius, pushed outward by half its
        // size. For example, radius 1, size 0.4 and a negative sign give centerX = -1.2.
        droplet.centerX = (offset < 0F ? -droplet.size : droplet.size) / 2F + offset;
        
        droplet.startY = RangeUtils.randomValue(spawner.startYRange);
        droplet.radius = RangeUtils.random(spawner.travelRadiusRange);
        droplet.horizontalScale = RangeUtils.random(spawner.horizontalRadiusScaleRange);
        droplet.lifetime = RangeUtils.random(spawner.lifeRange);
        droplet.fadePortion = RangeUtils.random(spawner.fadePortionRange);
        
        // Direction is plus or minus 1 and picks which way the droplet sweeps its quarter arc.
        droplet.direction = MathUtils.randomSign() * 1F;
        
        spawner.drops.add(droplet);
        
        spawner.nextSpawn += RangeUtils.random(spawner.spawnIntervalRange);
      }
      
      // The loop below reuses this iterator, so remove() takes the current droplet out safely
      // mid-iteration.
      Array.ArrayIterator<Droplet> drops = spawner.drops.iterator();
      for (Droplet droplet : drops) {
        droplet.age += delta;
        
        boolean remove;
        if (droplet.age > droplet.lifetime) {
          remove = true;
        } else {
          float fraction = droplet.age / droplet.lifetime;
          
          // Positive-side droplets ease in with pow2 and negative-side ones with fade.
          float curved = droplet.centerX > 0F
              ? Interpolation.pow2.apply(fraction)
              : Interpolation.fade.apply(fraction);
          
          // quarter-circle arc, its quadrant chosen by side and direction
          float angle;
          // Quadrants: with positive direction, the negative side sweeps 0..90 degrees and the
          // positive side 90..180. With negative direction, the positive side sweeps 270 down to
          // 180 and the negative side 360 down to 270. For example, curved 0.5, positive
          // direction and positive side give 135 degrees.
          if (droplet.direction > 0F) {
            float angleFraction = curved * 0.25F;
            if (droplet.centerX > 0F) {
              angleFraction += 0.25F;
            }
            angle = angleFraction * 360F;
          } else if (droplet.centerX > 0F) {
            angle = (0.75F - curved * 0.25F) * 360F;
          } else {
            angle = (1F - curved * 0.25F) * 360F;
          }
          
          // The arc centre sits one radius against direction from the start height.
          droplet.drawX = MathUtils.cosDeg(angle) * (droplet.horizontalScale * droplet.radius) + droplet.centerX;
          
          // With direction 1 at 90 degrees, drawY equals startY, the top of the arc.
          droplet.drawY = MathUtils.sinDeg(angle) * droplet.radius + droplet.startY
              - droplet.direction * droplet.radius;
          
          // The positive side fades over the first fadePortion of life, clamped at 1. The negative
          // side uses the last, clamped at 0; with fadePortion 0.25 its input stays 0 until
          // fraction 0.75.
          droplet.alpha = droplet.centerX > 0F
              ? 1F - Interpolation.fastSlow.apply(
              Math.min(1F, fraction / droplet.fadePortion))
              : Interpolation.pow2Out.apply(
                  Math.max(0F, fraction - 1F + droplet.fadePortion) / droplet.fadePortion);
          
          remove = false;
        }
        
        if (remove) {
          // Removed from the live list before being freed, so a droplet is never both drawn and
          // reused.
          drops.remove();
          spawner.pool.free(droplet);
        }
      }
    }
    
    for (ObjectMap.Keys<MoteSpawner> i = dustEmitters.keys().iterator(); i.hasNext(); ) {
      MoteSpawner spawner = i.next();
      
      spawner.nextSpawn -= delta;
      
      // Half of the largest mote size is added so even the biggest mote starts fully beyond
      // halfWidth. For example, halfWidth 8 and max size 0.4 give a start of 8.2 and an exit at
      // -8.4.
      float spreadY = spawner.sizeRange.getEndInclusive() / 2F + spawner.halfHeight;
      float startX = spawner.sizeRange.getEndInclusive() / 2F + spawner.halfWidth;
      while (spawner.nextSpawn < 0) {
        Mote mote = spawner.pool.obtain();
        
        float low = -spreadY;
        // centerY is uniform in [-spreadY, spreadY).
        mote.centerY = (spreadY - low) * MathUtils.random.nextFloat() + low;
        
        mote.startX = startX;
        
        mote.xSpeed = RangeUtils.randomValue(spawner.xSpeedRange);
        mote.alphaFrequency = RangeUtils.random(spawner.alphaFrequencyRange);
        mote.alphaPhase = MathUtils.random(MathUtils.PI2);
        mote.yFrequency = RangeUtils.random(spawner.yFrequencyRange);
        mote.yAmplitude = RangeUtils.random(spawner.yAmplitudeRange);
        mote.yPhase = MathUtils.random(MathUtils.PI2);
        mote.scale = RangeUtils.randomValue(spawner.sizeRange);
        spawner.motes.add(mote);
        
        // As with droplets, the remainder carries over, allowing several motes in one frame.
        spawner.nextSpawn += RangeUtils.random(spawner.spawnInterval);
      }
      
      // motes leaving past this point are recycled
      float end = -startX - spawner.sizeRange.getEndInclusive() / 2F;
      Array.ArrayIterator<Mote> motes = spawner.motes.iterator();
      // Iterates the same iterator obtained above, so remove() applies to the current mote.
      for (Mote mote : motes) {
        mote.age += delta;
        
        // drawX starts at startX and moves by xSpeed per second.
        mote.drawX = mote.startX - mote.xSpeed * mote.age;
        
        // drawY is a sine wobble around centerY.
        mote.drawY = MathUtils.sin(mote.yFrequency * MathUtils.PI2 * mote.age + mote.yPhase)
            * mote.yAmplitude
            + mote.centerY;
        
        // Sine mapped into 0 to 1, then shaped by slowFast, so motes stay dim most of each cycle
        // and brighten briefly.
        mote.alpha = Interpolation.slowFast.apply(
            MathUtils.sin(mote.alphaFrequency * MathUtils.PI2 * mote.age + mote.alphaPhase)
                * 0.5F
                + 0.5F
        );
        
        // Motes are recycled only once they pass end on the left.
        if (mote.drawX < end) {
          motes.remove();
          spawner.pool.free(mote);
        }
      }
    }
    
    // bake the level colors into the lookup frame buffer
    frameBuffer.begin();
    
    // Clears the lookup buffer before the six colour quads are drawn.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    
    flexBatch.setShader(super.assets.sBasic);
    // With blending off, each rim colour, alpha included, is written exactly.
    flexBatch.disableBlending();
    
    flexBatch.setProjectionMatrix(projectionMatrix);
    flexBatch.begin();
    
    for (int i = 0; i < 6; ++i) {
      FlexVertex vertex = (FlexVertex) flexBatch.draw();
      vertex.texture(super.assets.nearestWhiteRect);
      // getRimColors() needs at least six entries, indexed 0 to 5.
      vertex.packedColor = themeColors.getRimColors()[i].toFloatBits();
      vertex.x = i;
      vertex.y = 0;
      vertex.size(1, 1);
    }
    
    flexBatch.end();
    // Restores blending for the particle batch drawn later.
    flexBatch.enableBlending();
    
    frameBuffer.end();
    
    // ribbons into the glow buffer
    glowRenderer.begin();
    // The glow buffer is cleared here because clearOnBegin is false.
    ArrayUtils.setColor(Color.BLACK);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    // The glow pass must come first: only drawTravellers(true) sets the transform, texture and
    // scale uniforms, which the screen pass reuses.
    drawTravellers(true);
    
    glowRenderer.end();
    
    // ribbons onto the screen
    ArrayUtils.setColor(themeColors.getBackgroundColor());
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    drawTravellers(false);
    
    flexBatch.setShader(etherAssets.particlesShader.getAsset());
    
    // Texture unit 1 matches the u_colorLUT value set below.
    frameBuffer.getColorBufferTexture().bind(1);
    flexBatch.setProjectionMatrix(camera.combined);
    // ONE, ONE blending adds each particle's colour onto the scene.
    flexBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
    flexBatch.begin();
    
    // draw bokeh particles
    flexBatch.getShader().setUniformi(
        "u_colorLUT",
        1);
    
    for (ObjectMap.Entries<DropletSpawner, TextureRegion> i = bokehEmitters.entries().iterator(); i.hasNext(); ) {
      ObjectMap.Entry<DropletSpawner, TextureRegion> emitter = i.next();
      DropletSpawner spawner = emitter.key;
      TextureRegion region = emitter.value;
      
      flexBatch.getShader().setUniformf(
          "u_alphaPower",
          spawner.alphaPower);
      
      for (Droplet drop : spawner.drops) {
        FlexVertex vertex = (FlexVertex) flexBatch.draw();
        vertex.texture(region);
        vertex.x = drop.drawX;
        vertex.y = drop.drawY;
        vertex.size(drop.size, drop.size);
        vertex.color(1F, 1F, 1F, spawner.alphaScale * drop.alpha);
      }
      
      // u_alphaPower changes per emitter, so queued vertices are flushed while the uniform still
      // matches them.
      flexBatch.flush();
    }
    
    if (Settings.etherEnvParticles) {
      // Dust is drawn in uiCamera space, which is updated only in resize and ignores the horizon
      // offset.
      flexBatch.setProjectionMatrix(uiCamera.combined);
      
      // draw dust particles
      for (ObjectMap.Entries<MoteSpawner, TextureRegion> i = dustEmitters.entries().iterator(); i.hasNext(); ) {
        ObjectMap.Entry<MoteSpawner, TextureRegion> emitter = i.next();
        MoteSpawner spawner = emitter.key;
        TextureRegion region = emitter.value;
        
        flexBatch.getShader().setUniformf(
            "u_alphaPower",
            spawner.alphaPower);
        
        for (Mote mote : spawner.motes) {
          FlexVertex vertex = (FlexVertex) flexBatch.draw();
          vertex.texture(region);
          vertex.x = mote.drawX;
          vertex.y = mote.drawY;
          vertex.size(mote.scale, mote.scale);
          vertex.color(1F, 1F, 1F, spawner.alphaScale * mote.alpha);
        }
        
        flexBatch.flush();
      }
    }
    
    flexBatch.end();
    
    // Composites the ribbons' glow buffer with the custom gaussian shader.
    glowRenderer.setShader(etherAssets.gaussianCustomShader.getAsset());
    glowRenderer.render();
  }
  
  /**
   * Draws every ribbon with the ribbon shader; transform, texture and scale uniforms are set only
   * when normalize is true, and otherwise keep the values last set on the program.
   */
  public final void drawTravellers(boolean normalize) {
    // ONE, ONE_MINUS_SRC_ALPHA expects colours that are already premultiplied by alpha.
    Gdx.gl.glBlendFunc(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
    Gdx.gl.glEnable(GL20.GL_BLEND);
    
    // color lookup texture
    frameBuffer.getColorBufferTexture().bind(1);
    
    // Binding unit 0 last leaves texture unit 0 active.
    etherAssets.ribbonBgTexture.getAsset().bind(0);
    
    // shader
    ShaderProgram ribbonShader = etherAssets.ribbonShader.getAsset();
    ribbonShader.begin();
    if (normalize) {
      ribbonShader.setUniformMatrix(
          ribbonShader.fetchUniformLocation("u_worldTrans", ShaderProgram.pedantic),
          worldTransform, false);
      
      ribbonShader.setUniformMatrix(
          ribbonShader.fetchUniformLocation("u_viewProjTrans", ShaderProgram.pedantic),
          camera.combined, false);
      
      ribbonShader.setUniformi(
          "u_texture",
          0);
      
      ribbonShader.setUniformi(
          "u_colorLUT",
          1);
      
      ribbonShader.setUniformf(
          "u_amplitudeScale",
          Settings.etherValueScale);
    }
    
    // render individual meshes
    for (int i = 0; i < travellers.length; ++i) {
      FlakeSystem flakeSystem = travellers[i];
      
      // maxFlakes entries are uploaded, so it must not exceed the array lengths.
      ribbonShader.setUniform1fv("u_travellerPositions",
          flakeSystem.progresses, 0, flakeSystem.maxFlakes);
      
      ribbonShader.setUniform1fv("u_travellerWidths",
          flakeSystem.alphas, 0, flakeSystem.maxFlakes);
      
      // The second component is always 0.
      ribbonShader.setUniformf(
          "u_smokeOffset",
          smokeOffset,
          i * 0F);
      
      ribbons[i].mesh.render(ribbonShader, GL20.GL_TRIANGLES);
    }
    
    ribbonShader.end();
    
    // Blending is switched off again; flexBatch sets its own blend state when it begins.
    Gdx.gl.glDisable(GL20.GL_BLEND);
  }
  
  /**
   * Both cameras become 16 units wide with a height that keeps the aspect ratio; 1920 by 1080
   * gives 9, and each sits 16 units back on z.
   */
  @Override
  public void resize(int width, int height) {
    float zoomScale = 16F;
    
    for (OrthographicCamera targetCamera : new OrthographicCamera[]{camera, uiCamera}) {
      targetCamera.viewportWidth = zoomScale;
      targetCamera.viewportHeight = zoomScale / width * height;
      targetCamera.position.z = zoomScale;
    }
    
    // Only uiCamera is updated here; camera is updated every frame in setTargetPosition.
    uiCamera.update();
    
    glowRenderer.resize(256, width, height);
    
    // Each dust spawner receives the camera; motes use halfWidth and halfHeight for their spawn
    // and exit bounds.
    for (ObjectMap.Keys<MoteSpawner> i = dustEmitters.keys().iterator(); i.hasNext(); )
      i.next().update(camera);
  }
  
  @Override
  public void setInteractive(boolean down) {}
  
  public void show() {}
  
  @Override
  public void reloadSettings() {}
  
  @Override
  public void dispose() {
    // Disposes in insertion order, then clears the list, so a second dispose call does nothing.
    Iterator<Disposable> iterator = disposables.iterator();
    while (iterator.hasNext()) {
      iterator.next().dispose();
    }
    disposables.clear();
  }
  
  @Override
  public InputProcessor getTarget() {
    // A new adapter is built on each call.
    return new InputAdapter() {
      @Override
      public boolean keyDown(int keycode) {
        // Pressing Z unloads and reloads every screen asset, so edited textures and shaders show
        // without restarting.
        if (keycode == Input.Keys.Z) {
          // reload all assets of this screen
          etherAssets.unloadAll();
          etherAssets.reloadAll();
          // Blocks until the reloaded assets are ready; returning false leaves the key event
          // unconsumed.
          etherAssets.manager.finishLoading();
        }
        return false;
      }
    };
  }
}
