/*
 * Holds the per-quad state that FlexBatch reads when flushing, with chainable setters for texture,
 * size and colour; reset() restores the defaults when the pool takes the quad back.
 */
package com.tordevan.flexbatch.batchable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

/**
 * One textured quad of a FlexBatch: its corner (x, y), size, rotation in degrees about the origin
 * (relative to the corner), packed colour and texture region.
 */
public class FlexVertex implements Pool.Poolable {
    public float x, y, width = 1, height = 1, originX, originY, rotation;
    public float packedColor = Color.WHITE_FLOAT_BITS;
    public Texture texture;
    public float u, v = 1, u2 = 1, v2;

    /**
     * The region's V and V2 are stored swapped, so the quad's y = 0 corners sample V2 and its top
     * corners sample V, as the whole-texture overload does with v = 1 and v2 = 0.
     */
    public FlexVertex texture(TextureRegion region) {
        texture = region.getTexture();
        u = region.getU();
        v = region.getV2();
        u2 = region.getU2();
        v2 = region.getV();
        return this;
    }

    public FlexVertex texture(Texture texture) {
        this.texture = texture;
        u = 0;
        v = 1;
        u2 = 1;
        v2 = 0;
        return this;
    }

    public FlexVertex size(float width, float height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public FlexVertex color(float r, float g, float b, float a) {
        packedColor = Color.toFloatBits(r, g, b, a);
        return this;
    }

    @Override
    public void reset() {
        // The UVs are not reset, so a reused quad keeps the previous ones until a texture(...)
        // call sets all four.
        x = y = originX = originY = rotation = 0;
        width = height = 1;
        packedColor = Color.WHITE_FLOAT_BITS;
        texture = null;
    }
}
