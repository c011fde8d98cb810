/*
 * Annotated public fields of listener objects are filled with loaded assets through a fixed call
 * order. load(listener) queues every annotated path with the base manager and remembers the
 * listener. finishLoading then blocks until the queue is empty, writes each asset into its field
 * and notifies each pending listener once. unload(listener) drops a pending listener and releases
 * its loaded paths.
 */
package app.assets;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.lang.reflect.Field;

/**
 * An AssetManager that loads the {@link AssetRef} fields of an {@link AssetListener}: each path
 * under the listener's prefix, with the listener's field named by the parameter key as the loader
 * parameters. finishLoading sets the fields and tells the listener.
 */
public class ContainerAssetManager extends AssetManager {
    /**
     * Listeners queued by load that have not been notified yet; finishLoading empties it.
     */
    private final Array<AssetListener> loading = new Array<>();

    public synchronized void load(AssetListener listener) {
        // getFields returns only public fields, inherited ones included, so annotated non-public
        // fields are never loaded.
        for (Field field : listener.getClass().getFields()) {
            AssetRef ref = field.getAnnotation(AssetRef.class);
            if (ref == null) continue;
            AssetLoaderParameters parameters = null;
            try {
                // An empty key passes null, which gives the loader's default parameters.
                if (!ref.parameter().isEmpty())
                    parameters = (AssetLoaderParameters) listener.getClass().getField(ref.parameter()).get(listener);
            } catch (ReflectiveOperationException e) {
                throw new GdxRuntimeException("No parameter " + ref.parameter() + " for " + ref.value(), e);
            }
            // The path built here must match the one finishLoading builds, so the prefix must not
            // change in between.
            load(listener.getAssetPathPrefix() + ref.value(), (Class) field.getType(), parameters);
        }
        // A listener with no annotated fields is still added, so it still gets onAssetsLoaded.
        loading.add(listener);
    }

    public synchronized void unload(AssetListener listener) {
        // true compares by identity, not equals.
        loading.removeValue(listener, true);
        for (Field field : listener.getClass().getFields()) {
            AssetRef ref = field.getAnnotation(AssetRef.class);
            String path = ref == null ? null : listener.getAssetPathPrefix() + ref.value();
            if (path != null && isLoaded(path)) unload(path);
        }
    }

    @Override
    public void finishLoading() {
        // The base call blocks until every queued asset is loaded, so get below finds each path.
        super.finishLoading();
        for (AssetListener listener : loading) {
            for (Field field : listener.getClass().getFields()) {
                AssetRef ref = field.getAnnotation(AssetRef.class);
                if (ref == null) continue;
                try {
                    field.set(listener, get(listener.getAssetPathPrefix() + ref.value(), field.getType()));
                } catch (IllegalAccessException e) {
                    throw new GdxRuntimeException(e);
                }
            }
            listener.onAssetsLoaded();
        }
        // Cleared after the loop so a later finishLoading does not notify the same listeners
        // again.
        loading.clear();
    }
}
