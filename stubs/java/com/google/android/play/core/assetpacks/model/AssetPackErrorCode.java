/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks.model;

/** Values of AssetPackState.errorCode() and AssetPackException.getErrorCode(). */
public @interface AssetPackErrorCode {
    int NO_ERROR = 0;
    /** The pack is not offered. */
    int PACK_UNAVAILABLE = -2;
    /** The packs cannot be reached. */
    int NETWORK_ERROR = -6;
    int INTERNAL_ERROR = -100;
}
