/*
 * Gives a libGDX Pool fresh Droplet instances whenever it has no freed one to hand out.
 */
package app.ether;

import com.badlogic.gdx.utils.Pool;

public final class DropletPool extends Pool {
  @Override
  public Object newObject() {
    return new Droplet();
  }
}
