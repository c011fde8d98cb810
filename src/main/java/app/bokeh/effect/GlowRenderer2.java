package app.bokeh.effect;

import a.c.a.m.a.h_2;
import a.c.a.o.v.m;

import android.opengl.GLES20;

import com.tordevan.audioglow.core.Assets;

import d.b.p.l;

/**
 * Serves one vertex-colour shader for everything: every renderable maps to program 0, and a(int)
 * returns that same shader.
 */
public class GlowRenderer2 implements a.c.a.o.u.l.d_2, a.c.a.s.e_2 {
    public m shader;
    public Assets assets;
    public a.c.a.o.a_2 camera;

    @Override
    public void j() {

        // The shader is read from assets on each call, so assets must be assigned before the first
        // draw. BokehScreen sets it right after construction.
        shader = assets.sVertexColor;
        shader.j();
        shader.a(shader.a("u_projTrans", m.s), camera.f, false);

        ((h_2) l.w).j(GLES20.GL_DEPTH_TEST);
        ((h_2) l.w).j(GLES20.GL_BLEND);
    }

    public GlowRenderer2(a.c.a.o.a_2 camera) {
        this.camera = camera;
    }

    @Override
    public int a(a.c.a.o.u.l.a_2 renderable) {
        return 0;
    }

    @Override
    public m a(int program) {
        return shader;
    }

    @Override
    public void a(int program, a.c.a.s.a_2<a.c.a.o.u.l.a_2> renderables) {
    }

    @Override
    public void b(int program) {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void k() {
        shader.i();
    }
}
