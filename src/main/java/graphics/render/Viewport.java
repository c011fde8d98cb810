/*
 * Stores four floats and a type; setFrom fills the floats from a texture region's U, U2, V and V2.
 */
package graphics.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Viewport {
	
	public int type;
	public float x, y, width, height;

	public void setFrom(TextureRegion region) {
		this.x = region.getU();
		this.y = region.getU2();
		this.width = region.getV();
		this.height = region.getV2();
	}
}
