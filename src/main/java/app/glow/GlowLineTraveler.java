package app.glow;

import a.c.a.o.t.k;

import com.tordevan.audioglow.core.Assets;

public class GlowLineTraveler {
    public float x;
    public float progress;
    public float scale;
    public float brightness;

    public a.c.a.o.b tint = new a.c.a.o.b();

    /**
     * @param position - The relative horizontal position of the glow line. Values range from 0 to 1 with 0 being on the
     *                 left and 1 being on the right.
     */
    public GlowLineTraveler(float position) {
        // Maps 0..1 onto the 17-unit span -8.5..8.5, e.g. 0.5 gives 0.
        this.x = position * 17f - 8.5f;
        this.progress = 0;
    }

    public void draw(k batch, Assets assets)
    {
        // The quad is centered on y 0, so a progress of 0 gives zero length.
        final float length = progress * scale * assets.glowLineTravelerHeight;
        final float width = assets.glowLineTravelerWidth * scale;
        tint.a(a.c.a.o.b.e);
        // Alpha is scale times brightness.
        tint.a(scale * brightness);
        batch.q.a(tint);
        batch.r = tint.b();
        batch.a(assets.glowLineTravelerRegion, x - width / 2, -length / 2, width, length);
    }
}
