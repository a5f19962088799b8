/*
 * Stand-in for Play Asset Delivery (com.google.android.play:asset-delivery, which no registry
 * serves): the library's class of this name, with only the members the app calls. The packs come
 * from a local folder instead of Google Play (see LocalAssetPackManager).
 */
package com.google.android.play.core.assetpacks;

/** The state of one pack at one moment (status codes in model.AssetPackStatus). */
public abstract class AssetPackState {

    public abstract String name();

    public abstract int status();

    public abstract int errorCode();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();

    static AssetPackState create(final String name, final int status, final int errorCode,
                                 final long bytesDownloaded, final long totalBytesToDownload) {
        return new AssetPackState() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public int status() {
                return status;
            }

            @Override
            public int errorCode() {
                return errorCode;
            }

            @Override
            public long bytesDownloaded() {
                return bytesDownloaded;
            }

            @Override
            public long totalBytesToDownload() {
                return totalBytesToDownload;
            }

            @Override
            public String toString() {
                return "AssetPackState{name=" + name + ", status=" + status + ", errorCode=" + errorCode
                        + ", bytesDownloaded=" + bytesDownloaded + ", totalBytesToDownload=" + totalBytesToDownload + "}";
            }
        };
    }
}
