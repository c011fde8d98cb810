package graphics.render;

import a.c.a.o.t.m;

public class Viewport {
	
	public int type;
	public float x, y, width, height;

	/**
	 * Copies only position and size; type keeps its previous value.
	 */
	public void setFrom(m viewport) {
		this.x = viewport.b;
		this.y = viewport.d;
		this.width = viewport.c;
		this.height = viewport.e;
	}
}
