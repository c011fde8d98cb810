package app.beat;

import com.badlogic.gdx.utils.ObjectSet;

import ktx.assets.Asset;
import ktx.assets.ManagedAsset;

public abstract class DisposableManager implements com.badlogic.gdx.utils.Disposable {

    public final com.badlogic.gdx.assets.AssetManager manager;

    public final ObjectSet<Asset<?>> disposables;

    public final String filePrefix;

    public DisposableManager(String filePrefix) {
        this.manager = new com.badlogic.gdx.assets.AssetManager();
        this.filePrefix = filePrefix;
        this.disposables = new ObjectSet<>();
        com.badlogic.gdx.utils.Logger logger = this.manager.getLogger();
        logger.setLevel(1);
    }

    @Override
    public void dispose() {
        disposeAll();
    }

    /**
     * Each entry is released through its own manager. The list is not cleared, so a second
     * call repeats every release.
     */
    public final void disposeAll() {
        ObjectSet.ObjectSetIterator<Asset<?>> iterator = this.disposables.iterator();

        while(iterator.hasNext()) {
            ManagedAsset<?> asset = (ManagedAsset<?>) iterator.next();
            asset.getManager().unload(asset.getAssetDescriptor().fileName);
        }
    }

    public final void unsubscribeAll() {
        final ObjectSet.ObjectSetIterator<Asset<?>> iterator = disposables.iterator();

        while(iterator.hasNext()) {
            // Entries must be ManagedAsset instances, or the cast fails. They stay in the list after
            // removal from the manager.
            Object observer = iterator.next();
            manager.load(((ManagedAsset<?>) observer).getAssetDescriptor());
        }

    }
}
