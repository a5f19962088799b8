/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

/** Told of each state change of the packs being fetched (on the main thread). */
public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
