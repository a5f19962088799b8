/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

/** Where an installed pack lies on disk. */
public abstract class AssetPackLocation {

    /** A model.AssetPackStorageMethod value. */
    public abstract int packStorageMethod();

    /** The pack's folder. */
    public abstract String path();

    /** The folder holding the pack's files (its assets), inside path(). */
    public abstract String assetsPath();

    /** The library's value implementation, which the app bundles as unnamed.AssetPackLocation. */
    static AssetPackLocation create(int packStorageMethod, String path, String assetsPath) {
        return new unnamed.AssetPackLocation(packStorageMethod, path, assetsPath);
    }
}
