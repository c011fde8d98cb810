package app.beat;

import com.badlogic.gdx.utils.ObjectSet;

import ktx.assets.Asset;
import ktx.assets.ManagedAsset;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Logger;

public abstract class DisposableManager implements Disposable {

    public final AssetManager manager;

    public final ObjectSet<Asset<?>> assets;

    public final String basePath;

    public DisposableManager(String basePath) {
        this.manager = new AssetManager();
        this.basePath = basePath;
        this.assets = new ObjectSet<>();
        Logger logger = this.manager.getLogger();
        logger.setLevel(1);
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

    public final void unsubscribeAll() {
        final ObjectSet.ObjectSetIterator<Asset<?>> iterator = assets.iterator();

        while(iterator.hasNext()) {
            // Entries must be ManagedAsset instances, or the cast fails. They stay in the list after
            // removal from the manager.
            Object observer = iterator.next();
            manager.load(((ManagedAsset<?>) observer).getAssetDescriptor());
        }

    }
}
