/*
 * Contract for supplying an asset path prefix and a notice once assets finish loading.
 */
package app.assets;

public interface AssetListener {

    String getAssetPathPrefix();

    void onAssetsLoaded();
}
