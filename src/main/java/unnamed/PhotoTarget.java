package unnamed;

// Alias of LocationView (the location tracker's view) under the older SightEditor's member names
// (docs/names.tsv: PhotoTarget); each LocationView member calls SightEditor's.
public interface PhotoTarget extends ScreenCallback {
    void onLocation(float latitude, float longitude);
    void setScore(int satellites);
    void setThreeLines(String address);
    void onTrackingStarted();
    void onTrackingStopped();
    void refreshGpsStatus();
    void resetWithError();

    default void updateLocation(float latitude, float longitude) { onLocation(latitude, longitude); }
    default void setSatelliteCount(int count) { setScore(count); }
    default void showAddress(String address) { setThreeLines(address); }
    default void onLocationStarted() { onTrackingStarted(); }
    default void onLocationStopped() { onTrackingStopped(); }
    default void onGpsStarted() { refreshGpsStatus(); }
    default void onGpsStopped() { resetWithError(); }

    // Further members SightEditor declares as overrides (it implements them itself).
    /** Shows or hides the visit stamp as the record says. */
    void refreshStamp();
    /** Opens the camera view for the sight's photo. */
    void openCamera();
    /** Blinks the GPS hint. */
    void blinkHint();
    /** Shows a hint text. */
    void showHint(String text);
}
