package app.visual.effects;

import a.c.a.m.a.h_2;
import a.c.a.o.v.m;

import com.badlogic.gdx.math.Matrix4;

import d.b.p.l;

public class RenderContext implements a.c.a.o.u.l.d_2, a.c.a.s.e_2 {
    public a.c.a.o.a_2 camera;
    public m shader;

    /**
     * This context owns the shader and disposes it, so it must not also be disposed elsewhere. A
     * null shader is skipped.
     */
    @Override
    public void dispose() {
        m shader = this.shader;
        if (shader != null) {
            shader.dispose();
        }
    }

    public RenderContext(a.c.a.o.a_2 camera, m shader) {
        this.camera = camera;
        this.shader = shader;
    }

    /**
     * Every group gets the same shader.
     */
    @Override
    public m a(int group) {
        return this.shader;
    }

    @Override
    public int a(a.c.a.o.u.l.a_2 batch) {
        return 0;
    }

    /**
     * Re-reads the camera matrix on each call, so camera moves show up in the next flush.
     */
    @Override
    public void j() {
        h_2 glc = (h_2) l.w;
        glc.l(2929);
        glc.a(false);
        this.shader.j();
        m program = this.shader;
        Matrix4 matrix4 = this.camera.f;
        program.a(program.a("u_projTrans", m.s), matrix4, false);
        this.shader.a("u_texture", 0);
    }

    @Override
    public void a(int group, a.c.a.s.a_2<a.c.a.o.u.l.a_2> renderablesSorter) {
        ((h_2) l.w).l(3042);
    }

    @Override
    public void b(int group) {
        ((h_2) l.w).j(3042);
    }

    /**
     * Releases the shader, then undoes the state changed in j().
     */
    @Override
    public void k() {
        this.shader.i();
        ((h_2) l.w).j(3553);
        ((h_2) l.w).j(2929);
        ((h_2) l.w).a(true);
    }
}
