/*
 * Immutable value holder for an asset pack's storage method, path and assets path. It subclasses
 * the Play Core AssetPackLocation type and returns its fields from the three accessors. Equality,
 * hashing and the string form are all built from these three values.
 */
package unnamed;

public final class AssetPackLocation extends com.google.android.play.core.assetpacks.AssetPackLocation {
  public final int packStorageMethod;
  public final String path;
  public final String assetsPath;

  /**
   * Values are stored as given, nulls included.
   */
  public AssetPackLocation(int packStorageMethod, String path, String assetsPath) {
    this.packStorageMethod = packStorageMethod;
    this.path = path;
    this.assetsPath = assetsPath;
  }

  @Override
  public final int packStorageMethod() {
    return packStorageMethod;
  }

  @Override
  public final String path() {
    return path;
  }

  @Override
  public final String assetsPath() {
    return assetsPath;
  }

  /**
   * Any AssetPackLocation can be equal, compared through its accessors; null path or assetsPath equals
   * only null.
   */
  @Override
  public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof com.google.android.play.core.assetpacks.AssetPackLocation) {
      com.google.android.play.core.assetpacks.AssetPackLocation that = (com.google.android.play.core.assetpacks.AssetPackLocation) o;
      return packStorageMethod == that.packStorageMethod()
          && (path == null ? that.path() == null : path.equals(that.path()))
          && (assetsPath == null ? that.assetsPath() == null : assetsPath.equals(that.assetsPath()));
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // Each field is mixed by multiplying by 1000003 then XOR; null fields add 0. Equal
    // AssetPackLocation objects must produce matching hashes.
    int h$ = 1;
    h$ *= 1000003;
    // For packStorageMethod 2 the state goes from 1 to 1000003 on the multiply, then to 1000001
    // after the XOR; later multiplies overflow int and simply wrap.
    h$ ^= packStorageMethod;
    h$ *= 1000003;
    h$ ^= path == null ? 0 : path.hashCode();
    h$ *= 1000003;
    h$ ^= assetsPath == null ? 0 : assetsPath.hashCode();
    return h$;
  }

  @Override
  public final String toString() {
    // Null strings print as the word null, e.g. AssetPackLocation{packStorageMethod=2, path=null,
    // assetsPath=null}.
    return "AssetPackLocation{"
        + "packStorageMethod=" + packStorageMethod + ", "
        + "path=" + path + ", "
        + "assetsPath=" + assetsPath
        + "}";
  }
}
