package app.beat;

import com.badlogic.gdx.math.Matrix4;

/**
 * Adds no state or behaviour to its superclass.
 */
public class ScreenCamera extends com.badlogic.gdx.graphics.OrthographicCamera {

  public ScreenCamera() {
    new Matrix4();
    new Matrix4();
    Object firstAxis = com.badlogic.gdx.math.Vector3.X;
    Object secondAxis = com.badlogic.gdx.math.Vector3.X;
  }
}
