/*
 * Implements a libGDX Shader that draws each renderable's mesh as a line strip in one colour.
 * begin binds the supplied program, sets the projection and the color field, and turns on depth
 * testing and back-face culling; render then sets each renderable's world transform and draws; end
 * releases the program. dispose does nothing, so whoever created the ShaderProgram keeps ownership
 * of it.
 */
package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;

public class ColorShader implements Shader {
    public ShaderProgram shader;
    /**
     * Read only in begin, so a change takes effect at the next begin.
     */
    public Color color = new Color();

    public ColorShader(ShaderProgram program) {
        this.shader = program;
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
        // Draw as a line strip temporarily, then restore the original primitive type.
        int primitiveType = part.primitiveType;
        part.primitiveType = GL20.GL_LINE_STRIP;
        // part.primitiveType is GL_LINE_STRIP at this point, so the range from offset over size
        // draws as one strip.
        part.mesh.render(this.shader, part.primitiveType, part.offset, part.size);
        // Restoring leaves the shared MeshPart as it was for any other shader that draws it.
        part.primitiveType = primitiveType;
    }

    /**
     * Binds the program and sets the projection and colour. It must run before drawing
     * renderables, and end() must follow.
     */
    @Override
    public void begin(Camera camera, RenderContext context) {
        shader.bind();
        this.shader.setUniformMatrix("u_projTrans", camera.combined);
        this.shader.setUniformf("u_color", this.color);
        context.setDepthTest(GL20.GL_LEQUAL, 0.0f, 1.0f);
        context.setCullFace(GL20.GL_BACK);
    }

    @Override
    public void end() {
        this.shader.end();
    }

    @Override
    public int compareTo(Shader other) {
        // Returning 0 gives no ordering preference against any other shader.
        return 0;
    }

    @Override
    public boolean canRender(Renderable renderable) {
        return true;
    }
}
