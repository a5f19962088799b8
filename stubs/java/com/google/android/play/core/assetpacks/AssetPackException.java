/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import com.google.android.play.core.assetpacks.model.AssetPackErrorCode;

/** A failed asset pack request, with its AssetPackErrorCode. */
public class AssetPackException extends ApiException {
    private final int errorCode;

    AssetPackException(int errorCode) {
        super(new Status(errorCode, "Asset Pack Download Error(" + errorCode + "): " + describe(errorCode)));
        this.errorCode = errorCode;
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case AssetPackErrorCode.PACK_UNAVAILABLE:
                return "The requested pack is not available.";
            case AssetPackErrorCode.NETWORK_ERROR:
                return "Network error. Unable to obtain the asset pack details.";
            default:
                return "Unknown error downloading an asset pack.";
        }
    }

    public int getErrorCode() {
        return errorCode;
    }
}
