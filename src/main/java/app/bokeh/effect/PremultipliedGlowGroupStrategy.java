/*
 * Renders every decal in a single group with one glow shader. beforeGroups selects the shader from
 * useInverse, binds it, loads the camera's combined matrix and texture unit 0, then turns off
 * depth testing and turns on blending; afterGroups ends the shader. assets must be assigned before
 * the first beforeGroups, since the constructor leaves it unset.
 */
package app.bokeh.effect;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

import com.tordevan.audioglow.core.Assets;


/**
 * Draws every decal in one group with the premultiplied glow shader, or its inverse for a light
 * background.
 */
public class PremultipliedGlowGroupStrategy implements GroupStrategy, Disposable {

    public ShaderProgram shader;
    public Assets assets;
    public Camera camera;
    public boolean useInverse;

    public PremultipliedGlowGroupStrategy(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void afterGroup(int renderableGroup) {

    }

    @Override
    public int decideGroup(Decal sprite) {
        return 0;
    }

    @Override
    public void beforeGroup(int renderableGroup, Array<Decal> renderables) {

    }

    @Override
    public void beforeGroups() {
        shader = useInverse ? assets.sGlowPremultiplyInverse : assets.sGlowPremultiply;
        shader.bind();
        // Read on each beforeGroups, so camera changes apply from the next flush.
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public ShaderProgram getGroupShader(int renderableGroup) {
        return shader;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void afterGroups() {
        shader.end();

    }
}
