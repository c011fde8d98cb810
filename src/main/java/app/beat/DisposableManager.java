package app.beat;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.ObjectSet;

import ktx.assets.Asset;
import ktx.assets.ManagedAsset;

public abstract class DisposableManager implements Disposable {

    public final AssetManager manager;

    public final ObjectSet<Asset<?>> assets;

    public final String basePath;

    public DisposableManager(String basePath) {
        this.manager = new AssetManager();
        this.basePath = basePath;
        this.assets = new ObjectSet<>();
        this.manager.getLogger().setLevel(Logger.ERROR);
    }

    @Override
    public void dispose() {
        unloadAll();
    }

    /**
     * Each entry is released through its own manager. The list is not cleared, so a second
     * call repeats every release.
     */
    public final void unloadAll() {
        ObjectSet.ObjectSetIterator<Asset<?>> iterator = this.assets.iterator();

        while(iterator.hasNext()) {
            ManagedAsset<?> asset = (ManagedAsset<?>) iterator.next();
            asset.getManager().unload(asset.getAssetDescriptor().fileName);
        }
    }

    public final void reloadAll() {
        final ObjectSet.ObjectSetIterator<Asset<?>> iterator = assets.iterator();

        while(iterator.hasNext()) {
            // Entries must be ManagedAsset instances, or the cast fails. They stay in the list after
            // removal from the manager.
            Object asset = iterator.next();
            manager.load(((ManagedAsset<?>) asset).getAssetDescriptor());
        }

    }
}
