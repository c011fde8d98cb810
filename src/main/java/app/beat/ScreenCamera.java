package app.beat;

import com.badlogic.gdx.math.Matrix4;

/**
 * Adds no state or behaviour to its superclass.
 */
public class ScreenCamera extends a.c.a.o.j {

  public ScreenCamera() {
    new Matrix4();
    new Matrix4();
    Object firstAxis = a.c.a.p.l.h;
    Object secondAxis = a.c.a.p.l.h;
  }
}
