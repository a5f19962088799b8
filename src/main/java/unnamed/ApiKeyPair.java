package unnamed;

/**
 * A data class holding an API key together with a feature.
 */

public final class ApiKeyPair {
    /**
     * Fields are public, so the getters return whatever was last assigned, possibly null.
     */
    public hq0 feature;

    public ApiKey2 apiKey;

    public final ApiKey2 getApiKey() {
        return apiKey;
    }

    public final hq0 getFeature() {
        return feature;
    }
}
