/*
 * Renders one GradientQuad through a DecalBatch into a 64 by 64 device and checks its pixels: a
 * red quad over the top-left quarter on a blue clear. The camera is centred on the origin with a
 * 64-unit view, so world x and y from -32 to 32 span the whole device.
 */
package app.beat;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.MesaDevice;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.CameraGroupStrategy;
import com.badlogic.gdx.graphics.g3d.decals.DecalBatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GradientQuadTest {

    @Test
    public void drawnThroughDecalBatchColoursItsCornersArea() {
        MesaDevice device = MesaDevice.open(64, 64);
        Pixmap white = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        white.setColor(Color.WHITE);
        white.fill();
        Texture texture = new Texture(white);
        OrthographicCamera camera = new OrthographicCamera(64, 64);
        camera.position.set(0, 0, 10);
        camera.update();
        DecalBatch batch = new DecalBatch(100, new CameraGroupStrategy(camera));
        GradientQuad quad = GradientQuad.create(new TextureRegion(texture), false);
        quad.setCorners(-32, 32, 0, 32, -32, 0, 0, 0); // the top left quarter
        quad.setCornerColors(Color.RED, Color.RED, Color.RED, Color.RED);

        Gdx.gl.glDisable(GL20.GL_BLEND); // the opaque group leaves blending as it finds it
        Gdx.gl.glClearColor(0, 0, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        batch.add(quad);
        batch.flush();

        // The quad's red is expected at (16, 48), and the blue clear colour at the two samples
        // outside its quarter.
        assertEquals(0xff0000ff, device.pixel(16, 48));
        assertEquals(0x0000ffff, device.pixel(48, 16));
        assertEquals(0x0000ffff, device.pixel(16, 16));
        batch.dispose();
        texture.dispose();
    }
}
