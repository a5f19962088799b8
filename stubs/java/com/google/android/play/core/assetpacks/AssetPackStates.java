/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

import java.util.Collections;
import java.util.Map;

/** The states of the packs a request named, by pack name. */
public abstract class AssetPackStates {

    public abstract long totalBytes();

    public abstract Map<String, AssetPackState> packStates();

    static AssetPackStates create(final long totalBytes, Map<String, AssetPackState> packStates) {
        final Map<String, AssetPackState> states = Collections.unmodifiableMap(packStates);
        return new AssetPackStates() {
            @Override
            public long totalBytes() {
                return totalBytes;
            }

            @Override
            public Map<String, AssetPackState> packStates() {
                return states;
            }
        };
    }
}
