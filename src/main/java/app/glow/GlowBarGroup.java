package app.glow;

import app.beat.GradientQuad;

import a.c.a.o.t.m;

public class GlowBarGroup {
    public GradientQuad[] ends = new GradientQuad[2];
    public GradientQuad[] bars = new GradientQuad[16];

    public a.c.a.o.b tintA = new a.c.a.o.b();
    public a.c.a.o.b tintB = new a.c.a.o.b();

    public GlowBarGroup(m region){
        for (int i = 0; i < ends.length; i++){
            ends[i] = GradientQuad.create(1f, 3f, region, 1, 771);
        }
        for (int i = 0; i < bars.length; i++){
            bars[i] = GradientQuad.create(1f, 3f, region, 1, 771);
        }

        // Ends sit at ±8.5 and bars at -7.5 + i, so the 16 unit-spaced bars fill -7.5 to 7.5
        // between them.
        ends[0].setPosition(-8.5f, -1f, 0);

        ends[1].setPosition(8.5f, -1f, 0);
        // Rotated 180 so that end 1 mirrors end 0.
        ends[1].rotate(180);

        for (int i = 0; i < bars.length; i++){
            bars[i].setPosition(-7.5f + i, -1f, 0 );
        }
    }
}
