/*
 * Implements a libGDX Shader that draws textured meshes with alpha blending, passing a colour and
 * a base darkness to the program. begin binds the program, sets the projection, color and
 * darkness, turns on depth testing, back-face culling and blending, and binds the texture to unit
 * 0. render then sets each renderable's world transform and draws with the mesh part's own
 * primitive type, and end releases the program. The program and texture come from the caller and
 * are not disposed here.
 */
package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;

public class DarkenShader implements Shader {
    public ShaderProgram shader;
    public Texture texture;
    /**
     * Read only in begin, like color, so it stays fixed for every renderable drawn until the next
     * begin.
     */
    public float darkness;
    public Color color = new Color();

    public DarkenShader(ShaderProgram program, Texture texture) {
        this.shader = program;
        this.texture = texture;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void init() {
    }

    @Override
    public void render(Renderable renderable) {
        this.shader.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        MeshPart part = renderable.meshPart;
        part.mesh.render(this.shader, part.primitiveType, part.offset, part.size);
    }

    /**
     * Binds the program and sets per-frame uniforms. It must run before the per-renderable call,
     * and end() must follow.
     */
    @Override
    public void begin(Camera camera, RenderContext context) {
        shader.bind();
        this.shader.setUniformMatrix("u_projTrans", camera.combined);
        this.shader.setUniformf("u_color", this.color);
        this.shader.setUniformf("u_baseDarkness", this.darkness);
        context.setDepthTest(GL20.GL_LEQUAL, 0.0f, 1.0f);
        context.setCullFace(GL20.GL_BACK);
        context.setBlending(true, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        this.texture.bind(0);
        this.shader.setUniformi("u_texture", 0);
    }

    @Override
    public void end() {
        this.shader.end();
    }

    @Override
    public int compareTo(Shader other) {
        return 0;
    }

    @Override
    public boolean canRender(Renderable renderable) {
        return true;
    }
}
