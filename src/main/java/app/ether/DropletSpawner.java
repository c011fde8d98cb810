/*
 * Bundles the tuning ranges and scalar settings for droplets with a caller-supplied droplet pool
 * and an initially empty list of live droplets. All configuration fields are final; nextSpawn is
 * the only mutable one, seeded once in the constructor from the spawn interval range.
 */
package app.ether;

import com.badlogic.gdx.utils.Pool;

import common.util.RangeUtils;
import com.badlogic.gdx.utils.Array;
import kotlin.ranges.ClosedRange;

// Holds the droplet settings, the pool and the live droplets.
public final class DropletSpawner {
	public final ClosedRange<Float> travelRadiusRange;
	public final ClosedRange<Float> startYRange;
	public final ClosedRange<Float> sizeRange;
	public final ClosedRange<Float> spawnIntervalRange;
	public final ClosedRange<Float> lifeRange;
	public final ClosedRange<Float> horizontalRadiusScaleRange;
	public final ClosedRange<Float> fadePortionRange;

	public final float travelRadius;
	public final float alphaScale;
	public final float alphaPower;
	public final Pool<Droplet> pool;
	/**
	 * Created here and empty at first, unlike the pool, which the caller passes in and may share
	 * with other code.
	 */
	public final Array < Droplet > drops;

	public float nextSpawn;

	public DropletSpawner (
		ClosedRange<Float> travelRadiusRange,
		ClosedRange<Float> startYRange,
		ClosedRange<Float> sizeRange,
		ClosedRange<Float> spawnIntervalRange,
		ClosedRange<Float> lifeRange,
		ClosedRange<Float> horizontalRadiusScaleRange,
		ClosedRange<Float> fadePortionRange,
		float travelRadius, float alphaScale,
		float alphaPower,
		Pool<Droplet> pool
	) {
		this.travelRadiusRange = travelRadiusRange;
		this.startYRange = startYRange;
		this.sizeRange = sizeRange;
		this.spawnIntervalRange = spawnIntervalRange;
		this.lifeRange = lifeRange;
		this.horizontalRadiusScaleRange = horizontalRadiusScaleRange;
		this.fadePortionRange = fadePortionRange;
		this.travelRadius = travelRadius;
		this.alphaScale = alphaScale;
		this.alphaPower = alphaPower;
		this.pool = pool;
		this.drops = new Array<Droplet>();
		// Must come after the spawnIntervalRange assignment, since it reads that field rather than
		// the parameter.
		this.nextSpawn = RangeUtils.random(this.spawnIntervalRange);
	}
}
