package app.ether;

import com.badlogic.gdx.utils.Pool;

// A single dust particle.
public final class Mote
implements Pool.Poolable {

	// Resets the age when the mote is returned to its pool.
	@Override public void reset () {
		// Only age is cleared; the spawner overwrites position, speeds, phases and scale of each
		// obtained mote.
		age = 0;
	}

	public float xSpeed;
	public float yFrequency = 1;
	public float yAmplitude = 1;
	public float centerY;
	public float drawX;
	public float alphaFrequency;
	public float scale = 1;
	public float alpha = 1;
	public float drawY;

	public float age;
	public float startX;
	public float yPhase;
	public float alphaPhase;
}
