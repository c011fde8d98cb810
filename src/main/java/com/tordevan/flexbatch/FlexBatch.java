/*
 * Batches textured 2D quads into one mesh: draw() hands out a pooled object for the caller to
 * fill, and flush() writes the queued quads' corners, packed colour and UVs into the vertex array
 * and renders them in runs that share a texture. A shader must be set before begin(), which binds
 * it and loads the projection. Changing the shader, blending, blend function or projection while
 * drawing flushes first, so queued quads are drawn under the state they were queued with.
 */
package com.tordevan.flexbatch;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.tordevan.flexbatch.batchable.FlexVertex;
import graphics.render.VertexLayout;

/**
 * A batch of quads that callers fill in after asking for them: draw() hands out a quad, which is
 * drawn at the next flush() or end(), in runs of the same texture, with the batch's shader
 * (u_projTrans, u_texture), projection and blending.
 */
public class FlexBatch<T extends FlexVertex> implements Disposable {
    public final Matrix4 tempMatrix = new Matrix4();
    private final Matrix4 projection = new Matrix4();
    private final Mesh mesh;
    private final VertexLayout layout;
    private final int stride, maxQuads;
    private final float[] vertices;
    private final Array<T> quads = new Array<>();
    private final Pool<T> pool;
    private ShaderProgram shader;
    private boolean blending = true, drawing;
    private int srcFunc = GL20.GL_SRC_ALPHA, dstFunc = GL20.GL_ONE_MINUS_SRC_ALPHA;

    public FlexBatch(final Class<T> type, int maxQuads, int maxTriangles) {
        this.maxQuads = maxQuads;
        VertexAttributes attributes = new VertexAttributes(new VertexAttribute(VertexAttributes.Usage.Position, 2, ShaderProgram.POSITION_ATTRIBUTE),
                VertexAttribute.ColorPacked(), VertexAttribute.TexCoords(0));
        layout = new VertexLayout(attributes);
        // vertexSize is in bytes, so this is floats per vertex: 2 for position, 1 for the packed
        // colour and 2 for texcoords, giving 5.
        stride = attributes.vertexSize / 4;
        mesh = new Mesh(false, maxQuads * 4, maxQuads * 6, attributes);
        vertices = new float[maxQuads * 4 * stride];
        short[] indices = new short[maxQuads * 6];
        // Quad n uses vertices 4n to 4n+3 as the triangles (4n, 4n+1, 4n+2) and (4n+2, 4n+3, 4n);
        // quad 1 starts at index 6 with vertex 4.
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = (short) v;
            indices[i + 1] = (short) (v + 1);
            indices[i + 2] = (short) (v + 2);
            indices[i + 3] = (short) (v + 2);
            indices[i + 4] = (short) (v + 3);
            indices[i + 5] = (short) v;
        }
        mesh.setIndices(indices);
        // Objects are made reflectively from the given class, which needs a no-argument
        // constructor; a failure surfaces from draw() as IllegalArgumentException.
        pool = new Pool<T>() {
            @Override
            protected T newObject() {
                try {
                    return ClassReflection.newInstance(type);
                } catch (ReflectionException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        };
    }

    public void setShader(ShaderProgram shader) {
        if (drawing) flush();
        this.shader = shader;
    }

    public ShaderProgram getShader() {
        return shader;
    }

    public void enableBlending() {
        if (drawing && !blending) flush();
        blending = true;
    }

    public void disableBlending() {
        if (drawing && blending) flush();
        blending = false;
    }

    public void setBlendFunction(int src, int dst) {
        if (drawing) flush();
        srcFunc = src;
        dstFunc = dst;
    }

    public void setProjectionMatrix(Matrix4 matrix) {
        if (drawing) flush();
        projection.set(matrix);
        if (drawing) applyShader();
    }

    public void begin() {
        drawing = true;
        applyShader();
    }

    private void applyShader() {
        shader.bind();
        shader.setUniformMatrix("u_projTrans", projection);
        shader.setUniformi("u_texture", 0);
    }

    /** A quad to fill in; it is drawn at the next flush or end. */
    public T draw() {
        // Flushing a full batch first keeps the vertex array within maxQuads quads.
        if (quads.size == maxQuads) flush();
        T quad = pool.obtain();
        quads.add(quad);
        return quad;
    }

    public void flush() {
        if (quads.size == 0) return;
        if (blending) {
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(srcFunc, dstFunc);
        } else {
            Gdx.gl.glDisable(GL20.GL_BLEND);
        }
        int start = 0;
        // The loop runs one past the end so that the last run is drawn. Example with textures A,
        // A, B: i=2 draws a run of two and i=3 a run of one. Each run is written from the start of
        // the array, and only its own vertices are uploaded.
        for (int i = 0; i <= quads.size; i++) {
            if (i < quads.size && quads.get(i).texture == quads.get(start).texture) continue;
            int count = i - start;
            for (int q = 0; q < count; q++) write(quads.get(start + q), q * 4 * stride);
            mesh.setVertices(vertices, 0, count * 4 * stride);
            // A run without a texture uses whatever is already bound to unit 0.
            if (quads.get(start).texture != null) quads.get(start).texture.bind(0);
            mesh.render(shader, GL20.GL_TRIANGLES, 0, count * 6);
            start = i;
        }
        // Freed quads are reset and reused, so callers must not hold on to them past a flush.
        pool.freeAll(quads);
        quads.clear();
    }

    private void write(T quad, int offset) {
        // Each corner is taken relative to the origin, rotated, then moved back and offset by (x,
        // y). Example with width 2, height 1, origin (1, 0.5) and rotation 90: corner (0, 0) is
        // local (-1, -0.5), rotates to (0.5, -1) and ends at (x+1.5, y-0.5).
        float cos = MathUtils.cosDeg(quad.rotation), sin = MathUtils.sinDeg(quad.rotation);
        float[] xs = {0, 0, quad.width, quad.width}, ys = {0, quad.height, quad.height, 0};
        float[] us = {quad.u, quad.u, quad.u2, quad.u2}, vs = {quad.v, quad.v2, quad.v2, quad.v};
        int color = layout.colorOffset, uv = layout.texCoordOffset;
        for (int corner = 0; corner < 4; corner++, offset += stride) {
            float localX = xs[corner] - quad.originX, localY = ys[corner] - quad.originY;
            vertices[offset] = quad.x + quad.originX + localX * cos - localY * sin;
            vertices[offset + 1] = quad.y + quad.originY + localX * sin + localY * cos;
            vertices[offset + color] = quad.packedColor;
            vertices[offset + uv] = us[corner];
            vertices[offset + uv + 1] = vs[corner];
        }
    }

    public void end() {
        flush();
        drawing = false;
    }

    @Override
    public void dispose() {
        mesh.dispose();
    }
}
