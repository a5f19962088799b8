/*
 * Immutable holder for one StorageMetrics settings value, built through a mutable Builder; DEFAULT
 * is built with the settings left null.
 */
package unnamed;

import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;

public final class Options {

    public static final Options DEFAULT = Options.builder().build();

    public final StorageMetrics settings;

    public Options(final StorageMetrics settings) {
        this.settings = settings;
    }

    public static Builder builder() {
        return new Builder();
    }

    public StorageMetrics getSettings() {
        return settings;
    }

    public static final class Builder {
        public StorageMetrics settings;

        public Builder() {
            settings = null;
        }

        /**
         * @param settings to be set.
         * @return this Builder.
         */
        public Builder setSettings(final StorageMetrics settings) {
            this.settings = settings;
            return this;
        }

        /**
         * Each call makes a new Options from the current value, so one builder can produce several
         * instances.
         */
        public Options build() {
            return new Options(settings);
        }
    }
}
