package app.visual.effects;

import a.c.a.o.j;
import a.c.a.o.t.k;
import a.c.a.o.t.l;
import a.c.a.o.v.m;
import a.c.a.s.y;

import java.util.Random;

public class MistEffect implements a.c.a.s.e_2 {
    /**
     * SIZES[1] sets both the particle array size and the wrapper built in the constructor.
     */
    public static final int[] SIZES = {5, 10};
    public k shader;
    public float time = 0.0f;
    public Random random = new Random();
    public j modelBatch = new j();
    public a.c.a.s.a_2<MistParticle> particles = new a.c.a.s.a_2<>(true, SIZES[1]);
    public y<MistParticle> particlePool = new ParticlePool();

    public static class ParticlePool extends y<MistParticle> {
        @Override
        public MistParticle newObject() {
            return new MistParticle();
        }
    }

    public MistEffect(m shader) {
        this.shader = new k(SIZES[1], shader);
        this.shader.c();
        this.shader.a(1, 771);
        this.shader.a(0.2f, 0.2f, 0.2f, 0.3f);
    }

    /**
     * f 0 gives a and f 1 gives b. Values outside 0–1 extrapolate.
     */
    public static final float lerp(float a, float b, float f) {
        return ((b - a) * f) + a;
    }

    public static class MistParticle implements y.a_2 {
        public a.c.a.p.k position = new a.c.a.p.k();
        public l.b region;
        public float alpha;

        /**
         * Pool reset clears only region. position and alpha keep their previous values.
         */
        @Override
        public void a() {
            region = null;
        }
    }

    @Override
    public void dispose() {
        this.shader.dispose();
    }
}
