/*
 * Loads every rendering asset once, synchronously, and hands them out through public fields. The
 * constructor passes itself to a ContainerAssetManager, which fills the AssetRef-annotated fields
 * (atlas, shaders, vignette texture, fonts) using the parameter objects the annotations name. The
 * constructor then blocks until loading ends. Next it looks up texture regions in the atlas by
 * name and converts pixel sizes to world units with PIXEL_TO_WORLD_UNIT_RATIO, caching them in
 * DrawData records. The atlas must be loaded before any lookup, and every looked-up name must
 * exist, since several sizes are read immediately.
 */
package com.tordevan.audioglow.core;

import app.assets.AssetListener;
import app.assets.AssetRef;
import app.assets.ContainerAssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.ShaderProgramLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;

public class Assets implements Disposable, AssetListener {
    
    /**
     * Pixels per world unit: a pixel size divided by this gives world units, so 48 px becomes 0.45
     * and 32 px becomes 0.3.
     */
    public static final float PIXEL_TO_WORLD_UNIT_RATIO = 106.66667f;
    
    public static final String BLANK = "";
    /**
     * These counts fix how many regions are fetched, so bar0 to bar17 and marker0 to marker7 must
     * all exist in the atlas.
     */
    public static final int EQ_NUM_BARS = 18;
    public static final int EQ_NUM_MARKERS = 8;
    public static final int RG_NUM_SHAPES = 4;

    /**
     * The fragment-shader refs below name this parameter as glowVert, which pairs each of them
     * with the shared vertex shader glow.vert.
     */
    public ShaderProgramLoader.ShaderProgramParameter glowVert = new ShaderProgramLoader.ShaderProgramParameter() {
        {
            vertexFile = "glow.vert";
        }
    };
    /**
     * Mipmaps with a trilinear min filter keep text smooth when it is drawn smaller than its
     * source size.
     */
    public BitmapFontLoader.BitmapFontParameter fontParam = new BitmapFontLoader.BitmapFontParameter() {
        {
            genMipMaps = true;
            minFilter = Texture.TextureFilter.MipMapLinearLinear;
            magFilter = Texture.TextureFilter.Linear;
        }
    };
    public TextureLoader.TextureParameter bilinearTexParams = new TextureLoader.TextureParameter() {
        {
            magFilter = minFilter = Texture.TextureFilter.Linear;
        }
    };

    /**
     * This is initialized with the field, so it exists before the constructor body passes this
     * object to load.
     */
    public ContainerAssetManager assetManager = new ContainerAssetManager();

    public Assets () {
        
        // Library setup
        assetManager.getLogger().setLevel(Logger.ERROR);
        // With pedantic off, setting a uniform that a shader lacks does not throw, so the same
        // calls can serve shaders with different uniforms.
        ShaderProgram.pedantic = false;
        // Queues this object's AssetRef fields for loading. finishLoading then blocks until they
        // are filled, so the atlas and fonts are usable on the following lines.
        assetManager.load(this);
        assetManager.finishLoading();

        bars = new TextureRegion[EQ_NUM_BARS];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = atlas.findRegion("bar" + i);
        }
        barDrawData  = new DrawData[bars.length];
        // Each bar's offsetY centers it in a slot 0.45 units tall. A 24 px bar is 0.225 units
        // high, so its offset is (0.45 - 0.225) / 2 = 0.1125; a 48 px bar gets 0.
        for (int i = 0; i < barDrawData.length; i++)
            barDrawData[i] = new DrawData(
                    (0.45f - bars[i].getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO) / 2f,
                    bars[i].getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO,
                    bars[i].getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO);

        markers = new TextureRegion[EQ_NUM_MARKERS];
        for (int i = 0; i < markers.length; i++) {
            markers[i] = atlas.findRegion("marker" + i);
        }
        markerDrawData  = new DrawData[markers.length];
        // Markers are instead centered on their y position: a 32 px marker is 0.3 units high and
        // gets offsetY -0.15.
        for (int i = 0; i < markerDrawData.length; i++)
            markerDrawData[i] = new DrawData(
                    -markers[i].getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO / 2f,
                    markers[i].getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO,
                    markers[i].getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO);
        
        // Indices 0 to 3 hold triangle, square, pentagon and hexagon, in the order RG_NUM_SHAPES
        // counts.
        trRetroGeometricShapes = new TextureRegion[4];
        trRetroGeometricShapes[0] = atlas.findRegion("rgTriangle");
        trRetroGeometricShapes[1] = atlas.findRegion("rgSquare");
        trRetroGeometricShapes[2] = atlas.findRegion("rgPentagon");
        trRetroGeometricShapes[3] = atlas.findRegion("rgHexagon");

        // Anisotropic filtering is set on the atlas page holding the triangle, so it affects every
        // region packed on that page.
        trRetroGeometricShapes[0].getTexture().setAnisotropicFilter(16f);

        au_trColumn = atlas.findRegion("auroraColumn");

        au_trBgGlow = atlas.findRegion("auroraBgGlow");
        
        au_trWindStream = atlas.findRegion("auroraWindstream");
        
        phBar = atlas.findRegion("phosphorBar");

        nearestWhiteRect = atlas.findRegion("nearestWhiteRect");

        particleFarRegion = atlas.findRegion("particleFar");
        particleCloseRegion = atlas.findRegion("particleClose");
        
        glowLineEndcapRegion = atlas.findRegion("glowLineEndcap");
        glowLineMiddleRegion = atlas.findRegion("glowLineMiddle");
        glowLineTravelerRegion = atlas.findRegion("glowLineTraveler");
        
        // The traveler's size is converted to world units once here rather than at each draw.
        glowLineTravelerWidth = glowLineTravelerRegion.getRegionWidth() / PIXEL_TO_WORLD_UNIT_RATIO;
        glowLineTravelerHeight = glowLineTravelerRegion.getRegionHeight() / PIXEL_TO_WORLD_UNIT_RATIO;


        stringSprite = new TextureRegion[3];
        stringSprite[0] = atlas.findRegion("stringBlurredSmall");
        stringSprite[1] = atlas.findRegion("stringBlurred");
        stringSprite[2] = atlas.findRegion("stringFocused");
        bokehOnString = new TextureRegion[4];
        bokehOnString[0] = atlas.findRegion("bokeh0");
        bokehOnString[1] = atlas.findRegion("bokeh1");
        bokehOnString[2] = atlas.findRegion("bokeh2");
        // The fourth slot reuses bokeh0, so index 3 draws the same image as index 0.
        bokehOnString[3] = bokehOnString[0];
        midBokeh = new TextureRegion[4];
        midBokeh[0] = atlas.findRegion("midBokeh0");
        midBokeh[1] = atlas.findRegion("midBokeh1");
        midBokeh[2] = atlas.findRegion("midBokeh2");
        // Likewise, index 3 repeats midBokeh2.
        midBokeh[3] = midBokeh[2];
        
        bokehParticle = atlas.findRegion("bokehParticle");
        
        etherRibbonSideline = atlas.findRegion("etherRibbonSideline");
        etherSideTraveller = atlas.findRegion("etherSideTraveller");

        // Lets glyphs sit at fractional coordinates instead of being rounded to whole units.
        fontBig.setUseIntegerPositions(false);
        fontSmall.setUseIntegerPositions(false);
        
    }

    /**
     * All post-load setup runs in the constructor after finishLoading returns, so this callback
     * does nothing.
     */
    @Override
    public void onAssetsLoaded() {

    }

    /**
     * Disposal goes through the manager, which loaded every asset held in the annotated fields.
     */
    @Override
    public void dispose() {
        assetManager.dispose();
    }

    @Override
    public String getAssetPathPrefix() {
        return BLANK;
    }

    // Asset refs

    @AssetRef(value = "shared.pack")
    public TextureAtlas atlas;

    /**
     * Refs naming a .vert file carry no parameter, so the loader finds the matching fragment
     * shader from the same base name.
     */
    @AssetRef(value = "transition.vert")
    public ShaderProgram sTransition;

    @AssetRef(value = "text.vert")
    public ShaderProgram sText;

    @AssetRef(value = "fullscreenBasic.vert")
    public ShaderProgram sFullscreenBasic;

    @AssetRef(value = "darken.vert")
    public ShaderProgram sDarken;

    @AssetRef(value = "basic.vert")
    public ShaderProgram sBasic;

    @AssetRef(value = "glow_premultiply.frag", parameter = "glowVert")
    public ShaderProgram sGlowPremultiply;

    @AssetRef(value = "glow_premultiply_inverse.frag", parameter = "glowVert")
    public ShaderProgram sGlowPremultiplyInverse;

    @AssetRef(value = "glow_opaque_premultiply.frag", parameter = "glowVert")
    public ShaderProgram sGlowOpaquePremultiply;

    @AssetRef(value = "bokeh_particle_premultiply.frag", parameter = "glowVert")
    public ShaderProgram sBokehParticlePremultiply;

    @AssetRef(value = "bokeh_particle_premultiply_inverse.frag", parameter = "glowVert")
    public ShaderProgram sBokehParticlePremultiplyInverse;

    @AssetRef(value = "glow_additive.frag", parameter = "glowVert")
    public ShaderProgram sGlowAdditive;

    @AssetRef(value = "vertex_color.frag", parameter = "glowVert")
    public ShaderProgram sVertexColor;

    @AssetRef(value = "vignette.png", parameter = "bilinearTexParams") 
    public Texture vignetteTexture;

    @AssetRef(value = "bigfont.fnt", parameter = "fontParam")
    public BitmapFont fontBig;

    @AssetRef(value = "smallfont.fnt", parameter = "fontParam")
    public BitmapFont fontSmall;

    // TextureRegions

    public TextureRegion phBar;
    public TextureRegion[] bars;
    public TextureRegion[] markers;
    public TextureRegion au_trColumn;

    public TextureRegion[] trRetroGeometricShapes;

    public TextureRegion au_trBgGlow;

    public TextureRegion au_trWindStream;

    public TextureRegion nearestWhiteRect;

    public TextureRegion particleFarRegion;
    public TextureRegion particleCloseRegion;

    public TextureRegion glowLineEndcapRegion;
    public TextureRegion glowLineMiddleRegion;
    public TextureRegion glowLineTravelerRegion;
    public float glowLineTravelerWidth;
    public float glowLineTravelerHeight;

    public TextureRegion[] stringSprite;
    public TextureRegion[] bokehOnString;
    public TextureRegion[] midBokeh;
    public TextureRegion bokehParticle;

    public TextureRegion etherRibbonSideline;
    public TextureRegion etherSideTraveller;

    /**
     * These are parallel to bars and markers: barDrawData[i] holds the sizes for bars[i], and
     * markerDrawData[i] those for markers[i].
     */
    public DrawData[] barDrawData, markerDrawData;


    /**
     * Holds the world-unit size and vertical offset of one region. As a non-static inner class,
     * each instance also refers to its enclosing Assets.
     */
    public class DrawData {
        public float offsetY;
        public float width, height;

        public DrawData (float offsetY, float width, float height) {
            this.offsetY = offsetY;
            this.width = width;
            this.height = height;
        }
    }

}
