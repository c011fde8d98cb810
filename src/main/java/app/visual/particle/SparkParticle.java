package app.visual.particle;

import a.c.a.p.d_2;
import a.c.a.p.f_2;
import a.c.a.s.y;

public final class SparkParticle implements y.a_2 {
    public float baseX;
    public float phaseSpeed;
    public float rotationSpeed;
    public float phaseOffset;
    public boolean flipped;
    public float lifetime = 1.0f;
    public float elapsed;
    public float phase;
    public float xPosition;
    public float alpha;
    public float size;
    public float rotation;
    public float scaleX = 1;
    public float scaleY = 1;
    public float range = 100.0f;

    /**
     * Re-randomises a particle for reuse and runs from the constructor too. rotation, baseX and
     * xPosition carry over, and lifetime stays as it was.
     */
    @Override
    public void a() {
        this.elapsed = 0.0f;
        this.phase = f_2.a() * 360.0f;
        float speedFactor = f_2.b();
        this.phaseSpeed = f_2.b(5.625f, 8.4f, f_2.a()) * speedFactor;
        this.rotationSpeed = f_2.b(40.0f, 68.0f, f_2.a());
        this.phaseOffset = f_2.a() * 360.0f;
        this.alpha = 0.0f;
        float sizeFactor = f_2.b();
        this.size = f_2.a() * sizeFactor * 0.45f * 100.0f;
        this.flipped = f_2.a_4.nextBoolean();
        // range takes its sign from flipped.
        this.range = this.flipped ? -100.0f : 100.0f;
        this.scaleX = f_2.b(0.7f, 1.0f, f_2.a());
        this.scaleY = f_2.b(0.7f, 1.0f, f_2.a());
    }

    public SparkParticle() {
        this.a();
    }

    public boolean update(float delta) {
        this.elapsed += delta;
        this.rotation += this.rotationSpeed * delta;
        this.phase += this.phaseSpeed * delta;
        this.xPosition = this.baseX + (f_2.e((30.0f * this.elapsed) + this.phaseOffset) * 10.0f);
        if (this.flipped) {
            this.xPosition = this.xPosition + 100.0f;
        }
        float t = this.elapsed / this.lifetime;
        // Ramps up over the first tenth of life, holds at 1, and ramps down over the last quarter.
        // It is 0 once lifetime is reached.
        float intensity = t >= 1.0f ? 0.0f : t < 0.1f ? d_2.d.a(t / 0.1f) : t > 0.75f ? d_2.d.a((1.0f - t) / 0.25f) : 1.0f;
        this.alpha = intensity * 0.6f;
        // True once elapsed reaches lifetime. With the default lifetime 1, elapsed 0.5 gives alpha
        // 0.6 and false.
        return t >= 1.0f;
    }
}
