/*
 * Draws two textured quads through FlexBatch onto MesaDevice's 64 by 64 off-screen surface, then
 * reads single pixels back to check the colour tint, the rotation and the switch between two
 * textures in one batch. Each quad is the FlexVertex that draw() returns, and its fields are set
 * after that call while the batch is still open. end() then draws them, and the assertions run
 * only after that.
 */
package com.tordevan.flexbatch;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.tordevan.flexbatch.batchable.FlexVertex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlexBatchTest {

    /**
     * A 2 by 2 texture filled with one colour, so every texel a quad samples has that colour.
     */
    private static Texture solid(Color color) {
        Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        return new Texture(pixmap);
    }

    @Test
    public void quadsDrawTintedRotatedAndPerTexture() {
        MesaDevice device = MesaDevice.open(64, 64);
        ShaderProgram shader = new ShaderProgram(Gdx.files.internal("basic.vert"), Gdx.files.internal("basic.frag"));
        FlexBatch<FlexVertex> batch = new FlexBatch<>(FlexVertex.class, 10, 0);
        Texture white = solid(Color.WHITE), red = solid(Color.RED);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.setShader(shader);
        // One unit is one pixel with y up, which matches the y-up coordinates that device.pixel
        // reads.
        batch.setProjectionMatrix(new Matrix4().setToOrtho2D(0, 0, 64, 64));
        batch.begin();
        FlexVertex green = batch.draw().texture(white).size(32, 32);
        // The first assertion expects the white texture drawn with this colour at (16, 16), inside
        // this 32 by 32 quad at the origin.
        green.packedColor = Color.GREEN.toFloatBits();
        FlexVertex turned = batch.draw().texture(red).size(32, 16);
        turned.x = 32;
        turned.y = 32;
        turned.rotation = 90; // about its corner: now x 16..32, y 32..64
        batch.end();

        // pixel packs RGBA high to low, so 0x00ff00ff is opaque pure green.
        assertEquals(0x00ff00ff, device.pixel(16, 16));
        assertEquals(0xff0000ff, device.pixel(24, 48));
        // No quad covers (48, 48), so the opaque black clear colour remains.
        assertEquals(0x000000ff, device.pixel(48, 48));
        batch.dispose();
    }
}
