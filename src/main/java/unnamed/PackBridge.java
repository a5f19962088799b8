package unnamed;

/**
 * The photo packs (pack1, pack2) as the screens reach them. AndroidLauncher implements it over the
 * asset pack manager and hands itself in as ScreenManager.assetPacks; states come back through
 * ScreenManager.storeListener.
 */
public interface PackBridge {
    void requestPack(String id);
    void cancelPack(String id);
    void fetchPack(String id);
    /** The path of key inside the pack on disk, or null while the pack is not there. */
    String getPackPath(String pack, String key);
    void clearPackListeners();

    // getPackPath under the names single screens call (docs/names.tsv).
    default String resolvePath(String pack, String key) { return getPackPath(pack, key); }
    default String getPackFilePath(String pack, String key) { return getPackPath(pack, key); }
    default String findFile(String pack, String key) { return getPackPath(pack, key); }
    default String resolve(String pack, String key) { return getPackPath(pack, key); }
    default String getPurchase(String pack, String key) { return getPackPath(pack, key); }
}
