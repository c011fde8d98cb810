package app.ether;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;

import common.util.RangeUtils;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.utils.Array;
import kotlin.ranges.ClosedRange;


// Spawns motes from a pool and lays them out for the current viewport.
public final class MoteSpawner
{
	public MoteSpawner (
		ClosedRange<Float> spawnIntervalRangeLandscape,
		ClosedRange<Float> xSpeedRange,
		ClosedRange<Float> alphaFrequencyRange,
		ClosedRange<Float> yAmplitudeRange,
		ClosedRange<Float> yFrequencyRange,
		ClosedRange<Float> sizeRange,
		float halfWidth, float alphaScale,
		float alphaPower,
		Pool<Mote> pool
	){
		this.spawnIntervalRange = spawnIntervalRangeLandscape;
		this.xSpeedRange = xSpeedRange;
		this.alphaFrequencyRange = alphaFrequencyRange;
		this.yAmplitudeRange = yAmplitudeRange;
		this.yFrequencyRange = yFrequencyRange;
		this.sizeRange = sizeRange;
		this.halfWidth = halfWidth;
		this.alphaScale = alphaScale;
		this.alphaPower = alphaPower;
		this.pool = pool;

		this.motes = new Array<Mote>();
		this.nextSpawn = RangeUtils.random(this.spawnIntervalRange);
		this.spawnInterval = this.spawnIntervalRange;
	}

	public final Array<Mote> motes;
	public float nextSpawn;
	public ClosedRange<Float> spawnInterval;
	public float halfHeight;

	// The spawn intervals without modification based on aspect ratio.
	public final ClosedRange<Float> spawnIntervalRange;
	public final ClosedRange<Float> xSpeedRange;
	public final ClosedRange<Float> alphaFrequencyRange;
	public final ClosedRange<Float> yAmplitudeRange;
	public final ClosedRange<Float> yFrequencyRange;
	public final ClosedRange<Float> sizeRange;
	public final float halfWidth;
	public final float alphaScale;
	public final float alphaPower;
	public final Pool<Mote> pool;

	public final void update (OrthographicCamera cam)
	{

		this.halfHeight = cam.viewportHeight / 2f;

		// Clear the particles.
		for (Mote mote : motes) pool.free(mote);
		// Each mote goes back to the pool before the list is emptied; clearing first would drop
		// them without returning them.
		motes.clear();

		// In portrait, the spawn interval is scaled down by the aspect ratio.
		float viewportW = cam.viewportWidth;
		float viewportH = cam.viewportHeight;

		// Equal width and height takes the portrait branch with a ratio of 1.
		this.spawnInterval = viewportW > viewportH
			? spawnIntervalRange
			: RangeUtils.scaled(spawnIntervalRange, viewportW/ viewportH);

		float spreadY = halfHeight + sizeRange.getEndInclusive() /2f;
		float startX = halfWidth + sizeRange.getEndInclusive() /2f;
		float trailTime = viewportW / RangeUtils.lerp(xSpeedRange, 0.5F);
		float averageValue = RangeUtils.lerp(spawnInterval, 0.5F);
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
			// Random value in [-spreadY..spreadY].
			float lowest = -spreadY;
			// Example: with spreadY 5 and nextFloat 0.25, centerY = 10 * 0.25 - 5 = -2.5.
			mote.centerY = (spreadY - lowest) * MathUtils.random.nextFloat() + lowest;
			mote.startX = startX;
			mote.xSpeed = RangeUtils.randomValue(xSpeedRange);
			mote.alphaFrequency = RangeUtils.random(alphaFrequencyRange);
			// 2π is one full cycle, so any phase offset is reachable.
			mote.alphaPhase = MathUtils.random(MathUtils.PI2);
			mote.yFrequency = RangeUtils.random(yFrequencyRange);
			mote.yAmplitude = RangeUtils.random(yAmplitudeRange);
			mote.yPhase = MathUtils.random(MathUtils.PI2);
			mote.scale = RangeUtils.randomValue(sizeRange);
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
