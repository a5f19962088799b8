/*
 * Turns a location into a postal address on the IntentService worker thread and reports it to
 * whoever started the request. onHandleIntent reads the ResultReceiver and the Location from the
 * intent's extras, then picks the Geocoder language from the MYLOCALE extra. It asks the Geocoder
 * for at most one address and joins that address's lines. The success text, or a short failure
 * reason, goes back through deliverResult.
 */
package ua.com.dortavan.vladimir.geography.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a location with the device's Geocoder and sends it back to the
 * ResultReceiver the LocationTracker hands in (result code 0 with the address, 1 with the reason
 * when there is none).
 */
public class FetchAddressIntentService extends IntentService {
    public static final int SUCCESS_RESULT = 0;
    public static final int FAILURE_RESULT = 1;

    /**
     * The extra keys are built from this prefix, so the sender and this service must both use
     * these constants.
     */
    public static final String PACKAGE_NAME = "com.example.geography.Location";
    public static final String RECEIVER = PACKAGE_NAME + ".RECEIVER";
    public static final String RESULT_DATA_KEY = PACKAGE_NAME + ".RESULT_DATA_KEY";
    public static final String LOCATION_DATA_EXTRA = PACKAGE_NAME + ".LOCATION_DATA_EXTRA";
    public static final String MYLOCALE = PACKAGE_NAME + ".MYLOCALE";

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        ResultReceiver receiver = intent.getParcelableExtra(RECEIVER);
        // Without a receiver nothing can be reported back, so the request is dropped silently.
        if (receiver == null) return;
        Location location = intent.getParcelableExtra(LOCATION_DATA_EXTRA);
        if (location == null) {
            deliverResult(receiver, FAILURE_RESULT, "no location data provided");
            return;
        }
        String language = intent.getStringExtra(MYLOCALE);
        // A missing or empty language falls back to the device locale; for example "uk" builds a
        // Locale for that language.
        Locale locale = language == null || language.isEmpty() ? Locale.getDefault() : new Locale(language);

        List<Address> addresses;
        try {
            // The Geocoder throws IllegalArgumentException for a latitude or longitude out of
            // range, and IOException when the lookup service fails; both are reported as
            // unavailable.
            addresses = new Geocoder(this, locale).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            deliverResult(receiver, FAILURE_RESULT, "geocoder unavailable");
            return;
        }
        if (addresses == null || addresses.isEmpty()) {
            deliverResult(receiver, FAILURE_RESULT, "no address found");
            return;
        }

        Address address = addresses.get(0);
        StringBuilder text = new StringBuilder();
        // The lines are joined with newlines, so a last index of 1 gives "line0\nline1". An index
        // of -1 means the address has no lines, and an empty string is sent as success.
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (i > 0) text.append('\n');
            text.append(address.getAddressLine(i));
        }
        deliverResult(receiver, SUCCESS_RESULT, text.toString());
    }

    /**
     * The message always goes under RESULT_DATA_KEY, whatever the result code.
     */
    private void deliverResult(ResultReceiver receiver, int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_DATA_KEY, message);
        receiver.send(resultCode, bundle);
    }
}
