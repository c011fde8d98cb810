/*
 * One pass of a decal batch flush, with a fixed call order. beforeGroups builds a rotated
 * projection and binds the shader. Each group then runs between blending switched on and switched
 * off. afterGroups ends the shader.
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


/** Draws decals in one group with the shader, turned by rotation degrees about z, blended. */
public class BlendGroupStrategy implements GroupStrategy {

    public Camera camera;
    public ShaderProgram shader;
    /**
     * A scratch matrix reused on every flush, so no allocation happens per frame.
     */
    public Matrix4 transform;
    public float rotation;

    public BlendGroupStrategy(Camera camera, ShaderProgram shader) {
        transform = new Matrix4();
        this.camera = camera;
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
        Gdx.gl.glEnable(GL20.GL_BLEND);
    }

    @Override
    public void beforeGroups() {
        // Copying first leaves camera.combined untouched by the rotation.
        transform.set(camera.combined);
        // rotate multiplies on the right, so vertices turn about the world z axis through the
        // origin before projection. The angle is in degrees.
        transform.rotate(0,0,1,rotation);
        shader.bind();
        // Uniform names must match the shader source.
        shader.setUniformMatrix("u_projTrans", transform);
        shader.setUniformi("u_texture", 0);
    }

    @Override
    public void afterGroup(int renderableIndex) {
        // Only blending is switched off; the blend function is left as it was.
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    @Override
    public void afterGroups() {
        shader.end();
    }
}
