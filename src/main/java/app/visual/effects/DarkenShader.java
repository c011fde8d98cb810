package app.visual.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Matrix4;

/**
 * Fills meshes using the camera projection, a colour and a base darkness.
 */
public class DarkenShader implements Shader {
    public ShaderProgram shader;
    public Texture renderable;
    public float darkness;
    public com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color();

    public DarkenShader(ShaderProgram program, Texture renderable) {
        this.shader = program;
        this.renderable = renderable;
    }

    /**
     * Leaves the program untouched, so whoever supplied it must dispose it.
     */
    @Override
    public void dispose() {
    }

    @Override
    public void init() {
    }

    @Override
    public void render(Renderable renderable) {
        this.shader.setUniformMatrix("u_worldTrans", renderable.worldTransform);
        com.badlogic.gdx.graphics.g3d.model.MeshPart part = renderable.meshPart;
        part.mesh.render(this.shader, part.primitiveType, part.offset, part.size);
    }

    /**
     * Binds the program and sets per-frame uniforms. It must run before the per-renderable call,
     * and end() must follow.
     */
    @Override
    public void begin(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g3d.utils.RenderContext context) {
        shader.bind();
        ShaderProgram program = this.shader;
        Matrix4 matrix4 = camera.combined;
        program.setUniformMatrix("u_projTrans", matrix4);
        this.shader.setUniformf("u_color", this.color);
        this.shader.setUniformf("u_baseDarkness", this.darkness);
        context.setDepthTest(515, 0.0f, 1.0f);
        context.setCullFace(1029);
        context.setBlending(true, 770, 771);
        // Unit 0 here matches the u_texture sampler value set next.
        this.renderable.bind(0);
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
