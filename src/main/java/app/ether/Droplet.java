package app.ether;

import com.badlogic.gdx.utils.Pool;

// A single droplet particle.
public final class Droplet
implements Pool.Poolable {

	// Resets the age when the droplet is returned to its pool.
	@Override public void reset () {
		// Only age is cleared on return; all other fields keep their last values.
		age = 0;
	}

	public float startY;
	public float centerX;
	public float radius = 1;
	public float direction = 1;
	public float size = 1;

	// Age in seconds.
	public float age;

	public float lifetime = 1;
	public float drawY;

	public float drawX;
	public float horizontalScale = 1;
	public float alpha = 1;
	public float fadePortion = 1;
	}
