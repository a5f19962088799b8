package unnamed;

/**
 * The location source of the sight editors (implemented by LocationTracker, held as
 * ScreenManager.locationTracker). It reports to the attached LocationView.
 */
public interface PhotoController {
    /** Removes the fused-location callback, if one is registered. */
    void removeLocationCallback();

    /** The view that receives locations, satellite counts and addresses. */
    void attachView(LocationView view);

    /** Opens the system location settings (result under request code 777). */
    void openLocationSettings();

    /** The language of the addresses looked up for the view. */
    void setLocale(String locale);

    /** Stops the location updates and the satellite status listener. */
    void stop();

    /** Checks the location settings and starts the updates once they are satisfied. */
    void start();

    /** Looks up the address of the last location when the device has a geocoder. */
    void fetchAddressIfAvailable();

    // The members above under the names the sight editors call them by (docs/names.tsv, PhotoController
    // line): SightEditor2 and the older SightEditor.
    default void setListener(LocationView view) { attachView(view); }
    default void attach(LocationView view) { attachView(view); }
    default void setSource(String locale) { setLocale(locale); }
    default void setFile(String locale) { setLocale(locale); }
    default void startTracking() { start(); }
    default void stopTracking() { stop(); }
    default void shutdown() { removeLocationCallback(); }
    default void release() { removeLocationCallback(); }
    default void reset() { openLocationSettings(); }
    default void pickPhoto() { openLocationSettings(); }
    default void onLocationChanged() { fetchAddressIfAvailable(); }
    default void notifyLocation() { fetchAddressIfAvailable(); }
}
