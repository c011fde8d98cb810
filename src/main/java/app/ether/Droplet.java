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

	public float x;
	public float y;
	public float xScale = 1;
	public float yScale = 1;
	public float alpha = 1;

	// Age in seconds.
	public float age;

	public float speed = 1;
	public float lifetime;

	public float fallSpeed;
	public float windX = 1;
	public float windY = 1;
	public float brightness = 1;
	}
