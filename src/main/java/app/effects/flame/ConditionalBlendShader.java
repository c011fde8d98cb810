package app.effects.flame;

import a.c.a.o.v.m;

import com.badlogic.gdx.math.Matrix4;

import d.b.p.l;

public class ConditionalBlendShader implements a.c.a.o.u.l.d_2 {

    public a.c.a.o.a_2 viewport;
    public m shader;
    public Matrix4 transform;
    public boolean blendEnabled = true;

    @Override
    public void j() {
        ((a.c.a.m.a.h_2) l.w).f(6406, 771);
        shader.j();
        // With no viewport, the matrix set up in the constructor is used. A new Matrix4 is the
        // identity.
        shader.a(shader.a("u_projTrans", m.s), viewport == null ? transform : viewport.f, false);
        shader.a("u_texture", 0);
    }

    public ConditionalBlendShader(a.c.a.o.a_2 viewport, m shader) {
        this.transform = new Matrix4();
        this.viewport = viewport;
        this.shader = shader;
    }

    @Override
    public int a(a.c.a.o.u.l.a_2 renderable) {
        // All renderables share pass 0.
        return 0;
    }

    @Override
    public m a(int renderableIndex) {
        return shader;
    }

    @Override
    public void a(int i, a.c.a.s.a_2<a.c.a.o.u.l.a_2> renderableArray) {
        // 3042 = GL_BLEND
        if (blendEnabled) {
            ((a.c.a.m.a.h_2) l.w).l(3042);
        } else {
            ((a.c.a.m.a.h_2) l.w).j(3042);
        }
    }

    @Override
    public void b(int i) {
        ((a.c.a.m.a.h_2) l.w).j(3042);
        }

    @Override
    public void k() {
        shader.i();
    }
}
