package app.ether;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;

import c.a.e1;


// Spawns motes from a pool and lays them out for the current viewport.
public final class MoteSpawner
{
	public MoteSpawner (
		e.q.c_2<Float> spawnIntervalRangeLandscape,
		e.q.c_2<Float> xSpeedRange,
		e.q.c_2<Float> alphaFrequencyRange,
		e.q.c_2<Float> yAmplitudeRange,
		e.q.c_2<Float> yFrequencyRange,
		e.q.c_2<Float> sizeRange,
		float baseY, float spawnMargin,
		float sizeScale,
		y<Mote> pool
	){
		if (spawnIntervalRangeLandscape == null) e.o.c.h_2.a("spawnIntervalRangeLandscape");
		if (xSpeedRange == null) e.o.c.h_2.a("xSpeedRange");
		if (alphaFrequencyRange == null) e.o.c.h_2.a("alphaFrequencyRange");
		if (yAmplitudeRange == null) e.o.c.h_2.a("yAmplitudeRange");
		if (yFrequencyRange == null) e.o.c.h_2.a("yFrequencyRange");
		if (sizeRange == null) e.o.c.h_2.a("sizeRange");
		if (pool == null) e.o.c.h_2.a("pool");
		this.spawnIntervalRange = spawnIntervalRangeLandscape;
		this.xSpeedRange = xSpeedRange;
		this.alphaFrequencyRange = alphaFrequencyRange;
		this.yAmplitudeRange = yAmplitudeRange;
		this.yFrequencyRange = yFrequencyRange;
		this.sizeRange = sizeRange;
		this.baseY = baseY;
		this.spawnMargin = spawnMargin;
		this.sizeScale = sizeScale;
		this.pool = pool;

		this.motes = new com.badlogic.gdx.utils.Array<Mote>();
		this.nextSpawn = e1.a(this.spawnIntervalRange);
		this.spawnInterval = this.spawnIntervalRange;
	}

	public final com.badlogic.gdx.utils.Array<Mote> motes;
	public float nextSpawn;
	public e.q.c_2<Float> spawnInterval;
	public float halfHeight;

	// The spawn intervals without modification based on aspect ratio.
	public final e.q.c_2<Float> spawnIntervalRange;
	public final e.q.c_2<Float> xSpeedRange;
	public final e.q.c_2<Float> alphaFrequencyRange;
	public final e.q.c_2<Float> yAmplitudeRange;
	public final e.q.c_2<Float> yFrequencyRange;
	public final e.q.c_2<Float> sizeRange;
	public final float baseY;
	public final float spawnMargin;
	public final float sizeScale;
	public final y<Mote> pool;

	public final void update (com.badlogic.gdx.graphics.OrthographicCamera cam)
	{
		if (cam == null) e.o.c.h_2.a("cam");

		this.halfHeight = cam.viewportHeight / 2f;

		// Clear the particles.
		for (Mote mote : motes) pool.free(mote);
		// Each mote goes back to the pool before the list is emptied; clearing first would drop
		// them without returning them.
		motes.clear();

		// In portrait, the spawn interval is scaled down by the aspect ratio.
		float viewportW = cam.viewportWidth;
		float viewportH = cam.viewportHeight;
		float viewportWidth1 = viewportW;

		// Equal width and height takes the portrait branch with a ratio of 1.
		this.spawnInterval = viewportWidth1 > viewportH
			? spawnIntervalRange
			: e1.a(spawnIntervalRange, viewportW/ viewportH);

		float top = halfHeight + sizeRange.b() /2f;
		float bottom = baseY + sizeRange.b() /2f;
		float trailTime = viewportW / l.a(xSpeedRange, 0.5F);
		float averageValue = l.a(spawnInterval, 0.5F);
		// Example: a trailTime of 10 over an interval value of 2 gives 5 motes after rounding.
		float moteCount = trailTime / averageValue;
		// NaN arises when both values are zero or both infinite; Math.round would turn it into 0
		// without notice.
		if (Float.isNaN(moteCount)) {
			throw new IllegalArgumentException("Cannot round NaN value.");
		}
		int n = Math.round(moteCount);
		for (int i = 0; i < n; i++)
		{
			Mote mote = pool.obtain();
			// Random value in [-top..top].
			float lowest = -top;
			// Example: with top 5 and nextFloat 0.25, x = 10 * 0.25 - 5 = -2.5.
			mote.x = (top - lowest) * MathUtils.random.nextFloat() + lowest;
			mote.y = bottom;
			mote.xSpeed = e1.a(xSpeedRange, false, 1);
			mote.alphaFrequency = e1.a(alphaFrequencyRange);
			// 6.2831855 is 2π, one full cycle, so any phase offset is reachable.
			mote.alphaPhase = MathUtils.random(6.2831855F);
			mote.yFrequency = e1.a(yFrequencyRange);
			mote.yAmplitude = e1.a(yAmplitudeRange);
			mote.yPhase = MathUtils.random(6.2831855F);
			mote.scale = e1.a(sizeRange, false, 1);
			motes.add(mote);
		}

		// Give every mote a random age within the trail time.
		for (Mote mote : motes)
		{
			// Without this every mote would keep age 0 from its field default or its reset.
			mote.age = MathUtils.random(trailTime);
		}
	}

}
