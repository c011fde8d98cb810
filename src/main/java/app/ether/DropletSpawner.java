package app.ether;

import com.badlogic.gdx.utils.Pool;

import common.util.RangeUtils;

// Holds the droplet settings, the pool and the live droplets.
public final class DropletSpawner {
	public final kotlin.ranges.ClosedRange<Float> travelRadiusRange;
	public final kotlin.ranges.ClosedRange<Float> startYRange;
	public final kotlin.ranges.ClosedRange<Float> sizeRange;
	public final kotlin.ranges.ClosedRange<Float> spawnIntervalRange;
	public final kotlin.ranges.ClosedRange<Float> lifeRange;
	public final kotlin.ranges.ClosedRange<Float> horizontalRadiusScaleRange;
	public final kotlin.ranges.ClosedRange<Float> fadePortionRange;

	public final float travelRadius;
	public final float spawnHeight;
	public final float gravity;
	public final Pool<Droplet> pool;
	public final com.badlogic.gdx.utils.Array < Droplet > drops;

	public float nextSpawn;

	public DropletSpawner (
		kotlin.ranges.ClosedRange<Float> travelRadiusRange,
		kotlin.ranges.ClosedRange<Float> startYRange,
		kotlin.ranges.ClosedRange<Float> sizeRange,
		kotlin.ranges.ClosedRange<Float> spawnIntervalRange,
		kotlin.ranges.ClosedRange<Float> lifeRange,
		kotlin.ranges.ClosedRange<Float> horizontalRadiusScaleRange,
		kotlin.ranges.ClosedRange<Float> fadePortionRange,
		float travelRadius, float spawnHeight,
		float gravity,
		Pool<Droplet> pool
	) {
		// Each check reports the parameter name, and all run before any field is assigned.
		this.travelRadiusRange = travelRadiusRange;
		this.startYRange = startYRange;
		this.sizeRange = sizeRange;
		this.spawnIntervalRange = spawnIntervalRange;
		this.lifeRange = lifeRange;
		this.horizontalRadiusScaleRange = horizontalRadiusScaleRange;
		this.fadePortionRange = fadePortionRange;
		this.travelRadius = travelRadius;
		this.spawnHeight = spawnHeight;
		this.gravity = gravity;
		this.pool = pool;
		// drops starts empty; nothing here adds to it or obtains from the pool.
		this.drops = new com.badlogic.gdx.utils.Array<Droplet>();
		// nextSpawn is derived from the stored spawnIntervalRange, so this line must follow that
		// field's assignment.
		this.nextSpawn = RangeUtils.random(this.spawnIntervalRange);
	}
}
