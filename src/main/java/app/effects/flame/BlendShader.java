package app.effects.flame;

import a.c.a.o.v.m;

import com.badlogic.gdx.math.Matrix4;

import d.b.p.l;

public class BlendShader implements a.c.a.o.u.l.d_2 {

    public a.c.a.o.a_2 viewport;
    public m shader;
    public Matrix4 transform;
    public float alpha;

    public BlendShader(a.c.a.o.a_2 viewport, m shader) {
        transform = new Matrix4();
        this.viewport = viewport;
        this.shader = shader;
    }

    @Override
    public int a(a.c.a.o.u.l.a_2 renderable) {
        // Every renderable goes to pass 0 with the one shader.
        return 0;
    }

    @Override
    public m a(int renderableIndex) {
        return shader;
    }

    @Override
    public void a(int renderableIndex, a.c.a.s.a_2<a.c.a.o.u.l.a_2> renderableArray) {
        // 3042 = GL_BLEND
        ((a.c.a.m.a.h_2) l.w).l(3042);
    }

    @Override
    public void j() {
        transform.b(viewport.f);
        transform.rotate(0,0,1,alpha);
        shader.j();
        // Uniform names must match the shader source.
        shader.a(shader.a("u_projTrans", m.s), transform, false);
        shader.a("u_texture", 0);
    }

    @Override
    public void b(int renderableIndex) {
        ((a.c.a.m.a.h_2) l.w).j(3042);
    }

    @Override
    public void k() {
        shader.i();
    }
}
