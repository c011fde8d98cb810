package graphics.render;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Viewport {
	
	public int type;
	public float x, y, width, height;

	/**
	 * Copies only position and size; type keeps its previous value.
	 */
	public void setFrom(TextureRegion viewport) {
		this.x = viewport.getU();
		this.y = viewport.getU2();
		this.width = viewport.getV();
		this.height = viewport.getV2();
	}
}
