/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

/** Gives the app its AssetPackManager. */
public final class AssetPackManagerFactory {
    private AssetPackManagerFactory() {
    }

    public static AssetPackManager getInstance(Context context) {
        return new LocalAssetPackManager(context.getApplicationContext());
    }
}
