/*
 * Tells a DecalBatch to draw every decal in a single group, 0, with one shader and the given
 * camera's combined matrix. On each flush the batch calls beforeGroups, then beforeGroup and
 * afterGroup around the group, then afterGroups, so the uniforms and GL state are set and undone
 * once per flush. Depth testing is on while depth writes are off, so decals are tested against
 * existing depth but do not hide one another.
 */
package app.visual.effects;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.utils.Disposable;


public class ShaderGroupStrategy implements GroupStrategy, Disposable {
    public Camera camera;
    public ShaderProgram shader;

    /**
     * This strategy owns the shader and disposes it, so it must not also be disposed elsewhere. A
     * null shader is skipped.
     */
    @Override
    public void dispose() {
        if (this.shader != null) {
            this.shader.dispose();
        }
    }

    public ShaderGroupStrategy(Camera camera, ShaderProgram shader) {
        this.camera = camera;
        this.shader = shader;
    }

    @Override
    public ShaderProgram getGroupShader(int group) {
        return this.shader;
    }

    @Override
    public int decideGroup(Decal decal) {
        return 0;
    }

    @Override
    public void beforeGroups() {
        Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(false);
        this.shader.bind();
        // The matrix is read on each flush, so camera changes made before the flush apply to that
        // frame.
        this.shader.setUniformMatrix("u_projTrans", this.camera.combined);
        this.shader.setUniformi("u_texture", 0);
    }

    @Override
    public void beforeGroup(int group, Array<Decal> contents) {
        // Only blending is switched on here; the blend function is left as it already is.
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public void afterGroup(int group) {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    /**
     * Releases the shader, then undoes the state changed in beforeGroups().
     */
    @Override
    public void afterGroups() {
        this.shader.end();
        Gdx.gl.glDisable(GL20.GL_TEXTURE_2D);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glDepthMask(true);
    }
}
