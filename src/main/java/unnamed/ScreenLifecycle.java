package unnamed;

/**
 * Told once after a permission request that had to ask the user (ItemChecker's request methods
 * returning false).
 */
public interface ScreenLifecycle {
    void onPermissionsGranted();
    void onPermissionsDenied();
}
