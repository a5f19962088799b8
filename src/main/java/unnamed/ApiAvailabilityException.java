package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import androidx.collection.ArrayMap;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Exception containing status information about multiple API availability.
 * This exception contains a {@link ArrayMap} which maps
 * {@link ApiKey} objects to their API's {@link ConnectionResult}
 * representing the availability of the underlying API.
 */
public class ApiAvailabilityException extends Exception {
    public final ArrayMap availability;

    public ApiAvailabilityException(ArrayMap availability) {
        this.availability = availability;
    }

    @Override
    public String getMessage() {
        List<String> exceptionMessageStringList = new ArrayList<String>();
        // Stays true for an empty map, which produces the "None" text with no entries listed.
        boolean allConnectionsFailed = true;
        Set<ApiKey> apiKeySet = (Set<ApiKey>) availability.keySet();
        for (ApiKey apiKey : apiKeySet) {
            // Each status passes through Preconditions.checkNotNull before it is tested and printed.
            ConnectionResult result = Preconditions.checkNotNull((ConnectionResult) availability.get(apiKey));
            // A single passing entry is enough to switch the message to "Some".
            if (result.isSuccess()) {
                allConnectionsFailed = false;
            }
            // Entries appear in the map's key iteration order.
            exceptionMessageStringList.add(apiKey.zaa() + ": " + result);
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
