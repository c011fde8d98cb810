package app.tween;

import a.c.a.p.k;

/**
 * Index 0 drives the e field and index 1 drives the f field. Any other index is ignored.
 */
public class Vector2Tween extends Tween<k, Vector2Tween> {

	public Vector2Tween() {
		super(2);
	}

	@Override
	public void setValue(int index, float value) {
		switch(index) {
			case 0:
				target.e = value;
				break;
			case 1:
				target.f = value;
				break;
		}
	}

	@Override
	public void captureStart() {
		final k vector = target;
		start[0] = vector.e;
		start[1] = vector.f;
	}
}
