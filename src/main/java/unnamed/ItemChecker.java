package unnamed;

/**
 * Permission requests and the photo EXIF reader. Each request returns true when the permissions are
 * already held; false means the answer comes later through the ScreenLifecycle callback.
 */
public interface ItemChecker {
    public boolean requestStoragePermissions(ScreenLifecycle item);
    public boolean requestLocationPermissions(ScreenLifecycle item);
    public boolean requestCameraPermission(ScreenLifecycle item);
    public float[] getValues(String property);

    // The requests under the names single screens call (docs/names.tsv).
    default boolean requestCamera(ScreenLifecycle item) { return requestCameraPermission(item); }
    default boolean requestMedia(ScreenLifecycle item) { return requestStoragePermissions(item); }
    default boolean request(ScreenLifecycle item) { return requestLocationPermissions(item); }
    default boolean register(ScreenLifecycle item) { return requestLocationPermissions(item); }
}
