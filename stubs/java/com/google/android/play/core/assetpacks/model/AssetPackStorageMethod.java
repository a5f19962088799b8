/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks.model;

/** Values of AssetPackLocation.packStorageMethod(). */
public @interface AssetPackStorageMethod {
    /** The pack is a folder of files (AssetPackLocation.path() and assetsPath()). */
    int STORAGE_FILES = 0;
}
