/*
 * Loads every asset of Assets on a small GL device and walks its public fields by reflection. Each
 * texture, region, region array entry and font must be non-null, and each shader program must
 * compile, with exactly 12 shaders counted.
 */
package com.tordevan.audioglow.core;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    @Test
    public void loadsEveryRegionShaderFontAndTexture() throws Exception {
        // The GL device is opened before Assets is constructed, because building Assets creates
        // textures and compiles shaders.
        MesaDevice.open(64, 64);
        Assets assets = new Assets();
        int shaders = 0;
        // getFields lists only public fields, so a private asset escapes these checks.
        for (Field field : Assets.class.getFields()) {
            Object value = field.get(assets);
            if (field.getType() == TextureRegion.class || field.getType() == BitmapFont.class || field.getType() == Texture.class)
                assertNotNull(field.getName(), value);
            if (value instanceof TextureRegion[])
                for (TextureRegion region : (TextureRegion[]) value) assertNotNull(field.getName(), region);
            if (value instanceof ShaderProgram) {
                assertTrue(field.getName() + ": " + ((ShaderProgram) value).getLog(), ((ShaderProgram) value).isCompiled());
                shaders++;
            }
        }
        // Adding or removing a public ShaderProgram field requires changing this expected count.
        assertTrue(shaders == 12);
        assertTrue(assets.fontBig.getLineHeight() > assets.fontSmall.getLineHeight());
        // Disposing releases the GL resources that the constructor made.
        assets.dispose();
    }
}
