package unnamed;

/**
 * Told once after a permission request that had to ask the user (ItemChecker's request methods
 * returning false).
 */
public interface ScreenLifecycle {
    void onPermissionsGranted();
    void onPermissionsDenied();

    // The same callbacks under MediaPermissionView's names (it implements the two above by calling them).
    default void resize() { onPermissionsGranted(); }
    default void animateLabels() { onPermissionsDenied(); }
    // ... and under SightEditor2's name of the second (it blinks its GPS-permission hint).
    default void showHint() { onPermissionsDenied(); }
}
