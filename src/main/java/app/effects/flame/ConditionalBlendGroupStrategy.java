/*
 * Puts every decal into group 0 of a DecalBatch and draws that group with one shader. beforeGroups
 * sets the alpha blend function, binds the shader and loads the projection matrix and texture unit
 * 0; beforeGroup then turns GL blending on or off, afterGroup turns it off, and afterGroups ends
 * the shader. blendEnabled is read at the start of each group, so changing it between flushes
 * affects the next flush.
 */
package app.effects.flame;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;


/** Draws decals in one group with the shader, blended only while blendEnabled is set. */
public class ConditionalBlendGroupStrategy implements GroupStrategy {

    public Camera camera;
    public ShaderProgram shader;
    public Matrix4 transform;
    public boolean blendEnabled = true;

    @Override
    public void beforeGroups() {
        // The blend function is set even when blendEnabled is false; it only has an effect while
        // GL_BLEND is on.
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        shader.bind();
        // With no camera, the matrix set up in the constructor is used. A new Matrix4 is the
        // identity.
        shader.setUniformMatrix("u_projTrans", camera == null ? transform : camera.combined);
        shader.setUniformi("u_texture", 0);
    }

    public ConditionalBlendGroupStrategy(Camera camera, ShaderProgram shader) {
        this.transform = new Matrix4();
        this.camera = camera;
        this.shader = shader;
    }

    @Override
    public int decideGroup(Decal renderable) {
        // With a single group, beforeGroup and afterGroup bracket all decals of a flush together.
        return 0;
    }

    @Override
    public ShaderProgram getGroupShader(int renderableIndex) {
        return shader;
    }

    @Override
    public void beforeGroup(int i, Array<Decal> renderableArray) {
        if (blendEnabled) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
        } else {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
    }

    @Override
    public void afterGroup(int i) {
        // Blending is switched off after the group whatever blendEnabled was, so later GL drawing
        // starts with it off.
        Gdx.gl.glDisable(GL20.GL_BLEND);
        }

    @Override
    public void afterGroups() {
        shader.end();
    }
}
