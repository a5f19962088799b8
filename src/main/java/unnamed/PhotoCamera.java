package unnamed;

// Alias of LocationView (the location tracker's view) under SightEditor2's member names
// (docs/names.tsv: PhotoCamera); each LocationView member calls SightEditor2's.
public interface PhotoCamera extends ScreenCallback {
    void updateDistance(float latitude, float longitude);
    void setDistance(int distance);
    void showInfo(String message);
    void enableCheck();
    void onTrackingStopped();
    void refreshView();
    void resetDistance();

    /** The shown photo or its record changed (SightEditor2: reload photo and stamp). */
    void onPhotoChanged();
    /** Lets the location tracker go. */
    void shutdownTracking();

    default void updateLocation(float latitude, float longitude) { updateDistance(latitude, longitude); }
    default void setSatelliteCount(int count) { setDistance(count); }
    default void showAddress(String address) { showInfo(address); }
    default void onLocationStarted() { enableCheck(); }
    default void onLocationStopped() { onTrackingStopped(); }
    default void onGpsStarted() { refreshView(); }
    default void onGpsStopped() { resetDistance(); }
}
