package app.effects.flame;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.decals.GroupStrategy;


public class BlendShader implements GroupStrategy {

    public Camera viewport;
    public ShaderProgram shader;
    public Matrix4 transform;
    public float alpha;

    public BlendShader(Camera viewport, ShaderProgram shader) {
        transform = new Matrix4();
        this.viewport = viewport;
        this.shader = shader;
    }

    @Override
    public int decideGroup(Decal renderable) {
        // Every renderable goes to pass 0 with the one shader.
        return 0;
    }

    @Override
    public ShaderProgram getGroupShader(int renderableIndex) {
        return shader;
    }

    @Override
    public void beforeGroup(int renderableIndex, Array<Decal> renderableArray) {
        // 3042 = GL_BLEND
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public void beforeGroups() {
        transform.set(viewport.combined);
        transform.rotate(0,0,1,alpha);
        shader.bind();
        // Uniform names must match the shader source.
        shader.setUniformMatrix("u_projTrans", transform);
        shader.setUniformi("u_texture", 0);
    }

    @Override
    public void afterGroup(int renderableIndex) {
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void afterGroups() {
        shader.end();
    }
}
