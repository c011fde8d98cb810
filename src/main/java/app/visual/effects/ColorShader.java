package app.visual.effects;

import a.c.a.o.u.h_2;
import a.c.a.o.u.j;
import a.c.a.o.v.m;

import com.badlogic.gdx.math.Matrix4;

/**
 * Fills meshes with one uniform colour using the camera projection.
 */
public class ColorShader implements j {
    public m shader;
    public a.c.a.o.b color = new a.c.a.o.b();

    public ColorShader(m program) {
        this.shader = program;
    }

    /**
     * Leaves the program to its supplier to dispose.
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
        // Draw with primitive type 3 temporarily, then restore the original.
        int primitiveType = part.b;
        part.b = 3;
        part.e.a(this.shader, part.b, part.c, part.d);
        part.b = primitiveType;
    }

    /**
     * Binds the program and sets the projection and colour. It must run before drawing
     * renderables, and i() must follow.
     */
    @Override
    public void a(a.c.a.o.a_2 camera, a.c.a.o.u.r.e_2 context) {
        shader.j();
        m program = this.shader;
        Matrix4 matrix4 = camera.f;
        program.a(program.a("u_projTrans", m.s), matrix4, false);
        this.shader.a("u_color", this.color);
        context.a(515, 0.0f, 1.0f);
        context.a(1029);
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
