package unnamed;

/**
 * Receives what the PhotoController (LocationTracker) finds: the location, the satellites used in
 * the fix, the GPS state and the address of the last location.
 */
public interface LocationView {
    void updateLocation(float latitude, float longitude);

    void setSatelliteCount(int count);

    void showAddress(String address);

    void onLocationStarted();

    void onLocationStopped();

    void onGpsStarted();

    void onGpsStopped();
}
