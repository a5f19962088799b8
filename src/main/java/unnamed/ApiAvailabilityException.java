package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Exception containing status information about multiple API availability.
 * This exception contains a {@link AvailabilityMap} which maps
 * {@link ApiKey2} objects to their API's {@link ResultStatus}
 * representing the availability of the underlying API.
 */
public class ApiAvailabilityException extends Exception {
    public final AvailabilityMap availability;

    public ApiAvailabilityException(AvailabilityMap availability) {
        this.availability = availability;
    }

    @Override
    public String getMessage() {
        List<String> exceptionMessageStringList = new ArrayList<String>();
        // Stays true for an empty map, which produces the "None" text with no entries listed.
        boolean allConnectionsFailed = true;
        Set<ApiKey2> apiKeySet = (Set<ApiKey2>) availability.keySet();
        for (ApiKey2 apiKey : apiKeySet) {
            // Each status passes through ResultWrapper.k before it is tested and printed.
            ResultStatus result = ResultWrapper.k((ResultStatus) availability.get(apiKey));
            // A single passing entry is enough to switch the message to "Some".
            if (result.f()) {
                allConnectionsFailed = false;
            }
            // Entries appear in the map's key iteration order.
            exceptionMessageStringList.add(apiKey.b() + ": " + result);
        }
        StringBuilder statusMessageBuilder = new StringBuilder();
        if (allConnectionsFailed) {
            statusMessageBuilder.append("None of the queried APIs are available. ");
        } else {
            statusMessageBuilder.append("Some of the queried APIs are unavailable. ");
        }
        statusMessageBuilder.append(TextUtils.join("; ", exceptionMessageStringList));
        return statusMessageBuilder.toString();
    }
}
