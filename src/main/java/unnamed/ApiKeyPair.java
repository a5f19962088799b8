package unnamed;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ApiKey;

/**
 * A data class holding an API key together with a feature.
 */

public final class ApiKeyPair {
    /**
     * Fields are public, so the getters return whatever was last assigned, possibly null.
     */
    public Feature feature;

    public ApiKey apiKey;

    public final ApiKey getApiKey() {
        return apiKey;
    }

    public final Feature getFeature() {
        return feature;
    }
}
