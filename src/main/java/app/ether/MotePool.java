/*
 * Gives a libGDX Pool fresh Mote instances whenever it has no freed one to hand out.
 */
package app.ether;

import com.badlogic.gdx.utils.Pool;

public final class MotePool extends Pool {
  @Override
  public Object newObject() {
    return new Mote();
  }
}
