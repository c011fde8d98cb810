/*
 * Subclasses OrthographicCamera without adding any state or behaviour.
 */
package app.beat;

import com.badlogic.gdx.graphics.OrthographicCamera;

public class ScreenCamera extends OrthographicCamera {

  public ScreenCamera() {
  }
}
