/*
 * Tracks the device position for an AndroidLauncher activity and reports it to an attached
 * LocationView. start() checks location settings through Play services, then requests the cached
 * position and continuous fused updates, keeping only updates that improve on the best accuracy
 * seen. When settings fail, a resolution dialog (code 555) or the system location screen (code
 * 777) is shown, and handleResolution re-checks settings and restarts tracking when the activity
 * passes those results back. Satellite counts and GPS start/stop events come from GpsStatus below
 * API 24 and GnssStatus from 24 on. Addresses are looked up by FetchAddressIntentService and
 * delivered through AddressResultReceiver; several callbacks use view without a null check, so
 * attachView belongs before start.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

import ua.com.dortavan.vladimir.geography.AndroidLauncher;
import ua.com.dortavan.vladimir.geography.location.FetchAddressIntentService;

public class LocationTracker implements PhotoController {

    /**
     * Registered fused-location callback, or null when none is active; removeLocationCallback
     * nulls it so a second removal does nothing.
     */
    public i00 locationCallback;
    /**
     * Only one of gnssCallback and gpsListener is used, chosen by API level: GnssStatus from 24,
     * GpsStatus below; startLocationUpdates replaces the one in use each time it runs with fine
     * permission.
     */
    public GnssStatus.Callback gnssCallback;
    public GpsStatus.Listener gpsListener;

    @Override
    public void removeLocationCallback() {
        if (LocationTracker.this.fusedClient != null && LocationTracker.this.locationCallback != null) {
            fusedClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    public LocationManager locationManager;

    public final AndroidLauncher activity;
    public FusedLocationProviderClient fusedClient;
    public Location lastLocation;

    public LocationRequest locationRequest;
    public LocationSettingsRequest.Builder settingsRequest;

    public SettingsClient settingsClient;

    /**
     * Last satellite count sent to the view; GPS start and stop events reset it to 0 so the next
     * nonzero count differs and is sent.
     */
    public int satelliteCount = 0;

    public LocationView view;

    /**
     * Passed to the address service with each lookup; null until setLocale is called.
     */
    public String locale;

    @Override
    public void attachView(LocationView layer) {
        this.view = layer;
    }

    @Override
    public void openLocationSettings() {
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Code 777 sends the return from this screen to the 777 branch of handleResolution.
        activity.startActivityForResult(myIntent, 777);
    }

    @Override
    public void setLocale(String locale) {
        this.locale = locale;
    }

    @Override
    public void stop() {
        removeLocationCallback();
        // The API split matches the one used to register in startLocationUpdates; removal runs
        // here even if nothing was registered.
        if(android.os.Build.VERSION.SDK_INT < 24) {
            locationManager.removeGpsStatusListener(gpsListener);
        }
        else {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        view.onLocationStopped();
    }

    @Override
    public void start() {
        // Both the high-accuracy and balanced requests are checked; on success the retry count
        // resets and the cached position plus continuous updates are requested.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(settingsRequest.build());
        task.addOnSuccessListener(activity, new j80<LocationSettingsResponse>() {
            @Override
            public void a(LocationSettingsResponse response) {
                retryCount = 0;
                requestLastLocation();
                startLocationUpdates();
            }
        });
        task.addOnFailureListener(activity, new e80() {
            @Override
            public void c(Exception exception) {
                // Failures that are not resolvable are left without any action.
                if (exception instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    LocationTracker.this.stop();
                    exception.printStackTrace();
                    try {
                        // Show the dialog; its result is handled in handleResolution()
                        // under request code 555.
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        resolvable.startResolutionForResult(activity, 555);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    public LocationTracker(AndroidLauncher activity) {
        this.activity = activity;
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        locationManager = (LocationManager)(activity.getSystemService(Context.LOCATION_SERVICE));
        locationRequest = LocationRequest.create();
        // Values are in milliseconds: updates about every 10 s, accepted as often as every 1 s.
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // This balanced request only joins the settings check below; updates are requested with
        // locationRequest alone.
        LocationRequest locationRequestLow = LocationRequest.create();
        locationRequestLow.setInterval(10000L);
        locationRequestLow.setFastestInterval(1000L);
        locationRequestLow.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        settingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .addLocationRequest(locationRequestLow);
        settingsClient = LocationServices.getSettingsClient(activity);
    }

    /**
     * Resolution attempts after a cancelled dialog; every successful settings check sets it back
     * to 0.
     */
    public int retryCount = 0;

    public void requestLastLocation() {
        // Below API 23 it returns at once, as checkSelfPermission is only called from 23 on;
        // either fine or coarse permission is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
           || activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedClient.getLastLocation().addOnSuccessListener(
                    activity,
                    new j80<Location>() {
                        @Override
                        public void a(Location location) {
                            // A null result means no cached position; lastLocation then waits for
                            // the update callback.
                            if (location != null) {
                                lastLocation = location;
                                // Resetting the bound lets the next update with any positive
                                // accuracy below 1000000 m, say 25 m, replace this cached
                                // position.
                                bestAccuracy = 1000000f;
                                //handle location success
                                float lat = (float)location.getLatitude();
                                float lng = (float)location.getLongitude();
                                LocationView layer = view;
                                if(layer != null) {
                                    layer.updateLocation(lat, lng);
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Expects the activity's results: 555 is the resolution dialog, 777 the location settings
     * screen, and other codes are ignored.
     */
    public void handleResolution(int requestCode, int resultCode, Intent data) {
        Task<LocationSettingsResponse> task;
        if (requestCode == 555) {
            switch (resultCode) {
                // The user accepted the dialog, so tracking starts without checking settings
                // again.
                case Activity.RESULT_OK:
                    retryCount = 0;
                    requestLastLocation();
                    startLocationUpdates();
                    break;
                case Activity.RESULT_CANCELED:
                    // On cancel settings are checked again; if they pass, tracking starts.
                    task = settingsClient.checkLocationSettings(settingsRequest.build());
                    task.addOnSuccessListener(activity, new j80<LocationSettingsResponse>() {
                        @Override
                        public void a(LocationSettingsResponse response) {
                            retryCount = 0;
                            requestLastLocation();
                            startLocationUpdates();
                        }
                    });
                    task.addOnFailureListener(activity, new e80() {
                        @Override
                        public void c(Exception exception) {
                            if (exception instanceof ResolvableApiException) {
                                // Location settings are not satisfied, but this can be fixed
                                // by showing the user a dialog.
                                LocationTracker.this.stop();
                                retryCount++;
                                exception.printStackTrace();
                                // Opens the system location screen as well; its result comes back
                                // under code 777.
                                openLocationSettings();
                                if(retryCount < 1) {
                                    try {
                                        // Show the dialog; its result is handled in handleResolution()
                                        // under request code 555.
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        resolvable.startResolutionForResult(activity, 555);
                                    } catch (IntentSender.SendIntentException sendEx) {
                                        // Ignore the error.
                                    }
                                }
                                else {
                                    retryCount = 0;
                                }
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        // A separate if, not else-if; the two codes differ so at most one branch runs per call.
        if (requestCode == 777) {
            // Returning from the settings screen re-checks settings; on failure LocationManager is
            // asked directly whether the GPS or network provider is on.
            task = settingsClient.checkLocationSettings(settingsRequest.build());
            task.addOnSuccessListener(activity, new j80<LocationSettingsResponse>() {
                @Override
                public void a(LocationSettingsResponse response) {
                    retryCount = 0;
                    requestLastLocation();
                    startLocationUpdates();
                }
            });
            task.addOnFailureListener(activity, new e80() {
                @Override
                public void c(Exception exception) {
                    if (exception instanceof ResolvableApiException) {
                        // Location settings are not satisfied, but this can be fixed
                        // by showing the user a dialog.
                        LocationTracker.this.stop();
                        exception.printStackTrace();
                        LocationManager lm = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
                        boolean gpsEnabled = false;
                        boolean networkEnabled = false;

                        // Each provider query has its own try, so an exception leaves that flag
                        // false without skipping the other query.
                        try {
                            gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                        } catch(Exception ex) {ex.printStackTrace();}
                        try {
                            networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                        } catch(Exception ex) {ex.printStackTrace();}

                        // Tracking starts even though the settings check failed, as long as one
                        // provider is enabled.
                        if(gpsEnabled || networkEnabled) {
                            retryCount = 0;
                            requestLastLocation();
                            startLocationUpdates();
                        }
                    }
                }
            });
        }

    }

    @Override
    public void fetchAddressIfAvailable() {
        // No Geocoder backend means no lookup; otherwise the cached lastLocation is sent, which is
        // null until a position has arrived.
        if(!Geocoder.isPresent()){
            return;
        }

        fetchAddress(lastLocation);
    }

    /**
     * Smallest accuracy radius accepted so far, in meters; an update is used only when it beats
     * this. Starting at 1000000 lets the first positive reading pass.
     */
    public float bestAccuracy = 1000000;

    public final void refreshSatellites() {
        // Works only below API 24, polling GpsStatus; from 24 counts arrive through
        // onSatelliteStatusChanged instead.
        if(android.os.Build.VERSION.SDK_INT < 24) {
            try {
                int freshCount = 0;
                for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
                    if (sat.usedInFix()) {
                        ++freshCount;
                    }
                }
                // E.g. 3 satellites in use while satelliteCount is 0 sends 3 to the view and
                // stores it; polling again with 3 sends nothing.
                if(this.satelliteCount != freshCount) {
                    view.setSatelliteCount(freshCount);
                    satelliteCount = freshCount;
                }
            }catch(SecurityException ex) {
                // getGpsStatus throws SecurityException without location permission; the count is
                // then left unchanged.
                ex.printStackTrace();
            }

        }
    }

    public void fetchAddress(Location location) {
        // Location, locale and addressReceiver travel as extras under these keys; the service's
        // reply arrives in addressReceiver.onReceiveResult.
        Intent intent = new Intent((Context)this.activity, FetchAddressIntentService.class);
        intent.putExtra("com.example.geography.Location.RECEIVER", addressReceiver);
        intent.putExtra("com.example.geography.Location.LOCATION_DATA_EXTRA", location);
        intent.putExtra("com.example.geography.Location.MYLOCALE", locale);
        activity.startService(intent);
    }

    public void startLocationUpdates() {
        // Same API 23 cutoff as requestLastLocation; this method only ever sets the gameController
        // permission flags to true.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if(activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.gameController.fineLocationGranted = true;
        }
        if(activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            activity.gameController.coarseLocationGranted = true;
        }
        if(activity.gameController.fineLocationGranted || activity.gameController.coarseLocationGranted) {
            // The earlier callback is removed first so only one receives updates.
            removeLocationCallback();
            locationCallback = new i00() {
                @Override
                public void b(LocationResult locationResult) {
                    for (Location location : locationResult.getLocations()) {
                        if(view != null) {
                            // A location is taken only with positive accuracy below the best so
                            // far: with bestAccuracy 30 a 12 m reading is used and lowers it to
                            // 12, and a later 20 m reading is dropped until requestLastLocation
                            // resets the bound. Locations also go unused while view is null.
                            if (location.getAccuracy() > 0.0f && location.getAccuracy() < bestAccuracy) {
                                bestAccuracy = location.getAccuracy();
                                lastLocation = location;
                                refreshSatellites();
                                view.updateLocation((float) location.getLatitude(), (float) location.getLongitude());
                            }
                        }
                    }
                }
            };

            // Updates are delivered on the main looper, so the callback above runs on the main
            // thread.
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
            view.onLocationStarted();
        }

        // Satellite and GPS start/stop events need fine permission; with coarse alone only
        // position updates are set up.
        if (activity.gameController.fineLocationGranted) {
            if (android.os.Build.VERSION.SDK_INT < 24) {
                // The old listener is removed before a new one is added, so repeated starts keep a
                // single listener.
                if (gpsListener != null) {
                    locationManager.removeGpsStatusListener(gpsListener);
                }
                gpsListener = new GpsStatus.Listener() {
                    @Override
                    public void onGpsStatusChanged(int event) {
                        switch (event) {
                            // On GPS start the count resets and, when a cached position exists, an
                            // address lookup is sent.
                            case GpsStatus.GPS_EVENT_STARTED:
                                satelliteCount = 0;
                                view.onGpsStarted();
                                if(lastLocation != null) {
                                    fetchAddressIfAvailable();
                                }
                                break;

                            case GpsStatus.GPS_EVENT_STOPPED:
                                satelliteCount = 0;
                                view.onGpsStopped();
                                break;
                        }

                    }
                };
                locationManager.addGpsStatusListener(gpsListener);
            } else {
                if (gnssCallback != null) {
                    locationManager.unregisterGnssStatusCallback(gnssCallback);
                }
                gnssCallback = new GnssStatus.Callback() {
                    @Override
                    public void onFirstFix(int ttffMillis) {
                        super.onFirstFix(ttffMillis);
                    }

                    @Override
                    public void onSatelliteStatusChanged(GnssStatus status) {
                        super.onSatelliteStatusChanged(status);
                        // Counts satellites used in the current position, e.g. 5 of 8 visible
                        // gives 5. A count of 0 is not sent, so the view keeps its last nonzero
                        // value.
                        int freshCount = 0;
                        for (int i = 0; i < status.getSatelliteCount(); i++) {
                            if (status.usedInFix(i)) {
                                ++freshCount;
                            }
                        }
                        if (freshCount > 0) {
                            if (satelliteCount != freshCount) {
                                view.setSatelliteCount(freshCount);
                                satelliteCount = freshCount;
                            }
                        }
                    }

                    @Override
                    public void onStarted() {
                        super.onStarted();
                        satelliteCount = 0;
                        view.onGpsStarted();
                        if(lastLocation != null) {
                            fetchAddressIfAvailable();
                        }
                    }

                    @Override
                    public void onStopped() {
                        super.onStopped();
                        satelliteCount = 0;
                        view.onGpsStopped();
                    }
                };
                locationManager.registerGnssStatusCallback(gnssCallback,  null);
            }
        }
    }

    /**
     * One receiver is shared by every address request.
     */
    public AddressResultReceiver addressReceiver = new AddressResultReceiver();

    public class AddressResultReceiver extends ResultReceiver {
        public AddressResultReceiver() {
            // With a null Handler, onReceiveResult runs on an arbitrary thread, not necessarily
            // the main one.
            super(null);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            // A null bundle or any result code other than 0 shows nothing; a missing string shows
            // as empty text.
            if(resultData != null) {
                String resultString = resultData.getString("com.example.geography.Location.RESULT_DATA_KEY");
                if (resultString == null) {
                    resultString = "";
                }
                if (resultCode == 0) {
                    view.showAddress(resultString);
                }
            }
        }
    }
}
