package app.tween;

import com.badlogic.gdx.math.Vector2;

/**
 * Index 0 drives x and index 1 drives y. Any other index is ignored.
 */
public class Vector2Tween extends Tween<Vector2, Vector2Tween> {

	public Vector2Tween() {
		super(2);
	}

	@Override
	public void setValue(int index, float value) {
		switch(index) {
			case 0:
				target.x = value;
				break;
			case 1:
				target.y = value;
				break;
		}
	}

	@Override
	public void captureStart() {
		start[0] = target.x;
		start[1] = target.y;
	}
}
