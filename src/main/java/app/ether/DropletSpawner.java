package app.ether;

import com.badlogic.gdx.utils.Pool;

import c.a.e1;

// Holds the droplet settings, the pool and the live droplets.
public final class DropletSpawner {
	public final e.q.c_2 < Float > travelRadiusRange;
	public final e.q.c_2 < Float > startYRange;
	public final e.q.c_2 < Float > sizeRange;
	public final e.q.c_2 < Float > spawnIntervalRange;
	public final e.q.c_2 < Float > lifeRange;
	public final e.q.c_2 < Float > horizontalRadiusScaleRange;
	public final e.q.c_2 < Float > fadePortionRange;

	public final float travelRadius;
	public final float spawnHeight;
	public final float gravity;
	public final y<Droplet> pool;
	public final com.badlogic.gdx.utils.Array < Droplet > drops;

	public float nextSpawn;

	public DropletSpawner (
		e.q.c_2 < Float > travelRadiusRange,
		e.q.c_2 < Float > startYRange,
		e.q.c_2 < Float > sizeRange,
		e.q.c_2 < Float > spawnIntervalRange,
		e.q.c_2 < Float > lifeRange,
		e.q.c_2 < Float > horizontalRadiusScaleRange,
		e.q.c_2 < Float > fadePortionRange,
		float travelRadius, float spawnHeight,
		float gravity,
		y<Droplet> pool
	) {
		// Each check reports the parameter name, and all run before any field is assigned.
		if (travelRadiusRange == null) e.o.c.h_2.a("travelRadiusRange");
		if (startYRange == null) e.o.c.h_2.a("startYRange");
		if (sizeRange == null) e.o.c.h_2.a("sizeRange");
		if (spawnIntervalRange == null) e.o.c.h_2.a("spawnIntervalRange");
		if (lifeRange == null) e.o.c.h_2.a("lifeRange");
		if (horizontalRadiusScaleRange == null) e.o.c.h_2.a("horizontalRadiusScaleRange");
		if (fadePortionRange == null) e.o.c.h_2.a("fadePortionRange");
		if (pool == null) e.o.c.h_2.a("pool");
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
		this.nextSpawn = e1.a(this.spawnIntervalRange);
	}
}
