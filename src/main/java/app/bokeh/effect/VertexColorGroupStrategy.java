/*
 * Draws decals with a single vertex-colour shader, with depth testing and blending off, for the
 * opaque background layer. beforeGroups takes the shader from assets and loads the camera's
 * combined matrix; afterGroups ends it.
 */
package app.bokeh.effect;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import com.badlogic.gdx.graphics.GL20;

import com.tordevan.audioglow.core.Assets;


/**
 * Serves one vertex-colour shader for everything: every renderable maps to program 0, and getGroupShader
 * returns that same shader.
 */
public class VertexColorGroupStrategy implements GroupStrategy, Disposable {
    public ShaderProgram shader;
    public Assets assets;
    public Camera camera;

    @Override
    public void beforeGroups() {

        // Fetched on each flush, so assets must be assigned before the first one.
        shader = assets.sVertexColor;
        shader.bind();
        // The matrix is read at flush time, so camera updates made before the flush take effect.
        shader.setUniformMatrix("u_projTrans", camera.combined);

        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        // With blending off, the background quad fully overwrites the cleared colour.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public VertexColorGroupStrategy(Camera camera) {
        this.camera = camera;
    }

    @Override
    public int decideGroup(Decal renderable) {
        return 0;
    }

    @Override
    public ShaderProgram getGroupShader(int program) {
        return shader;
    }

    @Override
    public void beforeGroup(int program, Array<Decal> renderables) {
    }

    @Override
    public void afterGroup(int program) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void afterGroups() {
        shader.end();
    }
}
