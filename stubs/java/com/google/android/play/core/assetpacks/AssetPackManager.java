/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;

/** Fetches, cancels, removes and locates the app's asset packs. */
public interface AssetPackManager {

    /** The current states of the named packs. */
    Task<AssetPackStates> getPackStates(List<String> packNames);

    /** Starts downloading the named packs; the registered listeners see the states that follow. */
    Task<AssetPackStates> fetch(List<String> packNames);

    /** Stops the downloads of the named packs and returns their states. */
    AssetPackStates cancel(List<String> packNames);

    /** Deletes an installed pack. */
    Task<Void> removePack(String packName);

    /** Where the pack lies on disk, or null while it is not installed. */
    AssetPackLocation getPackLocation(String packName);

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);

    void clearListeners();

    /** Asks the user to allow downloads over a mobile network; answers an Activity result code. */
    Task<Integer> showCellularDataConfirmation(Activity activity);
}
