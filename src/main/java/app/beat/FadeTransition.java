package app.beat;

import a.a.b.c.c_2;
import a.c.a.o.v.m;
import a.c.a.p.k;
import com.tordevan.audioglow.core.Assets;

public class FadeTransition implements a.c.a.s.e_2 {
    public c_2 effect;
    public VisualizerScreen settings;
    public float amount;
    public VisualRenderer.Style style;
    public final k screenCenter = new k();
    public boolean fadeIn;

    public FadeTransition(VisualizerScreen settings) {
        this.settings = settings;
        effect = new c_2();
        effect.b = true;
    }

    /**
     * Draws one frame of the transition. The amount argument drives the radius, not the amount
     * field. Example: halfDiagonal 500 and amount 0.5 give radius 262.5 and end 287.5.
     */
    public final void render(float amount, boolean user, Assets assets) {
        m sTransition = assets.sTransition;
        a.c.a.e_2 graphics = d.b.p.l.s_2;
        screenCenter.e = ((a.c.a.m.a.j) graphics).b;
        screenCenter.f = ((a.c.a.m.a.j) graphics).c;

        float halfDiagonal = screenCenter.a() / 2.0f;

        // Radius reaches 1.05 × halfDiagonal at amount 1, and end always sits 0.05 × halfDiagonal
        // beyond it.
        float radius = amount * (1.05f * halfDiagonal);
        float end = halfDiagonal * 0.05f + radius;

        sTransition.j();
        sTransition.a("u_color", 0f, 0f, 0f, 1f);
        // With a positive halfDiagonal, end exceeds radius. So user sends the edges in rising
        // order and otherwise in falling order.
        sTransition.a("u_edge0", user ? Math.min(radius, end) : Math.max(radius, end));
        sTransition.a("u_edge1", user ? Math.max(radius, end) : Math.min(radius, end));

        // The vector is reset to the screen size, then halved to get the center.
        a.c.a.e_2 graphics2 = d.b.p.l.s_2;
        screenCenter.e = ((a.c.a.m.a.j) graphics2).b;
        screenCenter.f = ((a.c.a.m.a.j) graphics2).c;
        screenCenter.b(0.5f);
        sTransition.a("u_screenCenter", screenCenter);

        this.effect.a(sTransition);

        sTransition.i();
    }

    @Override
    public void dispose() {
        effect.a.dispose();
    }
}
