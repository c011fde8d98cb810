package app.visual.effects;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Matrix4;

/**
 * Fills meshes with one uniform colour using the camera projection.
 */
public class ColorShader implements Shader {
    public ShaderProgram shader;
    public com.badlogic.gdx.graphics.Color color = new com.badlogic.gdx.graphics.Color();

    public ColorShader(ShaderProgram program) {
        this.shader = program;
    }

    /**
     * Leaves the program to its supplier to dispose.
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
        // Draw with primitive type 3 temporarily, then restore the original.
        int primitiveType = part.primitiveType;
        part.primitiveType = 3;
        part.mesh.render(this.shader, part.primitiveType, part.offset, part.size);
        part.primitiveType = primitiveType;
    }

    /**
     * Binds the program and sets the projection and colour. It must run before drawing
     * renderables, and end() must follow.
     */
    @Override
    public void begin(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g3d.utils.RenderContext context) {
        shader.bind();
        ShaderProgram program = this.shader;
        Matrix4 matrix4 = camera.combined;
        program.setUniformMatrix("u_projTrans", matrix4);
        this.shader.setUniformf("u_color", this.color);
        context.setDepthTest(515, 0.0f, 1.0f);
        context.setCullFace(1029);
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
