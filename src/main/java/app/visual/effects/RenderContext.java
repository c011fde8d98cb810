package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Matrix4;


public class RenderContext implements com.badlogic.gdx.graphics.g3d.decals.GroupStrategy, com.badlogic.gdx.utils.Disposable {
    public com.badlogic.gdx.graphics.Camera camera;
    public ShaderProgram shader;

    /**
     * This context owns the shader and disposes it, so it must not also be disposed elsewhere. A
     * null shader is skipped.
     */
    @Override
    public void dispose() {
        ShaderProgram shader = this.shader;
        if (shader != null) {
            shader.dispose();
        }
    }

    public RenderContext(com.badlogic.gdx.graphics.Camera camera, ShaderProgram shader) {
        this.camera = camera;
        this.shader = shader;
    }

    /**
     * Every group gets the same shader.
     */
    @Override
    public ShaderProgram getGroupShader(int group) {
        return this.shader;
    }

    @Override
    public int decideGroup(Decal batch) {
        return 0;
    }

    /**
     * Re-reads the camera matrix on each call, so camera moves show up in the next flush.
     */
    @Override
    public void beforeGroups() {
        GL20 glc = Gdx.gl;
        glc.glEnable(2929);
        glc.glDepthMask(false);
        this.shader.bind();
        ShaderProgram program = this.shader;
        Matrix4 matrix4 = this.camera.combined;
        program.setUniformMatrix("u_projTrans", matrix4);
        this.shader.setUniformi("u_texture", 0);
    }

    @Override
    public void beforeGroup(int group, Array<Decal> renderablesSorter) {
        Gdx.gl.glEnable(3042);
    }

    @Override
    public void afterGroup(int group) {
        Gdx.gl.glDisable(3042);
    }

    /**
     * Releases the shader, then undoes the state changed in j().
     */
    @Override
    public void afterGroups() {
        this.shader.end();
        Gdx.gl.glDisable(3553);
        Gdx.gl.glDisable(2929);
        Gdx.gl.glDepthMask(true);
    }
}
