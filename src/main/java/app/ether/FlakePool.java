/*
 * Supplies new FlakeSystem.Flake instances whenever the pool has none free.
 */
package app.ether;

import com.badlogic.gdx.utils.Pool;

public final class FlakePool extends Pool<FlakeSystem.Flake> {
	@Override
	public FlakeSystem.Flake newObject() {
		return new FlakeSystem.Flake();
	}
}
