/*
 * Glow drawing has a required call order: optionally resize, then begin, draw the glowing content,
 * end, and finally render. The frame buffer is the only state shared between these calls. render
 * lazily builds a FullScreenQuad and two shaders the first time it runs. It then draws the buffer
 * texture through them onto whatever target is bound.
 */
package app.effects;

import app.main.util.graphics.FullScreenQuad;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * The glow and blur buffer the renderers share: what is drawn between begin() and end() goes into
 * a small off-screen buffer (size pixels on its short side), and render() lays it over the target,
 * blurred by radius buffer pixels, or through the shader given with setShader (u_texture,
 * u_pixelSize, u_radius), blended with the given functions when blending is on.
 */
public class GlowRenderer implements Disposable {
    /**
     * Positions pass through unchanged, which fits FullScreenQuad's clip-space corners from -1 to
     * 1.
     */
    private static final String VERTEX = "attribute vec4 a_position;\nattribute vec2 a_texCoord0;\nvarying vec2 v_texCoords;\n"
            + "void main() { v_texCoords = a_texCoord0; gl_Position = a_position; }\n";
    /**
     * A 5 by 5 tent kernel with weight (3-|x|)(3-|y|). Each axis sums 1+2+3+2+1 = 9, so the total
     * is 81, hence the division. The taps are spaced u_radius*0.5 texels apart, so the outer tap
     * at 2 lands radius texels away.
     */
    private static final String BLUR = "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\nuniform vec2 u_pixelSize;\nuniform float u_radius;\nvoid main() {\n"
            + "  vec4 sum = vec4(0.0);\n  for (int x = -2; x <= 2; x++) for (int y = -2; y <= 2; y++) {\n"
            + "    float w = (3.0 - abs(float(x))) * (3.0 - abs(float(y)));\n"
            + "    sum += w * texture2D(u_texture, v_texCoords + vec2(float(x), float(y)) * u_pixelSize * u_radius * 0.5);\n  }\n"
            + "  gl_FragColor = sum / 81.0;\n}\n";
    private static final String COPY = "#ifdef GL_ES\nprecision mediump float;\n#endif\nvarying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\nvoid main() { gl_FragColor = texture2D(u_texture, v_texCoords); }\n";

    public boolean blending = true, drawOriginal = true, clearOnBegin = true, depthEnabled;
    private final boolean alpha;
    private float radius;
    /**
     * ONE, ONE is additive, so the glow brightens what lies underneath.
     */
    private int srcFunc = GL20.GL_ONE, dstFunc = GL20.GL_ONE;
    private ShaderProgram shader, blurShader, copyShader;
    private FrameBuffer buffer;
    private FullScreenQuad quad;

    public GlowRenderer(float radius, boolean depthEnabled, boolean alpha) {
        this.radius = radius;
        this.depthEnabled = depthEnabled;
        this.alpha = alpha;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setBlending(boolean blending, int srcFunc, int dstFunc) {
        this.blending = blending;
        this.srcFunc = srcFunc;
        this.dstFunc = dstFunc;
    }

    public void setShader(ShaderProgram shader) {
        this.shader = shader;
    }

    /** The buffer keeps the target's aspect with size pixels on its short side; no alpha where RGBA8888 buffers failed. */
    public void resize(int size, int width, int height) {
        if (buffer != null) buffer.dispose();
        // The short side is clamped to at least 1 so the division cannot be by zero. For example,
        // size 64 at 1920x1080 gives 1920*64/1080 = 113 by 64 pixels with integer division.
        int shortSide = Math.max(1, Math.min(width, height));
        buffer = new FrameBuffer(alpha && app.visual.settings.FeatureFlags.rgba8888Supported ? Pixmap.Format.RGBA8888 : Pixmap.Format.RGB888,
                Math.max(1, width * size / shortSide), Math.max(1, height * size / shortSide), depthEnabled);
    }

    public void begin() {
        // begin without a prior resize creates a 64-pixel buffer from the current screen size.
        if (buffer == null) resize(64, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        buffer.begin();
        if (clearOnBegin) {
            Gdx.gl.glClearColor(0, 0, 0, 0);
            // Depth is cleared only when the buffer was created with a depth attachment.
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | (depthEnabled ? GL20.GL_DEPTH_BUFFER_BIT : 0));
        }
    }

    public void end() {
        buffer.end();
    }

    public void render() {
        // Nothing is drawn before the first begin or resize.
        if (buffer == null) return;
        // GL objects are created here, on the render thread with a live context, and only once.
        if (quad == null) {
            quad = new FullScreenQuad();
            blurShader = new ShaderProgram(VERTEX, BLUR);
            copyShader = new ShaderProgram(VERTEX, COPY);
        }
        quad.blendEnabled = blending;
        // The same functions are used for the color and alpha channels.
        quad.srcFunc = quad.srcFuncAlpha = srcFunc;
        quad.dstFunc = quad.dstFuncAlpha = dstFunc;
        // Texture unit 0 matches the u_texture value that draw sets.
        buffer.getColorBufferTexture().bind(0);
        // The sharp copy goes down first, then the blur is blended over it.
        if (drawOriginal) draw(copyShader);
        draw(shader != null ? shader : blurShader);
    }

    private void draw(ShaderProgram program) {
        program.bind();
        program.setUniformi("u_texture", 0);
        // One buffer texel, in texture coordinates.
        program.setUniformf("u_pixelSize", 1f / buffer.getWidth(), 1f / buffer.getHeight());
        program.setUniformf("u_radius", radius);
        quad.render(program);
    }

    @Override
    public void dispose() {
        if (buffer != null) buffer.dispose();
        // A null quad means the shaders were never built. A shader passed to setShader is not
        // disposed here.
        if (quad == null) return;
        quad.dispose();
        blurShader.dispose();
        copyShader.dispose();
    }
}
