package app.glow;

import a.c.a.m.a.h_2;
import a.c.a.o.v.m;

import com.tordevan.audioglow.core.Assets;

import d.b.p.l;

public class GlowRenderer implements a.c.a.o.u.l.d_2, a.c.a.s.e_2 {

    public a.c.a.o.a_2 host;
    public m shader;
    public Assets assets;
    public float opacity;

    public GlowRenderer(a.c.a.o.a_2 host) {
        this.host = host;
    }

    @Override
    public void j() {
        // assets is not set by the constructor. It must be assigned before j runs, or this throws
        // NullPointerException.
        shader = assets.sGlowAdditive;
        shader.j();
        shader.a(shader.a("u_projTrans", m.s), host.f, false);
        shader.a("u_texture", 0);
        shader.a("u_opaqueness", opacity);
        ((h_2) l.w).j(2929); // GL_DEPTH_TEST
        ((h_2) l.w).l(3042); // GL_BLEND
    }

    @Override
    public void k() {
        shader.i();
    }

    @Override
    public void dispose() {
    }

    @Override
    public int a(a.c.a.o.u.l.a_2 renderable) {
        // Every renderable gets the same value, 0.
        return 0;
    }

    @Override
    public void a(int renderableIndex, a.c.a.s.a_2<a.c.a.o.u.l.a_2> sortedRenderables) {

    }

    @Override
    public m a(int renderableIndex) {
        // Returns the same shader for every index. It stays null until j has run.
        return this.shader;
    }

    @Override
    public void b(int renderableIndex) {

    }
}
