/*
 * Singleton property object for the static float Settings.eq_valueScale. b returns the current
 * value boxed, set converts any Number to float, and d and f give the field name and its getter
 * signature.
 */
package app.visualizer;

import app.beat.Settings;

import e.o.c.j;
import e.o.c.o;
import e.r.d_2;
import e.r.f_2;

public final class EqValueScaleProperty extends j {
    public static final f_2 INSTANCE = new EqValueScaleProperty();

    @Override
    public Object b() {
        return Settings.eq_valueScale;
    }

    @Override
    public String d() {
        return "eq_valueScale";
    }

    @Override
    public d_2 e() {
        return o.a(Settings.class);
    }

    @Override
    public String f() {
        return "getEq_valueScale()F";
    }

    @Override
    public void set(Object obj) {
        Settings.eq_valueScale = ((Number) obj).floatValue();
    }
}
