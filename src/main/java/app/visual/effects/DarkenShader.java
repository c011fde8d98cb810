package app.visual.effects;

import a.c.a.o.o;
import a.c.a.o.u.h_2;
import a.c.a.o.u.j;
import a.c.a.o.v.m;

import com.badlogic.gdx.math.Matrix4;

/**
 * Fills meshes using the camera projection, a colour and a base darkness.
 */
public class DarkenShader implements j {
    public m shader;
    public o renderable;
    public float darkness;
    public a.c.a.o.b color = new a.c.a.o.b();

    public DarkenShader(m program, o renderable) {
        this.shader = program;
        this.renderable = renderable;
    }

    /**
     * Leaves the program untouched, so whoever supplied it must dispose it.
     */
    @Override
    public void dispose() {
    }

    public void a() {
    }

    @Override
    public void a(h_2 renderable) {
        this.shader.a(this.shader.a("u_worldTrans", m.s), renderable.a, false);
        a.c.a.o.u.o.b part = renderable.b;
        part.e.a(this.shader, part.b, part.c, part.d);
    }

    /**
     * Binds the program and sets per-frame uniforms. It must run before the per-renderable call,
     * and i() must follow.
     */
    @Override
    public void a(a.c.a.o.a_2 camera, a.c.a.o.u.r.e_2 context) {
        shader.j();
        m program = this.shader;
        Matrix4 matrix4 = camera.f;
        program.a(program.a("u_projTrans", m.s), matrix4, false);
        this.shader.a("u_color", this.color);
        this.shader.a("u_baseDarkness", this.darkness);
        context.a(515, 0.0f, 1.0f);
        context.a(1029);
        context.a(true, 770, 771);
        // Unit 0 here matches the u_texture sampler value set next.
        this.renderable.a(0);
        this.shader.a("u_texture", 0);
    }

    @Override
    public void i() {
        this.shader.i();
    }

    @Override
    public boolean b(h_2 renderable) {
        return true;
    }
}
