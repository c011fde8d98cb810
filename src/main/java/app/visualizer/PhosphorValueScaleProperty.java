/*
 * Singleton property object wrapping the static float Settings.phosphor_valueScale. b returns it
 * boxed, set converts any Number, even an Integer, to float, and d and f give its name and getter
 * signature.
 */
package app.visualizer;

import app.beat.Settings;

import e.o.c.j;
import e.o.c.o;
import e.r.d_2;
import e.r.f_2;

public final class PhosphorValueScaleProperty extends j {
    public static final f_2 INSTANCE = new PhosphorValueScaleProperty();

    @Override
    public Object b() {
        return Settings.phosphor_valueScale;
    }

    @Override
    public String d() {
        return "phosphor_valueScale";
    }

    @Override
    public d_2 e() {
        return o.a(Settings.class);
    }

    @Override
    public String f() {
        return "getPhosphor_valueScale()F";
    }

    @Override
    public void set(Object obj) {
        Settings.phosphor_valueScale = ((Number) obj).floatValue();
    }
}
