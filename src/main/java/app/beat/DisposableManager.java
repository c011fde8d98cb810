package app.beat;

import com.badlogic.gdx.utils.ObjectSet;

import kotlin.jvm.internal.Intrinsics;

public abstract class DisposableManager implements com.badlogic.gdx.utils.Disposable {

    public final com.badlogic.gdx.assets.AssetManager manager;

    public final w<f.a.a_2<?>> disposables;

    public final String filePrefix;

    public DisposableManager(String filePrefix) {
        this.manager = new com.badlogic.gdx.assets.AssetManager();
        this.filePrefix = filePrefix;
        this.disposables = new ObjectSet<>();
        com.badlogic.gdx.utils.Logger logger = this.manager.l_2;
        logger.b = 1;
    }

    @Override
    public void dispose() {
        disposeAll();
    }

    /**
     * Each entry is released through its own a_4 reference. The list is not cleared, so a second
     * call repeats every release.
     */
    public final void disposeAll() {
        w.a_2 iterator = this.disposables.iterator();

        while(iterator.hasNext()) {
            f.a.b asset = (f.a.b) iterator.next();
            asset.a_4.g(asset.b.a);
        }
    }

    public final void unsubscribeAll() {
        final w.a_2 iterator = disposables.iterator();

        while(iterator.hasNext()) {
            // Entries must be f.a.b instances, or the cast fails. They stay in the list after
            // removal from the manager.
            Object observer = iterator.next();
            manager.b(((f.a.b) observer).b);
        }

    }
}
