/*
 * A four-vertex mesh built once covers the target. Each render call first sets the blend state
 * from the public fields, then draws with the caller's shader, which the caller must already have
 * bound. The owner disposes the mesh.
 */
package app.main.util.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Disposable;

/**
 * A quad over the whole target in clip space (a_position from -1 to 1, a_texCoord0 from 0 to 1),
 * drawn with the given shader, blended with the given functions when blendEnabled is set.
 */
public class FullScreenQuad implements Disposable {
    public final Mesh mesh;
    public boolean blendEnabled;
    public int srcFunc = GL20.GL_SRC_ALPHA, dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;
    public int srcFuncAlpha = GL20.GL_SRC_ALPHA, dstFuncAlpha = GL20.GL_ONE_MINUS_SRC_ALPHA;

    public FullScreenQuad() {
        // A static mesh with 4 vertices and no indices; the attribute names must match the
        // shader's a_position and a_texCoord0.
        mesh = new Mesh(true, 4, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, ShaderProgram.TEXCOORD_ATTRIBUTE + "0"));
        // Each vertex is x, y, u, v, in the order bottom-left, bottom-right, top-left, top-right.
        // As a triangle strip that makes two triangles.
        mesh.setVertices(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});
    }

    public void render(ShaderProgram shader) {
        if (blendEnabled) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            // Color and alpha have separate functions.
            Gdx.gl.glBlendFuncSeparate(srcFunc, dstFunc, srcFuncAlpha, dstFuncAlpha);
        } else {
            // Blend state is not restored afterwards; it stays as set here.
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
    }

    @Override
    public void dispose() {
        mesh.dispose();
    }
}
