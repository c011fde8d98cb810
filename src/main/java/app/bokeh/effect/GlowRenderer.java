package app.bokeh.effect;

import a.c.a.m.a.h_2;
import a.c.a.o.v.m;

import com.tordevan.audioglow.core.Assets;

import d.b.p.l;

public class GlowRenderer implements a.c.a.o.u.l.d_2, a.c.a.s.e_2 {

    public m shader;
    public Assets assets;
    public a.c.a.o.a_2 camera;
    public boolean useInverse;

    public GlowRenderer(a.c.a.o.a_2 camera) {
        this.camera = camera;
    }

    @Override
    public void b(int renderableGroup) {

    }

    @Override
    public int a(a.c.a.o.u.l.a_2 sprite) {
        return 0;
    }

    @Override
    public void a(int renderableGroup, a.c.a.s.a_2<a.c.a.o.u.l.a_2> renderables) {

    }

    @Override
    public void j() {
        // The shader is chosen on each call, so a change to useInverse applies from the next call.
        // The constructor does not set assets; it must be assigned before this runs.
        shader = useInverse ? assets.sGlowPremultiplyInverse : assets.sGlowPremultiply;
        shader.j();
        shader.a(shader.a("u_projTrans", m.s), camera.f, false);
        shader.a("u_texture", 0);
        ((h_2) l.w).j(2929);
        ((h_2) l.w).l(3042);
    }

    @Override
    public m a(int renderableGroup) {
        return shader;
    }

    @Override
    public void dispose() {

    }

    @Override
    public void k() {
        shader.i();

    }
}
