package app.glow;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.tordevan.audioglow.core.Assets;

/** Draws every decal in one group with the additive glow shader, faded by opacity. */
public class AdditiveGlowGroupStrategy implements GroupStrategy, Disposable {

    public Camera camera;
    public ShaderProgram shader;
    public Assets assets;
    public float opacity;

    public AdditiveGlowGroupStrategy(Camera camera) {
        this.camera = camera;
    }

    @Override
    public void beforeGroups() {
        // assets is not set by the constructor. It must be assigned before this runs, or this throws
        // NullPointerException.
        shader = assets.sGlowAdditive;
        shader.bind();
        shader.setUniformMatrix("u_projTrans", camera.combined);
        shader.setUniformi("u_texture", 0);
        shader.setUniformf("u_opaqueness", opacity);
        Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public void afterGroups() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public int decideGroup(Decal renderable) {
        // Every renderable gets the same value, 0.
        return 0;
    }

    @Override
    public void beforeGroup(int renderableIndex, Array<Decal> sortedRenderables) {

    }

    @Override
    public ShaderProgram getGroupShader(int renderableIndex) {
        // Returns the same shader for every index. It stays null until beforeGroups has run.
        return this.shader;
    }

    @Override
    public void afterGroup(int renderableIndex) {

    }
}
